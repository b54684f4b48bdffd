/*
 * Process-wide static map from service name to factory. Registering a name that already exists
 * replaces its factory, and getFactories returns the map itself, so callers see later
 * registrations.
 */
package agconnect.core;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {
    private static final Map<String, ServiceFactory> factories = new HashMap<>();

    public interface ServiceFactory {
        String create(AGConnectOptions options);
    }

    public static void register(String serviceName, ServiceFactory serviceFactory) {
        factories.put(serviceName, serviceFactory);
    }

    public static Map<String, ServiceFactory> getFactories() {
        return factories;
    }
}
