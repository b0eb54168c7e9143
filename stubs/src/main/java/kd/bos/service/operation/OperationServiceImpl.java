// Stand-in of the host platform's operation service: each call is recorded and answers success.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Recorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The operations called here (abandon, revoke, approve_submit, submit) belong to workflow and operation plug-ins that
 * are not part of the module.
 */
public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, String entityName, Object[] pkIds,
                                                OperateOption option) {
        Recorder.record("operation", operationKey, entityName, pkIds == null ? new ArrayList<>() : Arrays.asList(pkIds), option);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entityName = dataEntities == null || dataEntities.length == 0 ? null
                : dataEntities[0].getDynamicObjectType().getName();
        return localInvokeOperation(operationKey, entityName, pkIds(dataEntities), option);
    }

    /** The objects' primary keys, in their order. */
    public static Object[] pkIds(DynamicObject[] dataEntities) {
        List<Object> pkIds = new ArrayList<>();
        if (dataEntities != null) {
            for (DynamicObject dataEntity : dataEntities) {
                pkIds.add(dataEntity.getPkValue());
            }
        }
        return pkIds.toArray();
    }
}
