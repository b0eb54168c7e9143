/*
 * Checks in one batch which induction info records, by id, are held under the edit mutex.
 */
package kd.tsc.tso.business.domain.induction.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;

/**
 * @Description 录用信息编辑互斥
 */
public class InductionEditMutexHelper {

    /**
     * 编辑key
     */
    private static final String OPERATE_KEY = "edit";

    /**
     * 批量校验offer是否处于编辑状态
     */
    public static DynamicObject[] checkOfferIsEditing(List<Long> offerIdList) {
        // Delegates to the shared mutex helper with the "edit" operate key and returns whatever
        // objects it reports.
        return TscMutexHelper.checkHasMutex("tso_inductioninfo", offerIdList, OPERATE_KEY);
    }

}
