/*
 * Answers configuration lookups in three layers: exact keys from the given map, then a path walked
 * through the JSON, then the parent options. The stream is read and closed in the constructor, so
 * a bad stream fails construction rather than a later lookup. The app id and interceptors are also
 * fixed at construction.
 */
package agconnect.options;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import agconnect.core.AGConnectOptions;
import agconnect.core.Priority;
import agconnect.interceptor.Interceptor;

/**
 * Options read from a services configuration (JSON) stream. getString takes a "/"-separated path
 * into it, e.g. "client/app_id"; the given values come first and the parent options last.
 */
public class AGConnectOptionsImpl implements AGConnectOptions {
    private final Context context;
    private final String appId;
    private final Priority priority;
    private final Map<String, String> values;
    private final List<Interceptor> interceptors;
    private final AGConnectOptions parent;
    private final JSONObject config;

    public AGConnectOptionsImpl(Context context, String appId, Priority priority, InputStream inputStream,
                                Map<String, String> values, List<Interceptor> interceptors, AGConnectOptions parent) {
        this.context = context;
        this.appId = appId;
        this.priority = priority;
        // Copies, so later changes to the caller's map or list do not reach these options.
        this.values = new HashMap<>(values);
        this.interceptors = new ArrayList<>(interceptors);
        this.parent = parent;
        this.config = read(inputStream);
    }

    private static JSONObject read(InputStream inputStream) {
        // No stream means an empty configuration, so every path lookup falls through to the
        // parent.
        if (inputStream == null) {
            return new JSONObject();
        }
        try (InputStream in = inputStream) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Both read and parse failures surface as IllegalArgumentException with the cause
            // kept.
            throw new IllegalArgumentException("unreadable configuration: " + e.getMessage(), e);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppId() {
        return appId != null ? appId : getString("client/app_id");
    }

    @Override
    public String getString(String key) {
        // containsKey rather than a null check: a key mapped to null answers null without looking
        // at the JSON or the parent.
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object node = config;
        // Each segment steps one object deeper; once a step lands on something that is not an
        // object, the remaining steps yield null. For "client/app_id" with
        // {"client":{"app_id":123}}, node ends as 123 and the answer is "123".
        for (String part : key.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
        }
        // A path that stops on an object is not a value, so it falls through like a missing one.
        if (node != null && !(node instanceof JSONObject)) {
            return node.toString();
        }
        return parent != null ? parent.getString(key) : null;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
