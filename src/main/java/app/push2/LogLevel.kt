/*
 * Four log levels numbered 1 to 4 in rising severity.
 */
package app.push2

enum class LogLevel(val level: Int?) {DEBUG(1), INFO(2), WARNING(3), ERROR(4)}
