/*
 * Keeps one AppInstance-backed InstanceRegistry per package name for the whole process, created on
 * first request. getInstance works out the caller's package and passes it to
 * getInstanceForPackage, which looks up and creates the instance under one lock.
 */
package app.instances;

import android.content.Context;

import agconnect.core.AGConnectOptions;

import ig.AppInstance;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class InstanceRegistry implements AGConnectOptions {

    private static final Object lock = new Object();

    private static final Map<String, InstanceRegistry> instances = new HashMap();

    public static InstanceRegistry getInstance(Context context) {
        // The cached object outlives the caller, so the application context is used in place of a
        // short-lived one; the given context is kept only when none comes back.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return getInstanceForPackage(context, context.getPackageName());
    }

    public static InstanceRegistry getInstanceForPackage(Context context, String str) {
        // Lookup and insert share one lock, so two threads asking for the same package get the
        // same instance.
        synchronized (lock) {
            Map<String, InstanceRegistry> map = instances;
            InstanceRegistry instanceRegistry = map.get(str);
            if (instanceRegistry == null) {
                instanceRegistry = new AppInstance(context, str);
                map.put(str, instanceRegistry);
            }
            return instanceRegistry;
        }
    }
}
