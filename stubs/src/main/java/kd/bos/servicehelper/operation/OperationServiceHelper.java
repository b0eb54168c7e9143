// Stand-in of the host platform's operation helper: records the call; a save or submit stores the objects.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.standin.Store;

/**
 * The result is the operation service's, which sets the bill status the operation stands for. The entity's own
 * operation plug-ins are not part of the module and are not run.
 */
public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        if ("save".equals(operationKey) || "submit".equals(operationKey)) {
            for (DynamicObject dataEntity : dataEntities) {
                Store.write(dataEntity);
            }
        }
        return new OperationServiceImpl().localInvokeOperation(operationKey, entityName,
                OperationServiceImpl.pkIds(dataEntities), option);
    }
}
