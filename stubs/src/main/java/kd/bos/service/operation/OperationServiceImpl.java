// Stand-in of the host platform's operation service: each call is recorded and applies the bill status the operation stands for.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The operations called here (abandon, revoke, approve_submit, submit) belong to the host's HR bill operations and
 * workflow, which are not part of the module. Each sets the "billstatus" of the named rows of the entity: submit and
 * approve_submit "B", revoke "A", abandon "F"; other operations change nothing. An id with no row fails the whole
 * operation with a validation error and changes nothing.
 */
public class OperationServiceImpl {

    private static final Map<String, String> BILL_STATUS = new HashMap<>();

    static {
        BILL_STATUS.put("submit", "B");
        BILL_STATUS.put("approve_submit", "B");
        BILL_STATUS.put("revoke", "A");
        BILL_STATUS.put("abandon", "F");
    }

    public OperationResult localInvokeOperation(String operationKey, String entityName, Object[] pkIds,
                                                OperateOption option) {
        List<Object> ids = pkIds == null ? new ArrayList<>() : Arrays.asList(pkIds);
        Recorder.record("operation", operationKey, entityName, ids, option);
        OperationResult result = new OperationResult();
        List<DynamicObject> rows = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = entityName == null ? null : Store.read(entityName, id);
            if (row == null) {
                String message = "数据不存在或已被删除：" + id;
                ValidateResult error = new ValidateResult();
                error.getAllErrorInfo().add(new OperateErrorInfo(message));
                result.getValidateResult().getValidateErrors().add(error);
                result.setMessage(message);
                return result;
            }
            rows.add(row);
        }
        String status = BILL_STATUS.get(operationKey);
        if (status != null) {
            for (DynamicObject row : rows) {
                row.set("billstatus", status);
                Store.write(row);
            }
        }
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
