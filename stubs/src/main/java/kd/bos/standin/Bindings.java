// Stand-in of the host platform's registry of the module's queue consumers, scheduled tasks and event plug-ins,
// read from the module's bindings file.
package kd.bos.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Bindings {

    private static final Map<String, String> CONSUMERS = new LinkedHashMap<>();
    private static final Map<String, String> TASKS = new LinkedHashMap<>();
    private static final Map<String, String> EVENTS = new LinkedHashMap<>();

    private Bindings() {
    }

    public static synchronized void load(String resource) {
        try (InputStream in = Bindings.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("bindings resource not found: " + resource);
            }
            JSONObject root = JSON.parseObject(new String(Schema.readAll(in), StandardCharsets.UTF_8));
            put(root.getJSONObject("consumers"), CONSUMERS);
            put(root.getJSONObject("tasks"), TASKS);
            put(root.getJSONObject("events"), EVENTS);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
