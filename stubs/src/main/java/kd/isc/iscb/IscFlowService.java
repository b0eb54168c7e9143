// Stand-in of the integration platform's flow service, running the external recruiting system's flows: each run
// answers from the talent file it is given (first input): the external system knows a candidate only by the app
// file's third-party id (tpdataid). Calls are recorded by the dispatcher (service "iscb.IscFlowService").
package kd.isc.iscb;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.standin.Store;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IscFlowService {

    public static final String APP_FILE = "tsrsc_appfile_viewmabr";

    private static final Map<Long, Map<String, Object>> INSTANCES = new ConcurrentHashMap<>();

    private IscFlowService() {
    }

    /** Runs the flow now: {id, number, state "Complete", output {success, code, errorMessage}}. */
    public static Map<String, Object> execute(String number, List<?> inputs) {
        Map<String, Object> instance = new LinkedHashMap<>();
        long id = ID.genLongId();
        instance.put("id", id);
        instance.put("number", number);
        instance.put("state", "Complete");
        instance.put("output", answer(inputs));
        INSTANCES.put(id, instance);
        return instance;
    }

    /** Starts the flow and returns its instance id; it runs at once, so its state is then readable. */
    public static long start(String number, List<?> inputs) {
        return (Long) execute(number, inputs).get("id");
    }

    public static Map<String, Object> getState(long instanceId) {
        Map<String, Object> instance = INSTANCES.get(instanceId);
        return instance == null ? new HashMap<>() : instance;
    }

    /** Terminates a known instance (true) or answers false for an unknown one. */
    public static boolean terminate(long instanceId) {
        Map<String, Object> instance = INSTANCES.get(instanceId);
        if (instance == null) {
            return false;
        }
        instance.put("state", "Terminated");
        return true;
    }

    private static Map<String, Object> answer(List<?> inputs) {
        Map<String, Object> output = new LinkedHashMap<>();
        Object appFileId = inputs == null || inputs.isEmpty() ? null : inputs.get(0);
        DynamicObject appFile = appFileId == null ? null : Store.read(APP_FILE, appFileId);
        String tpDataId = appFile == null ? null : appFile.getString("tpdataid");
        boolean known = tpDataId != null && !tpDataId.trim().isEmpty();
        output.put("success", known);
        output.put("code", known ? "0" : "1");
        output.put("errorMessage", known ? "" : "candidate unknown to the recruiting system: " + appFileId);
        return output;
    }
}
