package kd.tsc.tso.business.domain.offer.service.btnservice.save.helper;

import java.util.Collections;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Checks and updates used when saving an offer.
 */
public class OfferBaseSaveHelper {

    /**
     * An offer without a business unit fails without any permission lookup.
     */
    public boolean verifyPerm(DynamicObject offerInfoDt) {
        DynamicObject busUnit = offerInfoDt.getDynamicObject("busunit");
        if (HRObjectUtils.isEmpty(busUnit)) {
            return false;
        }
        return OfferPermService.getInstance()
                .verifyHasPerm("bar_save", "tso_somk_offerbase", busUnit.getLong("id"));
    }

    /**
     * Whether the offer's application file is in process.
     *
     * @param offerInfo the offer
     * @return boolean
     */
    public boolean verifyAppFile(DynamicObject offerInfo) {
        DynamicObject appFile = offerInfo.getDynamicObject("appfile");
        // An offer without an application file is treated as not in process.
        if (HRObjectUtils.isEmpty(appFile)) {
            return false;
        }
        return OfferUtils.checkAppFileInProcess(appFile);
    }

    /**
     * Whether the offer is in the pre-apply status.
     *
     * @param offerInfo the offer
     * @return boolean
     */
    public boolean verifyStatus(DynamicObject offerInfo) {
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        return (offerStatus == OfferStatus.PRE_APPLY);
    }


    /**
     * Whether the offer letter template is enabled; an offer without a template passes.
     *
     * @param offerInfo the offer
     * @return true/false
     */
    public boolean verifyOfferLetterTemplate(DynamicObject offerInfo) {
        DynamicObject offerLetterTemplate = offerInfo.getDynamicObject("template");
        // Any template other than one with enable "1" counts as disabled.
        if (Objects.isNull(offerLetterTemplate)) {
            return true;
        }
        String templateEnable = offerLetterTemplate.getString("enable");
        return templateEnable.equals("1");
    }


    public void updateOfferInfo(DynamicObject offerInfo) {
        // Applicant and apply time are set only when no applicant exists yet. The first save
        // records the current user, and later saves keep the original values.
        if (Objects.isNull(offerInfo.getDynamicObject("applicant"))) {
            offerInfo.set("applicant", RequestContext.get().getCurrUserId());
            offerInfo.set("applytime", DateUtils.nowDateTime());
        }
        OfferUtils.updateModifyInfo(offerInfo);
    }

    public void updateOfferInfoForCopy(DynamicObject offerInfo) {
        this.updateOfferInfo(offerInfo);
        // Copies get their primary index recomputed with the INIT strategy after the common
        // updates.
        offerInfo.set("pindexes", OfferUniqueKeyUtils.getPrimaryIndex(offerInfo, OfferUniqueKeyUtils.Strategy.INIT));
    }

    /**
     * Whether the offer's application file has no valid offer yet.
     *
     * @param offerInfoDt the offer
     * @return true/false
     */
    public boolean verifyEffectOffer(DynamicObject offerInfoDt) {
        DynamicObject appFile = offerInfoDt.getDynamicObject("appfile");
        // Expects appfile to be set on the offer.
        DynamicObject[] validOffers = OfferServiceHelper.getInstance()
                .getValidDynamicObjectByAppIdList(Collections.singletonList(appFile.getLong("id")));
        // True only when the application file has no valid offer.
        return validOffers.length <= 0;
    }

    private static class Instance {
        private static OfferBaseSaveHelper INSTANCE = new OfferBaseSaveHelper();
    }

    public static OfferBaseSaveHelper getInstance() {
        return Instance.INSTANCE;
    }

    private OfferBaseSaveHelper() {
    }
}
