/*
 * A single process-wide provider passes each activity's resumed and destroyed events from the
 * Application on to a set of listeners. register installs one callbacks object on the Application;
 * a later call returns at once. addListener, removeListener and the callbacks share the listener
 * set, and each of them locks on the provider to touch it. Listeners added before register hear
 * nothing until register runs, and other lifecycle events are dropped.
 */
package app.presentation

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppLifecycleProvider private constructor() {

    private var registered = false
    /**
     * A set, so a listener added twice is still called only once per event.
     */
    private val listeners = mutableSetOf<AppLifecycleListener>()

    @Synchronized
    fun addListener(
        listener: AppLifecycleListener
    ) {
        listeners += listener
    }

    @Synchronized
    fun register(app: Application) {
        // Without this guard a second call would install another callbacks object, and each
        // listener would then get every event twice.
        if (registered) {
            // already registered
            return
        }
        registered = true
        app.registerActivityLifecycleCallbacks(AppLifecycleCallbacks(this))
    }

    @Synchronized
    fun removeListener(
        listener: AppLifecycleListener
    ) {
        listeners -= listener
    }

    companion object {
        /**
         * kotlin.lazy locks by default, so threads racing on first use still share one instance.
         */
        private val sharedInstance: AppLifecycleProvider by kotlin.lazy { AppLifecycleProvider() }

        fun getInstance() = sharedInstance
    }

    interface AppLifecycleListener {
        fun onActivityDestroyed(activity: Activity)
        fun onActivityResumed(activity: Activity)
    }

    private class AppLifecycleCallbacks(
        private val provider: AppLifecycleProvider
    ) : Application.ActivityLifecycleCallbacks {
        // Each event goes to a copy taken under the lock, so listeners may add or remove listeners
        // meanwhile.
        override fun onActivityDestroyed(activity: Activity) {
            synchronized(provider) { provider.listeners.toList() }.forEach {
                it.onActivityDestroyed(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            synchronized(provider) { provider.listeners.toList() }.forEach {
                it.onActivityResumed(activity)
            }
        }
        /**
         * The other lifecycle callbacks do nothing, since the listener interface has no methods
         * for them.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityPaused(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
    }
}
