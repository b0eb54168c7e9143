/*
 * Decides whether a change-letter bill may be deleted. The caller needs the delete-button
 * permission on the "tso_changeletterbill" form in the bill's business unit, and the bill's audit
 * status must be TEMPORARY or NULL. getInstance returns one shared instance kept in a nested
 * holder class.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;

public class LetterChangeBillDeleteHelper {

    public boolean verifyPerm(DynamicObject offerObj) {
        // The nested "busunit.id" path reads the unit's id in one call, without loading the
        // busunit object first.
        long businitId = offerObj.getLong("busunit.id");
        return OfferPermService.getInstance().verifyHasPerm("bar_delete", "tso_changeletterbill", businitId);
    }

    public boolean verifyStatus(DynamicObject changeLetterBillInfo) {
        // The code comes from the "billstatus" field; every other mapped status blocks deletion.
        OfferAuditStatus auditStatus = OfferAuditStatus.getStatusByCode(changeLetterBillInfo.getString("billstatus"));
        return auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.NULL;
    }

    public static LetterChangeBillDeleteHelper getInstance() {
        return LetterChangeBillDeleteHelper.Instance.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that happen only once.
     */
    private static class Instance {
        private static final LetterChangeBillDeleteHelper INSTANCE = new LetterChangeBillDeleteHelper();
    }

}
