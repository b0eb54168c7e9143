/*
 * Decides whether an offer bill can be saved and saves it together with its offer base.
 * canSaveOfferBill checks three things in order: that the bill's offer is not deleted, that the
 * application file is in process, and that the audit status allows editing. isVisible reuses these
 * same checks. saveOfferBill stamps modify data on both objects and then opens a new transaction.
 * Inside it, it updates the base unless the base is the approve-info entity, updates the bill and
 * writes an edit record with the given keywords. Any exception rolls all of these back, and the
 * method returns false.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.helper.OfferBillSaveHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Save service for offer bills.
 */
public class OfferBillSaveService {
    private static final Log logger = LogFactory.getLog(OfferBaseSaveService.class);

    private final OfferBillSaveHelper saveHelper = OfferBillSaveHelper.getInstance();

    public boolean isVisible(DynamicObject offerBillDt) {
        // Runs the full check, including the offer lookups, so visibility matches exactly what
        // saving would allow.
        return canSaveOfferBill(offerBillDt).getLeft();
    }

    public Pair<Boolean, String> canSaveOfferBill(DynamicObject offerBillDt) {
        // verifyOfferData returns true when the offer is deleted, so a true result here means the
        // save is refused.
        if (saveHelper.verifyOfferData(offerBillDt)) {
            return Pair.of(Boolean.FALSE, OfferSubmitMultiLangConstants.OfferDataNotExistError());
        }
        if (!saveHelper.verifyAppFile(offerBillDt)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.appFileNotInProcessError());
        }
        if (!saveHelper.verifyAuditStatus(offerBillDt)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.statusErrorForBill());
        }
        return Pair.of(Boolean.TRUE, "");
    }

    public boolean saveOfferBill(DynamicObject offerBillDt, DynamicObject offerBaseDt, List<String> keyWords) {
        saveHelper.updateOfferBaseBeforeSave(offerBaseDt);
        // Modify data is set on both objects before the transaction, so it remains in memory even
        // when the save fails.
        saveHelper.updateOfferBillBeforeSave(offerBillDt);
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // the offer base is not updated when it is the approve info entity
                if (!"tso_somk_offerapproveinfo".equals(offerBaseDt.getDynamicObjectType().getName())) {
                    OfferServiceHelper.getInstance().updateOne(offerBaseDt);
                }
                // The bill is always updated, whichever entity the base is.
                OfferBillServiceHelper.getInstance().updateOne(offerBillDt);
                // The keywords are handed unchanged to the edit record of the bill.
                OfferGenOpRecordService.getInstance().genEditBillOpRecord(offerBillDt, keyWords);
            } catch (Exception e) {
                txHandle.markRollback();
                logger.error("\u3010saveOffer\u3011error: ", e);
                return false;
            }
        }
        return true;
    }

    private static class Instance {
        private static OfferBillSaveService INSTANCE = new OfferBillSaveService();
    }

    public static OfferBillSaveService getInstance() {
        return OfferBillSaveService.Instance.INSTANCE;
    }

    private OfferBillSaveService() {
    }
}
