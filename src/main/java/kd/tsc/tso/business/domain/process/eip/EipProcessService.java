/*
 * Provides static wrappers that dispatch to the remote IscFlowService under app "isc"/"iscb":
 * execute, start, getState and terminate. The execute and getState calls return a result map,
 * which mapToEipProcessInstanceInfo turns into an EipProcessInstanceInfo. The start calls return
 * only an instance id, which a caller can later pass to getState or terminate. The logger is the
 * class's only state.
 */
package kd.tsc.tso.business.domain.process.eip;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * eip工作流调用服务
 *
 */
public class EipProcessService {

    private static final Log log = LogFactory.getLog(EipProcessService.class);

    /**
     * @param number 流程启动编码
     */
    public static EipProcessInstanceInfo synExecute(String number) {
        // Waits for the flow service to return. The reply is read as a map with the keys id,
        // number, state and output.
        Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "execute", new Object[]{number});

        log.info("【EipProcessService】execute result \"{}\"", resultMap);

        return mapToEipProcessInstanceInfo(resultMap);
    }

    /**
     * @param number 流程启动编码
     * @param inputs 参数列表
     */
    public static EipProcessInstanceInfo synExecute(String number, List<Object> inputs) {
        // The inputs list travels as the second element of the argument array, so the remote side
        // receives (number, inputs).
        Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "execute", new Object[]{number, inputs});

        log.info("【EipProcessService】execute result \"{}\"", resultMap);

        return mapToEipProcessInstanceInfo(resultMap);
    }

    /**
     * @param number 流程启动编码
     */
    public static long asynStart(String number) {
        log.info("【EipProcessService】execute asynStart param \"{}\"", number);

        // The result is cast to primitive long, so it is unboxed, and a null reply would throw
        // NullPointerException.
        long processInstanceId = (long) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{number});

        log.info("【EipProcessService】execute asynStart result \"{}\"", processInstanceId);

        return processInstanceId;
    }

    /**
     * @param number 流程启动编码
     * @param inputs 参数列表
     */
    public static long asynStart(String number, List<Object> inputs) {
        log.info("【EipProcessService】execute asynStart param \"({},{})\"", number,inputs);

        long processInstanceId = (long) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{number, inputs});

        log.info("【EipProcessService】execute asynStart result \"{}\"", processInstanceId);

        return processInstanceId;
    }

    /**
     * Looks up the state of an instance, for example one returned by asynStart. The reply is
     * converted the same way as a synExecute result.
     */
    public static EipProcessInstanceInfo getState(long instId) {

        log.info("【EipProcessService】execute getState param \"{}\"", instId);

        Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "getState", new Object[]{instId});

        log.info("【EipProcessService】execute getState result\"{}\"", resultMap);

        return mapToEipProcessInstanceInfo(resultMap);
    }

    /**
     * 将Map转成EipProcessInstanceInfo
     */
    public static EipProcessInstanceInfo mapToEipProcessInstanceInfo(Map<String, Object> resultMap) {
        // A null or empty map gives null rather than an object with every field null, so callers
        // must check for null.
        if (resultMap == null || resultMap.isEmpty()) {
            return null;
        }

        EipProcessInstanceInfo eipProcessInstanceInfo = new EipProcessInstanceInfo();

        Object id = resultMap.get("id");
        Object number = resultMap.get("number");
        Object state = resultMap.get("state");
        Object output = resultMap.get("output");

        // The id goes through toString and then parseLong, so a numeric value or a numeric string
        // both work: Integer 42 or "42" each become 42L. Non-numeric text throws
        // NumberFormatException.
        eipProcessInstanceInfo.setId(id != null ? Long.parseLong(id.toString()) : null);
        eipProcessInstanceInfo.setNumber(number != null ? number.toString() : null);
        eipProcessInstanceInfo.setState(state != null ? state.toString() : null);
        // The cast checks only that the value is a Map. Any other type throws ClassCastException,
        // and the key and value types are not checked.
        eipProcessInstanceInfo.setOutput(output != null ? (Map<String, Object>) output : null);

        return eipProcessInstanceInfo;
    }

    /**
     * 终止流程
     *
     * @param instId 流程id
     */
    public static boolean terminate(long instId) throws Exception {
        // The reply is unboxed to a primitive boolean, so a null reply would throw
        // NullPointerException.
        return (boolean) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "terminate", new Object[]{instId});
    }

}
