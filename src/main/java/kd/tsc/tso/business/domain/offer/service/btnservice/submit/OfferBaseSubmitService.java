/*
 * Handles the submit button for an offer: checks whether the button shows and whether the offer
 * may be submitted, then offers three submit paths. The path without approval generates a new
 * offer letter and applies the copy or save updates. Then, in a new transaction, it writes the
 * offer and the letter, records operation logs and syncs status to the application file and the
 * resume. The two moka variants also number new offers from the code rule; the approval variant
 * binds and saves an approval bill instead of a letter. Each path reports failure as Pair(false,
 * 0) after rolling back and releasing the bill number it took.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.helper.OfferBaseSaveHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseSubmitService {
    private static Log logger = LogFactory.getLog(OfferBaseSubmitService.class);
    private OfferBaseSubmitHelper submitHelper = OfferBaseSubmitHelper.getInstance();

    private OfferBaseSubmitService() {
    }

    /**
     * Keys of the salary map that synResume sends to the resume service; P_APPFILEID identifies
     * the application file.
     */
    private static final String P_EXPTMONSAL = "exptmonsal";
    private static final String P_CURMONSAL = "curmonsal";
    private static final String P_EXPTMONSALCURC = "exptmonsalcurc";
    private static final String P_CURMONSALCURC = "curmonsalcurc";
    private static final String P_APPFILEID = "appfileId";

    /**
     * True only when all three helper checks pass; canExecute runs the same checks but reports
     * which one failed.
     */
    public boolean isVisible(DynamicObject offerInfo) {
        return submitHelper.verifyAppFile(offerInfo) && submitHelper.verifyOfferStatus(offerInfo)
            && submitHelper.verifyAuditStatus(offerInfo);
    }

    /**
     * The checks run in a fixed order and the first failure returns at once, so the result holds
     * at most one error. When needSave is true the applicant check is skipped, because the submit
     * paths save the offer first in that case.
     */
    public OfferVerifyResult canExecute(DynamicObject offerInfo, boolean needSave) {
        OfferVerifyResult result = new OfferVerifyResult();
        if (!submitHelper.verifyAppFile(offerInfo)) {
            return result.recordFailInfoForBase(offerInfo, OfferErrorEnum.SUBMIT_ERR_002,
                OfferSubmitMultiLangConstants.appFileNotInProcessError());
        }
        if (!submitHelper.verifyOfferStatus(offerInfo)) {
            return result.recordFailInfoForBase(offerInfo, OfferErrorEnum.SUBMIT_ERR_003,
                OfferSubmitMultiLangConstants.offerStatusIsNotPreApplyError());
        }
        if (!submitHelper.verifyAuditStatus(offerInfo)) {
            return result.recordFailInfoForBase(offerInfo, OfferErrorEnum.SUBMIT_ERR_004,
                OfferEditMultiLangConstants.hasProcessBillError(offerInfo.getString("offerauditno")));
        }
        // 未保存过的offer(尚无申请人)须先保存再提交
        if (!needSave && !submitHelper.verifyHasApply(offerInfo)) {
            return result.recordFailInfoForBase(offerInfo, OfferErrorEnum.SUBMIT_ERR_005,
                OfferEditMultiLangConstants.noApplyOfferBeforeSubmitError());
        }
        // Lists template fields that are empty on the offer; any entry blocks the submit, and the
        // field names go into the message.
        List<String> fields = submitHelper.verifyTemplateAndOffer(offerInfo);
        if (!fields.isEmpty()) {
            return result.recordFailInfoForBase(offerInfo, OfferErrorEnum.SUBMIT_ERR_006,
                OfferSubmitMultiLangConstants.templateFieldsHasNullInOffer(fields));
        }
        // On success the single offer id is the only pass id.
        result.setResultType(OfferVerifyResultEnum.ALL_PASS.getCode());
        result.setPassIds(Collections.singletonList(offerInfo.getLong("id")));
        return result;
    }

    /**
     * The order of steps matters. The id is fixed first so that the letter and the records can
     * refer to it, and the letter, copy and save updates all run before the transaction opens. On
     * any exception inside the transaction it is rolled back, the letter's bill number is
     * released, and Pair(false, 0) is returned. On success the pair carries the offer id.
     */
    public Pair<Boolean, Long> submitOfferWithoutApprove(DynamicObject offerBaseInfo, boolean needSave,
        boolean fromCopy, String operateName) {
        // A zero id marks an offer that has not been stored yet; a generated id lets the later
        // steps reference it before it is written.
        if (offerBaseInfo.getLong("id") == 0) {
            offerBaseInfo.set("id", ID.genLongId());
        }
        // 生成新的意向函
        DynamicObject letter = OfferLetterServiceHelper.getInstance().generateNewOfferLetter(offerBaseInfo);
        // 从复制新建过来的输出 更新其它信息
        if (fromCopy) {
            OfferBaseSaveHelper.getInstance().updateOfferInfoForCopy(offerBaseInfo);
        }
        // 如果执行了保存 同步最新的字段信息
        if (needSave) {
            OfferBaseSaveHelper.getInstance().updateOfferInfo(offerBaseInfo);
        }

        // Runs before the transaction opens; only the work inside the try block below is undone on
        // rollback.
        submitHelper.updateBeforeSubmitWithoutApprove(offerBaseInfo, letter);

        // The writes run in their own new transaction, which ends when the handle closes at the
        // end of the try-with-resources.
        try (final TXHandle txHandle = TX.requiresNew()) {
            try {
                // 更新意向以及状态
                OfferServiceHelper.getInstance().updateOne(offerBaseInfo);
                // 保存意向函
                OfferLetterServiceHelper.getInstance().saveOne(letter);
                // 如果是从复制创建功能来的 生成新建的操作记录
                if (fromCopy) {
                    OfferGenOpRecordService.getInstance().genNewOfferBaseOpRecord(Collections.singletonList(offerBaseInfo));
                }
                // 如果需要保存 生成编辑的操作记录
                if (needSave) {
                    OfferGenOpRecordService.getInstance().genEditOfferOpRecord(offerBaseInfo);
                }
                // 生成提交的操作记录
                OfferGenOpRecordService.getInstance().genSubmitOfferOpRecord(offerBaseInfo, operateName);
                // 生成意向函的操作记录
                OfferGenOpRecordService.getInstance()
                    .genNewOfferLetterOpRecord(Collections.singletonList(offerBaseInfo), 0);
                // 同步发送状态到录用登记表
                submitHelper.syncOfferStatusToAppFileForSubmitWithoutApprove(offerBaseInfo);
                // 同步简历信息
                synResume(new DynamicObject[] {offerBaseInfo});
                return Pair.of(Boolean.TRUE, offerBaseInfo.getLong("id"));
            } catch (Exception exception) {
                // Marking rollback before the handle closes undoes every write above. The letter's
                // billno is then released back to the tso_offerletter code rule so the number can
                // be reused. The exception is logged and swallowed, so callers must check the
                // Boolean.
                txHandle.markRollback();
                // 释放意向函编号
                CodeRuleUtils.releaseOneCodeRule("tso_offerletter", letter, letter.getString("billno"));
                logger.error("【submitOffer】error: ", exception);
                return Pair.of(Boolean.FALSE, 0L);
            }
        }
    }

    /**
     * Builds one salary map per offer, keyed by the application file id, and sends the list to
     * updateSalaryInfos of stdrsmServiceApi in the tstpm app. Both currency keys take the value of
     * currentregpaycu. An error from the remote call is only logged, so a failed resume sync does
     * not fail or roll back the submit that called it.
     */
    private void synResume(DynamicObject[] offerObjs) {
        List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(offerObjs.length);
        for (DynamicObject offerObj : offerObjs) {
            Object currentregpaycu = offerObj.get("currentregpaycu");
            Object currentsalary = offerObj.get("currentsalary");
            Object expectedsalary = offerObj.get("expectedsalary");
            long appfileid = offerObj.getLong("appfile.id");
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
            paramMap.put(P_APPFILEID, appfileid);
            paramMap.put(P_EXPTMONSAL, expectedsalary);
            paramMap.put(P_CURMONSAL, currentsalary);
            paramMap.put(P_EXPTMONSALCURC, currentregpaycu);
            paramMap.put(P_CURMONSALCURC, currentregpaycu);
            paramList.add(paramMap);
        }
        try {
            logger.info("OfferBaseSubmitService.synResume param {}", paramList);
            DispatchServiceHelper.invokeBizService("tsc", "tstpm", "stdrsmServiceApi", "updateSalaryInfos",
                new Object[] {paramList});
        } catch (Exception ex) {
            logger.error("OfferBaseSubmitService.synResume error：", ex);
        }
    }



    /**
     * Follows the same flow as submitOfferWithoutApprove, with three additions. An offer that is
     * not yet stored gets a number from the tso_somk_offerbase code rule. A letter that comes back
     * empty is neither saved nor released. At the end of the transaction the application file is
     * pointed at the offer and the new letter. A numbering error is shown on formView and ends the
     * submit with Pair(false, 0) before anything is written.
     */
    public Pair<Boolean, Long> mokaSubmitOfferWithoutApprove(DynamicObject offerBaseInfo, boolean needSave,
                                                             boolean fromCopy, String operateName, IFormView formView) {
        if (offerBaseInfo.getLong("id") == 0) {
            offerBaseInfo.set("id", ID.genLongId());
        }
        long offerId = offerBaseInfo.getLong("id");
        // isExists decides whether the offer is new; only a new offer is numbered here, and an
        // existing offer keeps its number.
        if (offerId == 0L||(!OfferServiceHelper.getInstance().isExists(offerId))){
            try {
                // The rule runs against a new blank tso_somk_offerbase object, not against the
                // offer itself.
                offerBaseInfo.set("number",
                                CodeRuleServiceHelper.getNumber("tso_somk_offerbase",
                                BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase"),null));

            }catch (Exception e){
                formView.showErrorNotification(e.getMessage());
                return Pair.of(Boolean.FALSE, 0L);
            }


        }
        // 生成新的意向函
        DynamicObject letter = OfferLetterServiceHelper.getInstance().generateNewOfferLetter(offerBaseInfo);
        // 从复制新建过来的输出 更新其它信息
        if (fromCopy) {
            OfferBaseSaveHelper.getInstance().updateOfferInfoForCopy(offerBaseInfo);
        }
        // 如果执行了保存 同步最新的字段信息
        if (needSave) {
            OfferBaseSaveHelper.getInstance().updateOfferInfo(offerBaseInfo);
        }

        submitHelper.updateBeforeSubmitWithoutApprove(offerBaseInfo, letter);

        try (final TXHandle txHandle = TX.requiresNew()) {
            try {
                // 更新意向以及状态
                OfferServiceHelper.getInstance().updateOne(offerBaseInfo);
                // 保存意向函
                if (!HRObjectUtils.isEmpty(letter)){
                    OfferLetterServiceHelper.getInstance().saveOne(letter);
                }
                // 如果是从复制创建功能来的 生成新建的操作记录
                if (fromCopy) {
                    OfferGenOpRecordService.getInstance().genNewOfferBaseOpRecord(Collections.singletonList(offerBaseInfo));
                }
                // 如果需要保存 生成编辑的操作记录
                if (needSave) {
                    OfferGenOpRecordService.getInstance().genEditOfferOpRecord(offerBaseInfo);
                }
                // 生成提交的操作记录
                OfferGenOpRecordService.getInstance().genSubmitOfferOpRecord(offerBaseInfo, operateName);
                // 生成意向函的操作记录
                OfferGenOpRecordService.getInstance()
                        .genNewOfferLetterOpRecord(Collections.singletonList(offerBaseInfo), 0);
                // 同步发送状态到录用登记表
                submitHelper.syncOfferStatusToAppFileForSubmitWithoutApprove(offerBaseInfo);
                // 同步简历信息
                synResume(new DynamicObject[] {offerBaseInfo});


                //更新录用登记表中的相关字段
                updateAppfileInfo(offerBaseInfo,letter);


                return Pair.of(Boolean.TRUE, offerBaseInfo.getLong("id"));
            } catch (Exception exception) {
                txHandle.markRollback();
                // 释放意向函编号
                if (!HRObjectUtils.isEmpty(letter)){
                    CodeRuleUtils.releaseOneCodeRule("tso_offerletter", letter, letter.getString("billno"));
                }
                logger.error("【submitOffer】error: ", exception);
                return Pair.of(Boolean.FALSE, 0L);
            }
        }
    }

    /**
     * Approval path: no offer letter is generated here. The approval bill is enabled, bound to the
     * stored offer and given the offer's number, then saved together with the offer in one new
     * transaction. The id is not pre-generated, so the offer returned by updateOne supplies the id
     * that is bound and returned. On failure the bill's billno is released to the
     * tso_somk_offerbill code rule.
     */
    public Pair<Boolean, Long> mokaSubmitOfferWithApprove(DynamicObject offerBaseInfo, DynamicObject offerApproveDy, boolean needSave,
                                                          boolean fromCopy, String operateName, boolean isConfigWfPerson, IFormView formView) {

        long offerId = offerBaseInfo.getLong("id");
        if (offerId == 0L||(!OfferServiceHelper.getInstance().isExists(offerId))){

            try {
                offerBaseInfo.set("number",
                        CodeRuleServiceHelper.getNumber("tso_somk_offerbase",
                        BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase"),null));

            }catch (Exception e){
                formView.showErrorNotification(e.getMessage());
                return Pair.of(Boolean.FALSE, 0L);
            }
        }

        //已存在审批单 那么用库里的
        DynamicObject approveFromDataBase = OfferBillServiceHelper.getInstance()
                .queryOne("id,number,billno,billstatus,enable,entryentity.offer", new QFilter("id", "=", offerApproveDy.getLong("id")).toArray());
        // If the bill already exists in the database, the stored copy with only the selected
        // fields replaces the passed object for the rest of this method.
        if (null!=approveFromDataBase){
            offerApproveDy = approveFromDataBase;
        }

        // Runs with whichever bill was chosen above, before the bill is enabled.
        submitHelper.updateOfferBaseWithApprove(offerBaseInfo,offerApproveDy);
        offerApproveDy.set("enable", "1");

        // 从复制新建过来的输出 更新其它信息
        if (fromCopy) {
            OfferBaseSaveHelper.getInstance().updateOfferInfoForCopy(offerBaseInfo);
        }
        // 如果执行了保存 同步最新的字段信息
        if (needSave) {
            OfferBaseSaveHelper.getInstance().updateOfferInfo(offerBaseInfo);
        }


        try (final TXHandle txHandle = TX.requiresNew()) {
            try {
                // 更新意向以及状态
                DynamicObject newOfferInfo = (DynamicObject)OfferServiceHelper.getInstance().updateOne(offerBaseInfo);

                // 意向审批 要绑定意向基础
                DynamicObjectCollection approveEntries = offerApproveDy.getDynamicObjectCollection("entryentity");
                // Only the first entry is used. A bill with no entries makes get(0) throw inside
                // the try, which rolls the submit back.
                DynamicObject boundOffer = approveEntries.get(0).getDynamicObject("offer");
                // An offer already bound to the entry is kept; only an empty slot is filled with
                // the stored offer.
                if(HRObjectUtils.isEmpty(boundOffer)){
                    //审批单绑定意向基础
                    approveEntries.get(0).set("offer",newOfferInfo);
                }

                // The bill takes the offer's number, so both carry the same number.
                offerApproveDy.set("number",offerBaseInfo.get("number"));
                OfferBillServiceHelper.getInstance().saveOfferBill(offerApproveDy);
                if (!isConfigWfPerson) {
                    logger.info("OfferBaseSubmitService.mokaSubmitOfferWithApprove:{}", new Date());
                }
                // 如果是从复制创建功能来的 生成新建的操作记录
                if (fromCopy) {
                    OfferGenOpRecordService.getInstance().genNewOfferBaseOpRecord(Collections.singletonList(offerBaseInfo));
                }
                // 如果需要保存 生成编辑的操作记录
                if (needSave) {
                    OfferGenOpRecordService.getInstance().genEditOfferOpRecord(offerBaseInfo);
                }
                logger.info("保存数据到数据库");
                //更新录用登记表
                updateAppfileInfo(offerBaseInfo);
                // 生成提交的操作记录
                OfferGenOpRecordService.getInstance().genSubmitOfferOpRecord(offerBaseInfo, operateName);

                // 生成审批单的操作记录
                OfferGenOpRecordService.getInstance().genNewOfferBillOpRecord(offerApproveDy);
                // 同步发送状态到录用登记表
                submitHelper.syncOfferStatusToAppFileForSubmitWithApprove(offerBaseInfo);
                return Pair.of(Boolean.TRUE, newOfferInfo.getLong("id"));
            } catch (Exception exception) {
                txHandle.markRollback();
                // 释放意向审批编号
                CodeRuleUtils.releaseOneCodeRule("tso_somk_offerbill", offerApproveDy, offerApproveDy.getString("billno"));
                logger.error("【submitOffer】error: ", exception);
                return Pair.of(Boolean.FALSE, 0L);
            }
        }
    }

    /**
     * @description 更新录用登记表
     */
    private void updateAppfileInfo(DynamicObject offerDy) {
        // Reads the application file through the tsrsc_appfile_viewmabr entity. The letter id
        // comes from the offer's offerletter reference, and if no row matches the application file
        // id nothing is written.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        QFilter qFilter = new QFilter("id", "=", offerDy.getLong("appfile.id"));
        DynamicObject appfileDy = serviceHelper.queryOne("id,offer,offerletter", new QFilter[] {qFilter});
        if(!HRObjectUtils.isEmpty(appfileDy)){
            // Sets the reference ids directly instead of loading the referenced objects.
            appfileDy.set("offer_id",offerDy.getLong("id"));
            appfileDy.set("offerletter_id",offerDy.getLong("offerletter.id"));

            serviceHelper.update(new DynamicObject[] {appfileDy});
        }
    }

    /**
     * Same as the overload above, but the letter id comes from the given letter object, which the
     * caller has just saved, instead of from the offer.
     */
    private void updateAppfileInfo(DynamicObject offerDy,DynamicObject offerLetterDy) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        QFilter qFilter = new QFilter("id", "=", offerDy.getLong("appfile.id"));
        DynamicObject appfileDy = serviceHelper.queryOne("id,offer,offerletter", new QFilter[] {qFilter});
        if(!HRObjectUtils.isEmpty(appfileDy)){
            appfileDy.set("offer_id",offerDy.getLong("id"));
            appfileDy.set("offerletter_id",offerLetterDy.getLong("id"));

            serviceHelper.update(new DynamicObject[] {appfileDy});
        }
    }


    public static OfferBaseSubmitService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Holder class: the service is created when getInstance first reads it, and class
     * initialisation makes it a single shared object.
     */
    private static class Instance {
        private static final OfferBaseSubmitService INSTANCE = new OfferBaseSubmitService();
    }
}
