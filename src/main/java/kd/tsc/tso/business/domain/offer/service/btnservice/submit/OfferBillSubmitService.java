/*
 * Checks whether an offer approval bill may be submitted, and then submits it. isVisible gives the
 * button's yes/no answer from three checks in OfferBillSubmitHelper. canExecute runs a fuller
 * check sequence and stops at the first failure: the offer exists and is not deleted, the
 * application file is in process, the audit status is TEMPORARY or WAIT_RESUBMIT, and the template
 * fields are filled. That check comes either from the bill itself or from the offer, depending on
 * the entity type of offerObj. mokaSubmitOfferBill moves both the bill and the offer into their
 * submitted states and writes them in one new transaction.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.SyncOfferStatusToAppFileService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBillSubmitHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * offerBill submit operation service
 */
public class OfferBillSubmitService {

    private static Log logger = LogFactory.getLog(OfferBaseSubmitService.class);
    private OfferBillSubmitHelper submitHelper = OfferBillSubmitHelper.getInstance();


    /**
     * offerBill visible verify
     * @param offerBillInfo
     * @return
     */
    public boolean isVisible(DynamicObject offerBillInfo) {
        // Uses short-circuit evaluation, so the application-file and audit-status lookups run only
        // after the permission check passes.
        return submitHelper.verifyPerm(offerBillInfo) &&
                submitHelper.verifyAppFile(offerBillInfo) &&
                submitHelper.verifyAuditStatus(offerBillInfo);
    }

    /**
     * offerBill submit verify
     * @param offerBillInfo
     * @return operation verify result
     */
    public OfferVerifyResult canExecute(DynamicObject offerBillInfo, DynamicObject offerObj) {
        // Each failure branch records the bill with an error code and a localized message and
        // returns at once, so later checks never run for a bill that already failed.
        OfferVerifyResult result = new OfferVerifyResult();
        //校验 verifyOfferData
        if ("tso_somk_offerapproveinfo".equals(offerObj.getDynamicObjectType().getName())) {
            // For approval-info bills, the offer is reached through the first row of entryentity,
            // so the bill must have at least one entry row.
            DynamicObjectCollection offerEntity = offerBillInfo.getDynamicObjectCollection("entryentity");
            long offerId = offerEntity.get(0).getLong("offer.id");
            // verifyOfferData returns true when the offer is marked deleted, so a true result here
            // means failure.
            if (submitHelper.verifyOfferData(OfferServiceHelper.getInstance().getOfferById(offerId))) {
                return result.recordFailInfoForBill(offerBillInfo, OfferErrorEnum.SUBMIT_ERR_009,
                        OfferSubmitMultiLangConstants.OfferDataNotExistError());
            }
        } else {
            if (submitHelper.verifyOfferData(offerObj)) {
                return result.recordFailInfoForBill(offerBillInfo, OfferErrorEnum.SUBMIT_ERR_009,
                        OfferSubmitMultiLangConstants.OfferDataNotExistError());
            }
        }

        //校验 verifyAppFile
        if (!submitHelper.verifyAppFile(offerBillInfo)) {
            return result.recordFailInfoForBill(offerBillInfo, OfferErrorEnum.SUBMIT_ERR_002, OfferSubmitMultiLangConstants.appFileNotInProcessError());
        }

        //校验 verifyAuditStatus
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerBillInfo);
        // Same rule as OfferBillSubmitHelper.verifyAuditStatus, but inlined here so that a
        // specific error code and message can be recorded.
        if(auditStatus != OfferAuditStatus.TEMPORARY && auditStatus != OfferAuditStatus.WAIT_RESUBMIT){
            return result.recordFailInfoForBill(offerBillInfo, OfferErrorEnum.SUBMIT_ERR_008,
            OfferSubmitMultiLangConstants.statusFailForBill());
        }

        //校验 verifyTemplateAndOffer
        List<String> fields = null;
        // For approval-info bills, the template and the fields are read from the bill itself; for
        // other types they are read from the offer object.
        if ("tso_somk_offerapproveinfo".equals(offerObj.getDynamicObjectType().getName())) {
            logger.info("tso_somk_offerapproveinfo.verifyTemplateAndOffer：{}", offerBillInfo.get("pperiodterm"));
            fields = OfferBaseSubmitHelper.getInstance().verifyTemplateAndOffer(offerBillInfo);
        } else {
            fields = OfferBaseSubmitHelper.getInstance().verifyTemplateAndOffer(offerObj);
        }
        // A non-empty list holds the display names of the template fields that are still blank,
        // and these names are put into the error message.
        if (!fields.isEmpty()) {
            return result.recordFailInfoForBill(offerBillInfo, OfferErrorEnum.SUBMIT_ERR_006, OfferSubmitMultiLangConstants.templateFieldsHasNullInOffer(fields));
        }

        // Reaching this point means every check passed, so the bill's own id is the only pass id.
        result.setResultType(OfferVerifyResultEnum.ALL_PASS.getCode());
        result.setPassIds(Collections.singletonList(offerBillInfo.getLong("id")));
        return result;
    }

    public boolean mokaSubmitOfferBill(DynamicObject offerApprove, DynamicObject offerBaseDt,
                                    String operateName, boolean isConfigWfPerson) {
        // Resubmitting after a return goes straight to AUDITING; a first submit goes to
        // ALR_SUBMIT. The bill and the offer always receive the same audit status.
        if (OfferAuditStatus.WAIT_RESUBMIT.getCode().equals(offerApprove.get("billstatus"))) {
            offerApprove.set("billstatus", OfferAuditStatus.AUDITING.getCode());
            offerBaseDt.set("billstatus", OfferAuditStatus.AUDITING.getCode());
        } else {
            offerBaseDt.set("billstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
            offerApprove.set("billstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
        }
        offerBaseDt.set("status", OfferStatus.APPLYING.getCode());
        //根据编码规则生成offerbill的单据编号
        if (StringUtils.isEmpty(offerApprove.getString("billno"))) {
            String number = CodeRuleServiceHelper.getNumber("tso_offerbill", offerApprove, null);
            offerApprove.set("billno", number);
        }

        OfferUtils.updateOperateInfo(offerApprove);
        OfferUtils.updateModifyInfo(offerBaseDt);
        // The offer update, bill update, application-file sync and operation record share one new
        // transaction. Any exception rolls all of them back and returns false. The in-memory
        // objects keep the statuses set above either way.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                OfferServiceHelper.getInstance().updateOffer(new DynamicObject[]{offerBaseDt});
                OfferBillServiceHelper.getInstance().updateOfferBill(offerApprove);
                if (!isConfigWfPerson) {
                    logger.info("OfferBillSubmitService.mokaSubmitOfferBill:{}", new Date());
                }
                SyncOfferStatusToAppFileService.syncOfferStatusToAppFile(new DynamicObject[]{offerBaseDt});
                OfferGenOpRecordService.getInstance().genSubmitOfferBillOpRecord(offerApprove, operateName);
            } catch (Exception exception) {
                txHandle.markRollback();
                logger.error("【submitOffer】error: ", exception);
                return false;
            }
        }
        return true;
    }


    /**
     * Holder-class singleton: the instance is created when getInstance first touches Instance, and
     * class initialization ensures there is only one.
     */
    public static OfferBillSubmitService getInstance() {
        return Instance.INSTANCE;
    }
    private static class Instance{
        private static final OfferBillSubmitService INSTANCE = new OfferBillSubmitService();
    }
    private OfferBillSubmitService() {

    }
}
