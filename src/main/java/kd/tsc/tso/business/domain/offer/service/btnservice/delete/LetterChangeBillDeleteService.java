/*
 * Checks and performs the deletion of a letter-change bill. checkCondition returns the first
 * failing reason as a message, or null when deletion may go ahead. The reasons are: no permission
 * on the bill's offer, the offer being edited, the bill already pre-deleted, or a wrong bill
 * status. deleteBill marks the bill and its linked change-letter-valid record as pre-deleted and
 * clears the offer's letter audit number and status. It then writes all three records in one
 * transaction.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import com.google.common.collect.Lists;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper.LetterChangeBillDeleteHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public class LetterChangeBillDeleteService {

    private Log logger = LogFactory.getLog(LetterChangeBillDeleteService.class);

    private LetterChangeBillDeleteHelper billDeleteHelper = LetterChangeBillDeleteHelper.getInstance();

    private final OfferServiceHelper offerHelper = OfferServiceHelper.getInstance();

    /**
     * The checks run in a fixed order and the first failure wins, so a permission failure hides
     * the editing message.
     */
    public String checkCondition(DynamicObject changeLetterBillInfo) {
        // 校验权限
        long offerId = changeLetterBillInfo.getLong("offer.id");
        DynamicObject offerObj = offerHelper.loadSingle(offerId);
        if (!billDeleteHelper.verifyPerm(offerObj)) {
            return OfferDeleteMultiLangConstants.noLetterChangeBillPermError();
        }
        // While the offer is being edited, the message names the user from the first editing
        // record.
        DynamicObject[] editObjs = OfferEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerObj.getLong("id")));
        if(editObjs != null && editObjs.length>0){
            return MessageFormat.format(OfferMultilingualConstants.offerIsEditing(),editObjs[0].getString("user.name"));
        }
        // 校验删除状态
        if (DeleteEnum.PRE_DELETE.getCode().equals(changeLetterBillInfo.getString("deletestatus"))) {
            return OfferDeleteMultiLangConstants.noLetterChangeBill();
        }
        // 校验状态
        if (!billDeleteHelper.verifyStatus(changeLetterBillInfo)) {
            return OfferDeleteMultiLangConstants.letterChangeBillStatusError();
        }
        return null;
    }


    /**
     * 录用变更单删除
     *
     * @param changeLetterBillInfo 录用变更单对象
     */
    public void deleteBill(DynamicObject changeLetterBillInfo) {
        // The bill is re-read by id, so the changes apply to the stored record. The object the
        // caller passed in is not modified.
        changeLetterBillInfo = ChangeLetterBillHelper.getInstance().queryOne(changeLetterBillInfo.get("id"));
        changeLetterBillInfo.set("deletestatus", DeleteEnum.PRE_DELETE.getCode());

        // 录用版本的删除状态修改为预删除
        long validId = changeLetterBillInfo.getLong("changelettervalid.id");
        DynamicObject letterValidInfo = ChangeLetterValidHelper.getInstance().queryOne(Long.valueOf(validId));
        letterValidInfo.set("isdelete", DeleteEnum.PRE_DELETE.getCode());

        // offer中的录用审核号及录用审核状态置空
        long offerId = changeLetterBillInfo.getLong("offer.id");
        DynamicObject offerInfo = offerHelper.loadSingle(offerId);
        offerInfo.set("letterauditno", "");
        offerInfo.set("letterauditstatus", OfferAuditStatus.NULL.getCode());

        // The bill, the offer and the valid record are updated in one transaction, so a failure in
        // any of them marks all three for rollback.
        try (TXHandle tx = TX.required()) {
            try {
                OfferBillServiceHelper.getInstance().updateOne(changeLetterBillInfo);
                OfferServiceHelper.getInstance().updateOne(offerInfo);
                ChangeLetterValidHelper.getInstance().updateOne(letterValidInfo);
            } catch (Exception e) {
                logger.error("【LetterChangeBillDeleteService】\"deleteBill\" error :", e);
                // The error is logged, rollback marked, and the exception passed on to the caller.
                tx.markRollback();
                // Checked exceptions are wrapped so the method can rethrow without declaring them.
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }
    }

    public static LetterChangeBillDeleteService getInstance() {
        return LetterChangeBillDeleteService.Instance.INSTANCE;
    }

    private static class Instance {
        private static final LetterChangeBillDeleteService INSTANCE = new LetterChangeBillDeleteService();
    }

}
