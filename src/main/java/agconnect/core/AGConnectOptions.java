/*
 * Read-only view of configuration: the context, app id, string values by key, and priority.
 */
package agconnect.core;

import android.content.Context;

public interface AGConnectOptions {
    Context getContext();

    String getAppId();

    String getString(String key);

    Priority getPriority();

}
