/*
 * Supplies a registry with this context and with the app id, string values and priority of the
 * options in force. Every getter calls options() again. The results therefore switch to the
 * default instance's options as soon as that instance exists. Until then, a new options object is
 * built from the context on every call.
 */
package ig;

import android.content.Context;

import agconnect.core.AGConnectInstance;
import agconnect.core.AGConnectOptions;
import agconnect.core.AGConnectOptionsBuilder;
import agconnect.core.Priority;
import app.instances.InstanceRegistry;

/**
 * The registry entry of one package: it answers the application's options, those of the default
 * AGConnect instance once it is initialized, else those built for the application.
 */
public class AppInstance extends InstanceRegistry {
    private final Context context;

    /**
     * @param packageName the package this entry stands for; the registry keeps one per package
     */
    public AppInstance(Context context, String packageName) {
        this.context = context;
    }

    private AGConnectOptions options() {
        AGConnectInstance instance = AGConnectInstance.getDefault();
        return instance != null ? instance.getOptions() : new AGConnectOptionsBuilder().build(context);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppId() {
        return options().getAppId();
    }

    @Override
    public String getString(String key) {
        return options().getString(key);
    }

    @Override
    public Priority getPriority() {
        return options().getPriority();
    }
}
