/*
 * Checks whether an offer bill may be deleted. The caller needs the delete-button permission on
 * the "tso_somk_offerbill" form in the bill's business unit, and the audit status read through
 * OfferStatusUtil must be TEMPORARY or NULL. getInstance returns a single instance held in a
 * nested class.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

public class OfferBillDeleteHelper {

    public boolean verifyPerm(DynamicObject offerBillInfo) {
        // Permission is checked against the bill's business unit, for the offer bill's delete
        // button.
        DynamicObject busUnit = offerBillInfo.getDynamicObject("busunit");
        // busunit must be set on the bill, because its id is read without a null check.
        return OfferPermService.getInstance().verifyHasPerm("bar_delete", "tso_somk_offerbill", busUnit.getLong("id"));
    }

    public boolean verifyStatus(DynamicObject offerBillInfo) {
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerBillInfo);
        // Every other audit status makes the bill undeletable.
        return auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.NULL;
    }

    public static OfferBillDeleteHelper getInstance(){
        return Instance.INSTANCE;
    }

    private static class Instance{
        private static final OfferBillDeleteHelper INSTANCE = new OfferBillDeleteHelper();
    }

}
