// Stand-in of the host platform's remote service dispatcher: records each call, answered by a registered handler.
package kd.bos.servicehelper;

import kd.bos.standin.Recorder;
import kd.hr.hbjm.IHBJMService;
import kd.isc.iscb.IscFlowService;
import kd.tsc.tspr.mservice.IHsbsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A handler registered for the app, service and method answers the call (e.g. the stand-in of another system);
 * without one the call answers null.
 */
public final class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new HashMap<>();

    static {
        // the outside services the stand-in provides
        register("iscb", "IscFlowService", "execute", p -> IscFlowService.execute((String) p[0], p.length > 1 ? (List<?>) p[1] : null));
        register("iscb", "IscFlowService", "start", p -> IscFlowService.start((String) p[0], p.length > 1 ? (List<?>) p[1] : null));
        register("iscb", "IscFlowService", "getState", p -> IscFlowService.getState((Long) p[0]));
        register("iscb", "IscFlowService", "terminate", p -> IscFlowService.terminate((Long) p[0]));
        register("hbjm", "IHBJMService", "getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds",
                p -> IHBJMService.getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds((List<Long>) p[0], (List<Long>) p[1]));
        register("tspr", "IHsbsService", "querySalaryInfo", p -> IHsbsService.querySalaryInfo());
    }

    private DispatchServiceHelper() {
    }

    /** Registers the answer of appId's service method (replaces an earlier one). */
    public static synchronized void register(String appId, String serviceName, String methodName,
                                             Function<Object[], Object> handler) {
        HANDLERS.put(key(appId, serviceName, methodName), handler);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        Recorder.record(appId + "." + serviceName, methodName, params);
        Function<Object[], Object> handler;
        synchronized (DispatchServiceHelper.class) {
            handler = HANDLERS.get(key(appId, serviceName, methodName));
        }
        return handler == null ? null : handler.apply(params);
    }

    private static String key(String appId, String serviceName, String methodName) {
        return appId + "/" + serviceName + "/" + methodName;
    }
}
