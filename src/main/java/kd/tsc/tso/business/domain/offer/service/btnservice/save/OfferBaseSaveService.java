/*
 * Checks whether an offer may be saved and saves it, either as an ordinary edit or as a new offer
 * made by copying. Both save paths first stamp applicant and modifier data on the offer. They then
 * update it and write operation records inside a new transaction, which is rolled back on any
 * exception. On failure they log and return false instead of throwing. For a copy, the caller runs
 * canSaveOffer, then saveOfferForCopy, and passes the returned id to afterSaveSuccessForCopy. That
 * last call rebinds the form view to the saved offer. One shared instance is reached through
 * getInstance.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save;

import java.util.Collections;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.helper.OfferBaseSaveHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseSaveService {

    private static final Log logger = LogFactory.getLog(OfferBaseSaveService.class);

    private final OfferBaseSaveHelper saveHelper = OfferBaseSaveHelper.getInstance();

    /**
     * Uses only the application-file and status checks, so the button can show while canSaveOffer
     * still refuses, for example when no admin org is set.
     */
    public boolean isVisible(DynamicObject offerInfo) {
        return saveHelper.verifyAppFile(offerInfo) && saveHelper.verifyStatus(offerInfo);
    }

    /**
     * Checks whether the offer may be saved.
     *
     * @return the result and, on failure, the error message
     */
    public Pair<Boolean, String> canSaveOffer(DynamicObject offerInfoDt, IFormView view) {
        // Checks run in order and the first failure returns its message, so a missing admin org is
        // reported before any other problem.
        if (view.getModel().getValue("adminorg") == null) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.valiedateAdminOrgError());
        }
        // Only a form opened in add-new status is refused when the application file already has a
        // valid offer.
        if (view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW &&
                !saveHelper.verifyEffectOffer(offerInfoDt)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.existEffectOfferError());
        }
        // The iscopy parameter may be absent, and null counts as not a copy; the nonNull check
        // keeps the unboxing from throwing.
        Boolean isCopy = (Boolean) view.getFormShowParameter().getCustomParam("iscopy");
        if (Objects.nonNull(isCopy) && isCopy && !saveHelper.verifyEffectOffer(offerInfoDt)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.existEffectOfferError());
        }
        if (!saveHelper.verifyAppFile(offerInfoDt)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.appFileNotInProcessError());
        }
        if (!saveHelper.verifyStatus(offerInfoDt)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.statusWrongError());
        }
        if (!saveHelper.verifyOfferLetterTemplate(offerInfoDt)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.offerLetterTemplateIsDisenableError());
        }
        // Success carries an empty message.
        return Pair.of(Boolean.TRUE, "");
    }

    public boolean saveOffer(DynamicObject offerInfo) {
        // The applicant and modify data are set before the transaction, so they stay on the
        // in-memory object even if the save rolls back.
        saveHelper.updateOfferInfo(offerInfo);

        // The new transaction holds the update and the operation record, and markRollback undoes
        // both together when either one throws.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                OfferServiceHelper.getInstance().updateOne(offerInfo);
                OfferGenOpRecordService.getInstance().genEditOfferOpRecord(offerInfo);
            } catch (Exception exception) {
                txHandle.markRollback();
                logger.error("\u3010saveOffer\u3011: ", exception);
                return false;
            }
        }
        return true;
    }

    /**
     * Saves an offer created by copying.
     *
     * @return the result and the id of the saved offer
     */
    public Pair<Boolean, Long> saveOfferForCopy(DynamicObject offerInfo) {
        // Besides the normal stamping, this recomputes pindexes with the INIT strategy for the
        // copied offer.
        saveHelper.updateOfferInfoForCopy(offerInfo);

        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // The returned id is read from the object that updateOne gives back, not from
                // offerInfo.
                DynamicObject newOfferInfo = (DynamicObject) OfferServiceHelper.getInstance().updateOne(offerInfo);
                OfferGenOpRecordService.getInstance().genNewOfferBaseOpRecord(Collections.singletonList(offerInfo));
                OfferGenOpRecordService.getInstance().genEditOfferOpRecord(offerInfo);
                return Pair.of(Boolean.TRUE, newOfferInfo.getLong("id"));
            } catch (Exception exception) {
                txHandle.markRollback();
                logger.error("\u3010saveOffer\u3011: ", exception);
                // The id 0 only fills the pair on failure, so callers must check the left value
                // first.
                return Pair.of(Boolean.FALSE, 0L);
            }
        }
    }

    /**
     * After a copied offer is saved, stores its field switches and turns the view into the saved offer.
     *
     * @param formView   the view
     * @param newOfferId id of the saved offer
     */
    public void afterSaveSuccessForCopy(IFormView formView, long newOfferId) {
        boolean isFromCopy = OfferCopyService.getInstance().isViewFromCopy(formView);
        // Views that were not opened from a copy are left untouched.
        if (!isFromCopy) {
            return;
        }

        BillShowParameter showParameter = (BillShowParameter) formView.getFormShowParameter();
        // The field switch settings cached in the page under fieldSwitchCacheKey are stored
        // against the new offer id.
        String fieldSwitchInfo = formView.getPageCache().get("fieldSwitchCacheKey");
        OfferFieldEditSwitchHelper.getInstance().insert(newOfferId, fieldSwitchInfo);

        // Clearing the copy flags and setting the pk id to the new offer makes later handling
        // treat the form as the saved offer. cacheFormShowParameter keeps the changed parameter.
        showParameter.setCustomParam("copy", null);
        showParameter.setCustomParam("iscopy", null);
        showParameter.setCustomParam("copy_pkid", newOfferId);
        showParameter.setPkId(newOfferId);
        formView.cacheFormShowParameter();
    }

    /**
     * The holder class creates the single instance on first use of getInstance, and class
     * initialisation makes that thread-safe.
     */
    private static class Instance {
        private static final OfferBaseSaveService BASE_INSTANCE = new OfferBaseSaveService();
    }

    public static OfferBaseSaveService getInstance() {
        return OfferBaseSaveService.Instance.BASE_INSTANCE;
    }

    private OfferBaseSaveService() {
    }
}
