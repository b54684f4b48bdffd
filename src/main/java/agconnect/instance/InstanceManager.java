/*
 * Holds one process-wide default instance and builds others on demand; every instance only wraps
 * the options it was made with and reads its context from them. initialize must run before
 * getDefault gives a non-null value, and later calls to it leave the first default in place.
 */
package agconnect.instance;

import android.content.Context;

import agconnect.core.AGConnectInstance;
import agconnect.core.AGConnectOptions;
import agconnect.core.AGConnectOptionsBuilder;

/**
 * Creates the AGConnect instances: the default one, made once by initialize from the
 * application's options (getDefault answers null before that), and one per set of options.
 */
public final class InstanceManager {
    /**
     * Volatile, so a default set by initialize on one thread is seen by getDefault on another.
     */
    private static volatile AGConnectInstance defaultInstance;

    private InstanceManager() {
    }

    public static void initialize(Context context) {
        if (defaultInstance == null) {
            // Builds the default on the application context when there is one; a context whose
            // getApplicationContext is null is used as it is.
            Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            defaultInstance = create(new AGConnectOptionsBuilder().build(application));
        }
    }

    public static AGConnectInstance getDefault() {
        return defaultInstance;
    }

    public static AGConnectInstance create(AGConnectOptions options) {
        return new Instance(options);
    }

    private static final class Instance extends AGConnectInstance {
        private final AGConnectOptions options;

        Instance(AGConnectOptions options) {
            this.options = options;
        }

        @Override
        public Context getContext() {
            return options.getContext();
        }

        @Override
        public AGConnectOptions getOptions() {
            return options;
        }
    }
}
