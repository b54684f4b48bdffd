/*
 * Two render modes numbered 0 and 1; value is nullable though both set it.
 */
package app.push2

enum class RenderMode(val value: Int?) {basic_native(0), custom(1)}
