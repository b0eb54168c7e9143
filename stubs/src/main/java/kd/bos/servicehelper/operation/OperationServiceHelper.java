// Stand-in of the host platform's operation helper: the call is recorded; a "save" or "submit" stores the objects
// (as the host's save and submit operations do) and the result is success. The entity's own operation plug-ins
// (status changes after submit) are not part of the module and are not run.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.List;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        List<Object> pkIds = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            if ("save".equals(operationKey) || "submit".equals(operationKey)) {
                Store.write(dataEntity);
            }
            pkIds.add(dataEntity.getPkValue());
        }
        Recorder.record("operation", operationKey, entityName, pkIds, option);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }
}
