/*
 * Checks made on an offer approval bill before it is submitted; OfferBillSubmitService calls these
 * checks for visibility and for execution. Permission is checked against the bill's business unit.
 * Whether the application file is in process is checked through the offer the bill belongs to.
 * Deletion is checked on the stored offer, and the audit status check allows only TEMPORARY or
 * WAIT_RESUBMIT.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

public class OfferBillSubmitHelper {

    private static Log logger = LogFactory.getLog(OfferBillSubmitHelper.class);


    /**
     * 权限校验-HR业务单元权限
     * @param offerBillInfo
     * @return
     */
    public boolean verifyPerm(DynamicObject offerBillInfo){
        DynamicObject busUnit = offerBillInfo.getDynamicObject("busunit");
        // A bill with no business unit passes the permission check without any permission lookup.
        if (HRObjectUtils.isEmpty(busUnit)) {
            return true;
        }
        long busUnitId = busUnit.getLong("id");
        return OfferPermService.getInstance().verifyHasPerm("bar_submit","tso_somk_offerbill", busUnitId);
    }


    /**
     * 入职申请单是否在办校验
     * @param offerBillDt
     * @return
     */
    public boolean verifyAppFile(DynamicObject offerBillDt) {
        // The offer is resolved from the bill and then queried again by id, so the
        // application-file state comes from the stored offer and not from the bill.
        DynamicObject offerByBillDt = OfferBillServiceHelper.getInstance().getOfferByBillDt(offerBillDt);
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerByBillDt.getLong("id"));
        return OfferUtils.checkAppFileInProcess(offer.getDynamicObject("appfile"));
    }

    public boolean verifyOfferData(DynamicObject offerInfo) {
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerInfo.getLong("id"));
        // True means the stored offer is deleted; callers treat true as a failure.
        return offer.getBoolean("isdelete");
    }


    /**
     * offer 审批单审批状态校验
     * @param offerBillInfo
     * @return
     */
    public boolean verifyAuditStatus(DynamicObject offerBillInfo) {
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerBillInfo);
        // These are the only two states from which a bill can be submitted: never submitted, or
        // returned for resubmission.
        return auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.WAIT_RESUBMIT;
    }






    public static OfferBillSubmitHelper getInstance() {
        return Instance.INSTANCE;
    }
    private static class Instance{
        private static OfferBillSubmitHelper INSTANCE = new OfferBillSubmitHelper();
    }
    private OfferBillSubmitHelper() {
    }
}
