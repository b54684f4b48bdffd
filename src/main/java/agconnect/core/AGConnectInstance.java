/*
 * Static entry points that pass initialization, creation from options and default lookup on to
 * InstanceManager, while subclasses supply the context and options. initialize is synchronized, so
 * concurrent calls run one at a time.
 */
package agconnect.core;

import android.content.Context;
import android.util.Log;

import agconnect.instance.InstanceManager;

public abstract class AGConnectInstance {
    public static synchronized void initialize(final Context context) {
        Log.i("AGConnectInstance", "AGConnectInstance#initialize");
        InstanceManager.initialize(context);
    }

    public static AGConnectInstance create(final AGConnectOptions options) {
        return InstanceManager.create(options);
    }

    public static AGConnectInstance getDefault() {
        return InstanceManager.getDefault();
    }

    public abstract Context getContext();

    public abstract AGConnectOptions getOptions();
}
