// Stand-in of the host platform's registry of the module's queue consumers, scheduled tasks and event plug-ins.
package kd.bos.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bindings are read from the module's bindings file.
 */
public final class Bindings {

    private static final Map<String, String> CONSUMERS = new LinkedHashMap<>();
    private static final Map<String, String> TASKS = new LinkedHashMap<>();
    private static final Map<String, String> EVENTS = new LinkedHashMap<>();

    private Bindings() {
    }

    public static synchronized void load(String resource) {
        JSONObject root = Schema.json(resource);
        put(root.getJSONObject("consumers"), CONSUMERS);
        put(root.getJSONObject("tasks"), TASKS);
        put(root.getJSONObject("events"), EVENTS);
    }

    private static void put(JSONObject source, Map<String, String> target) {
        if (source != null) {
            for (String key : source.keySet()) {
                target.put(key, source.getString(key));
            }
        }
    }

    public static synchronized String consumerOf(String queue) {
        return CONSUMERS.get(queue);
    }

    public static synchronized String task(String name) {
        return TASKS.get(name);
    }

    public static synchronized String eventPlugin(String event) {
        return EVENTS.get(event);
    }

    public static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
