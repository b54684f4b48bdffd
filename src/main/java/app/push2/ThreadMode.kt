/*
 * Six threading modes numbered 1 to 6; mode is private, so outside code sees only name and
 * ordinal.
 */
package app.push2

enum class ThreadMode(private val mode: Int) {
    THREAD(1), ASYNC_RUNNABLE(2), ASYNC_BACKGROUND(3),
    ASYNC_EXECUTOR(4),
    EXECUTOR_RUNNABLE(5),
    EXECUTOR_THREAD(6)
}
