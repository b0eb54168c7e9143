/*
 * Supplies the checks and pre-save updates for offer bills. The application-file and deletion
 * checks both find the offer linked to a bill through OfferBillServiceHelper. The audit-status
 * check and the two update methods work on the bill or base object alone.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * Checks and updates used when saving an offer bill.
 */
public class OfferBillSaveHelper {

    public boolean verifyPerm(DynamicObject offerBillDt) {
        DynamicObject busUnit = offerBillDt.getDynamicObject("busunit");
        return OfferPermService.getInstance()
                .verifyHasPerm("bar_save", "tso_somk_offerbill", busUnit.getLong("id"));
    }

    public boolean verifyAppFile(DynamicObject offerBillDt) {
        // The bill's offer is found first, and then the full offer is loaded again by its id. The
        // application file is read from that loaded copy.
        DynamicObject offerByBillDt = OfferBillServiceHelper.getInstance().getOfferByBillDt(offerBillDt);
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerByBillDt.getLong("id"));
        DynamicObject appFile = offer.getDynamicObject("appfile");
        return OfferUtils.checkAppFileInProcess(appFile);
    }

    /**
     * Whether the offer of the bill has been deleted.
     */
    public boolean verifyOfferData(DynamicObject offerBillDt) {
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(offerBillDt);
        // Unlike the other checks, true means failure here, because the isdelete flag is returned
        // as is.
        return offer.getBoolean("isdelete");
    }


    /**
     * Whether the bill is temporary or waiting to be resubmitted.
     *
     * @param offerBillDt the offer bill
     * @return boolean
     */
    public boolean verifyAuditStatus(DynamicObject offerBillDt) {
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerBillDt);
        // Only TEMPORARY and WAIT_RESUBMIT pass, so any other status, or a null status, fails.
        return auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.WAIT_RESUBMIT;
    }

    public void updateOfferBaseBeforeSave(DynamicObject offerBaseDt) {
        // Only the modify data is stamped here; the base and the bill use separate methods even
        // though both do the same today.
        OfferUtils.updateModifyInfo(offerBaseDt);
    }

    public void updateOfferBillBeforeSave(DynamicObject offerBillDt) {
        OfferUtils.updateModifyInfo(offerBillDt);
    }

    private static class Instance {
        private static OfferBillSaveHelper INSTANCE = new OfferBillSaveHelper();
    }

    public static OfferBillSaveHelper getInstance() {
        return OfferBillSaveHelper.Instance.INSTANCE;
    }

    private OfferBillSaveHelper() {
    }
}
