/*
 * Collects configuration for an AGConnectOptions and hands all of it to AGConnectOptionsImpl on
 * build. Only the input stream can be set here, so the app id stays null, the priority stays
 * LEVEL_0, and the value map and interceptor list stay empty.
 */
package agconnect.core;

import android.content.Context;

import agconnect.options.AGConnectOptionsImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import agconnect.interceptor.Interceptor;

public final class AGConnectOptionsBuilder {
    private String appId;

    private InputStream inputStream;

    private Priority priority = Priority.LEVEL_0;

    private final Map<String, String> values = new HashMap<>();

    private final List<Interceptor> interceptors = new ArrayList<>();

    public AGConnectOptionsBuilder setInputStream(final InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    public AGConnectOptions build(final Context context) {
        return new AGConnectOptionsImpl(context, appId, priority, inputStream, values, interceptors,
                null);
    }
}
