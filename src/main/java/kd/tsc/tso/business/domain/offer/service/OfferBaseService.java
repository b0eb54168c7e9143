/*
 * Gives out a lazily created single instance and holds two shared helper singletons. It checks
 * whether an offer's linked application file is in process by loading the offer and passing the
 * test to OfferUtils.
 */
package kd.tsc.tso.business.domain.offer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.login.OfferLoginTypeConstants;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * 底层通用的业务
 *
 */
public final class OfferBaseService {
    private static final OfferLetterServiceHelper LETTER_HELPER = OfferLetterServiceHelper.getInstance();
    private static final OfferServiceHelper OFFER_HELPER = OfferServiceHelper.getInstance();

    private static class Instance {
        /**
         * Created when the Instance class is first loaded on the first call to init, so the class
         * loader builds it once.
         */
        private static final OfferBaseService INSTANCE = new OfferBaseService();
    }

    public static OfferBaseService init() {
        return Instance.INSTANCE;
    }

    public static HRBaseServiceHelper getHelper() {
        // Returns the shared offer letter helper, typed as its HRBaseServiceHelper base.
        return LETTER_HELPER;
    }

    private static OfferLoginTypeConstants.LoginTypeEnum LOGIN_TYPE = OfferLoginTypeConstants.LoginTypeEnum.DEFAULT;

    /**
     * 检验类流程状态是否为进行中
     */
    public boolean getAppfileProcess(long offerId) {
        // Loads the offer by primary key and reads its appfile reference. Whether that reference
        // counts as in process is decided only by OfferUtils.checkAppFileInProcess.
        DynamicObject offerObj = OFFER_HELPER.loadSingle(offerId);
        DynamicObject appFileObj = offerObj.getDynamicObject("appfile");
        return OfferUtils.checkAppFileInProcess(appFileObj);
    }
}
