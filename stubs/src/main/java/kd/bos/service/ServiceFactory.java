// Stand-in of the host platform's service locator: one instance per service type.
package kd.bos.service;

import kd.bos.schedule.api.ScheduleManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new LinkedHashMap<>();

    static {
        // Only this service exists in the stub; the platform's factory serves many more.
        SERVICES.put(ScheduleManager.class, new ScheduleManager());
    }

    private ServiceFactory() {
    }

    public static synchronized Object getService(Class<?> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalArgumentException("no service registered for " + type.getName());
        }
        return service;
    }
}
