/*
 * Polling helpers that let a test wait on the SDK's asynchronous work, draining Robolectric's main
 * looper between checks.
 */
package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds; the SDK's HTTP answers arrive there from its worker thread. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling before each check runs any answer already posted, so a condition that is already
        // met returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** Lets requests already sent finish and their answers run, for checking that nothing changed. */
fun settle() {
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()
}
