/*
 * Records a candidate's refusal of an offer letter from a form view. doRejectOffer reads the
 * letter id from the view's custom parameters and the chosen reason from the view's data. It
 * writes the reason, description, reason marker and refused reply status onto the loaded letter
 * and saves it through OfferLetterService.rejectOffer. It then sends a notice; a failed update
 * throws before any notice goes out.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.login.OfferRejectParamEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

public class OfferRejectService {
    private OfferLetterService letterService = OfferLetterService.Singleton.INSTANCE.getInstance();
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();

    /**
     * 拒绝offer
     *
     * @param parentView
     * @return
     */
    public DynamicObject doRejectOffer(IFormView parentView) {
        //获取拒绝理由
        final Object letterId = parentView.getFormShowParameter().getCustomParams().get(OfferRejectParamEnum.OFFER_Letter_ID.code);
        // The view's data entity supplies both the selected rejectreason and the free-text
        // other_reason.
        DynamicObject parentEntity = parentView.getModel().getDataEntity(true);

        DynamicObject letterObj = letterHelper.loadSingle(letterId);
        DynamicObject rejectObject = parentEntity.getDynamicObject("rejectreason");
        letterObj.set("rejectreason", rejectObject);
        String reasonDesc = parentEntity.getString("other_reason");
        // Only a null other_reason falls back to the selected reason's name; any non-null entered
        // text is kept as the description.
        if (reasonDesc == null) {
            reasonDesc = rejectObject.getString("name");
        }
        letterObj.set("rejectdesc", reasonDesc);
        // Marks rejectdesc as the field holding the latest reason.
        letterObj.set("lastreasonsign", "rejectdesc");
        letterObj.set("replystatus", OfferLetterReplyStatus.ALR_REFUSE.getCode());

        boolean updateSuccess = letterService.rejectOffer(letterObj);
        if (!updateSuccess)
            throw new KDBizException(OfferMultilingualConstants.rejectError());

        // Runs only after a successful update; the letter id is parsed from its string form, so it
        // must be numeric.
        OfferLetterService.Singleton.INSTANCE.getInstance().noticeSendUser(Long.valueOf(letterId.toString()), "2");
        return letterObj;
    }

    public enum Singleton {
        /**
         * singleton instance
         */
        INSTANCE;
        private final OfferRejectService instance = new OfferRejectService();

        public OfferRejectService getInstance() {
            return instance;
        }
    }
}
