/*
 * Verification and update helpers for submitting an offer's base record. The verifiers check the
 * business-unit permission, whether the application file is in process, the offer and audit
 * statuses (re-read from storage when the record exists, otherwise taken from the passed object),
 * whether an applicant is set, and which template fields are still blank. The update methods set
 * the offer status for the no-approval path (APPLY_PASS plus the letter) or the approval path
 * (APPLYING plus the bill number and bill status). rollbackWhenFail resets the offer to PRE_APPLY.
 * The two sync methods each send one change message for the offer's application file.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferFieldMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;

/**
 * offer submit verify
 */
public class OfferBaseSubmitHelper {

    private static Log logger = LogFactory.getLog(OfferBaseSubmitHelper.class);


    /**
     * 权限校验-HR业务单元权限
     * @param offerInfo
     * @return
     */
    public boolean verifyPerm(DynamicObject offerInfo){
        // Unlike OfferBillSubmitHelper.verifyPerm, there is no empty check on busunit here, and
        // the permission is checked against the tso_somk_offerbase entity.
        long busUnitId = offerInfo.getDynamicObject("busunit").getLong("id");
        return OfferPermService.getInstance().verifyHasPerm("bar_submit","tso_somk_offerbase", busUnitId);
    }


    /**
     * 入职申请单是否在办校验
     * @param offerInfo
     * @return
     */
    public boolean verifyAppFile(DynamicObject offerInfo) {
        DynamicObject appfileObj = AppFileHelper.queryOriginalOne("id,filestatus",
                offerInfo.getLong("appfile.id"));
        return OfferUtils.checkAppFileInProcess(appfileObj);
    }


    /**
     * offer状态校验
     * @param offerInfo
     * @return
     */
    public boolean verifyOfferStatus(DynamicObject offerInfo) {
        // The stored record is preferred over the passed object, so unsaved edits to the status on
        // the passed object are ignored whenever the offer already exists.
        DynamicObject dataEntity = OfferServiceHelper.getInstance().loadDynamicObject(
                new QFilter[]{new QFilter("id", "=", offerInfo.getLong("id"))});
        OfferStatus offerStatus = null;
        if(null == dataEntity){
            offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        } else {
            offerStatus = OfferStatusUtil.getOfferStatus(dataEntity);
        }
        return offerStatus == OfferStatus.PRE_APPLY;
    }

    /**
     * offer 审批状态校验
     * @param offerInfo
     * @return
     */
    public boolean verifyAuditStatus(DynamicObject offerInfo) {
        DynamicObject dataEntity = OfferServiceHelper.getInstance().loadDynamicObject(
                new QFilter[]{new QFilter("id", "=", offerInfo.getLong("id"))}
        );
        OfferAuditStatus auditStatus = null;
        if (null == dataEntity) {
            auditStatus = OfferStatusUtil.getOfferAuditStatus(offerInfo);
        } else {
            auditStatus = OfferStatusUtil.getOfferAuditStatus(dataEntity);
        }
        // Returns true when the stored audit status is neither TEMPORARY nor WAIT_RESUBMIT, which
        // is the opposite condition from OfferBillSubmitHelper.verifyAuditStatus.
        return auditStatus != OfferAuditStatus.TEMPORARY && auditStatus != OfferAuditStatus.WAIT_RESUBMIT;
    }

    /**
     * 判断是否选择了申请人
     * @param offerInfo
     * @return
     */
    public boolean verifyHasApply(DynamicObject offerInfo) {
        return Objects.nonNull(offerInfo.get("applicant"));
    }


    /**
     * 校验offer数据是否和模板字段有交集
     * 并返回模板字段中未填写的字段名称集合
     * @param offerInfo ：offer基础信息实体
     * @return ： 模板字段在offer中为空值的字段名的集合
     */
    public List<String> verifyTemplateAndOffer(DynamicObject offerInfo) {
        // 模板字段集合
        List<String> emptyFieldsInTemplate = new ArrayList<>(16);
        // Approval-info objects take the template text from their linked template record, and
        // other objects take it from their own templatecontent_tag field. If an approval object
        // has no template, the text stays empty.
        String templateContent = "";
        if(offerInfo.getDynamicObjectType().getName().equals("tso_somk_offerapproveinfo")) {
            // getTemplateId : offer_approve.template.id-模板ID
            DynamicObject template = offerInfo.getDynamicObject("template");
            if (!HRObjectUtils.isEmpty(template)) {
                DynamicObject offerTemplate = new OfferTemplateHelper().getOfferTemplate(template.getLong("id"));
                templateContent = offerTemplate.getString("content_tag");
            }
        } else {
            templateContent = offerInfo.getString("templatecontent_tag");
        }

        List<String> templateFields = OfferFieldsHelper.getTemplateFields(templateContent);
        // Template fields that the object does not have are skipped, so a template can name fields
        // that belong to other entities.
        templateFields.forEach(field -> {
            if(!OfferUtils.checkHasProperty(offerInfo, field)){
                return ;
            }
            if(checkNeedFullFieldInfo(offerInfo, field)){
                // 如果是岗位相关信息，对应关系需要根据枚举来读取
                if("peposition".equals(field)){
                    if(!Objects.isNull(offerInfo.get("postassignmode"))
                            && offerInfo.getString("postassignmode").equals("2")
                            && Objects.isNull(offerInfo.get("peposition"))
                    ){
                        emptyFieldsInTemplate.add(OfferFieldMultiLangConstants.post());
                    }
                    if(!Objects.isNull(offerInfo.get("postassignmode"))
                            && offerInfo.getString("postassignmode").equals("3")
                            && Objects.isNull(offerInfo.get("pestdposition"))
                    ){
                        emptyFieldsInTemplate.add(OfferFieldMultiLangConstants.standardPost());
                    }
                    if(!Objects.isNull(offerInfo.get("postassignmode"))
                            && offerInfo.getString("postassignmode").equals("1")
                            && Objects.isNull(offerInfo.get("pejob"))
                    ){
                        emptyFieldsInTemplate.add(OfferFieldMultiLangConstants.position());
                    }
                } else{
                    // 其他字段
                    String fieldName = offerInfo.getDynamicObjectType()
                            .getProperty(field)
                            .getDisplayName()
                            .getLocaleValue();
                    // Display names are added without duplicates, so a field the template names
                    // twice is reported once.
                    if(!emptyFieldsInTemplate.contains(fieldName)) {
                        emptyFieldsInTemplate.add(fieldName);
                    }
                }
            }
        });
        return emptyFieldsInTemplate;
    }

    /**
     * Decides whether a template field counts as blank. A zero monthly amount counts as blank, and
     * because the comparison uses compareTo, both 0 and 0.00 match. A zero period term also counts
     * as blank, as does an empty supervisor collection. Any other field is blank only when it is
     * null.
     */
    private boolean checkNeedFullFieldInfo(DynamicObject offerInfo, String field) {
        if("peposition".equals(field)){
            return Objects.isNull(offerInfo.get("peposition"));
        }
        if("pejob".equals(field)){
            return Objects.isNull(offerInfo.get("pejob"));
        }
        if("prpemonthly".equals(field)){
            return new BigDecimal(0).compareTo(offerInfo.getBigDecimal(field)) == 0;
        }
        if("pperiodterm".equals(field)){
            return offerInfo.getInt(field) == 0;
        }
        if("supervisor".equals(field)){
            return offerInfo.getDynamicObjectCollection("supervisor").size() == 0;
        }
        return Objects.isNull(offerInfo.get(field));
    }


    public void mokaInvokeSubmitOffer(DynamicObject offerApproveDy) {
        logger.info("OfferBaseSubmitHelper.mokaInvokeSubmitOffer:{}", new Date());
        // Runs the approve_submit operation on the approval-info entity in-process for this one
        // primary key, with no extra options.
        OperationServiceImpl opImpl = new OperationServiceImpl();
        opImpl.localInvokeOperation("approve_submit", "tso_somk_offerapproveinfo",
                new Object[]{offerApproveDy.getPkValue()}, null);
    }


    /**
     * 提交OFFER之前更新OFFER基础信息状态-无审批流程
     * @param offerBaseInfo : OFFER 基础信息实体
     */
    public void updateBeforeSubmitWithoutApprove(DynamicObject offerBaseInfo, DynamicObject letter) {
        // 更新OFFER状态为申请通过
        DynamicObject applyPass = BusinessDataServiceHelper.loadSingle(OfferStatus.APPLY_PASS.getCode(),
                "tsrbd_offerstatus");
        // The status is set as a loaded tsrbd_offerstatus record, whose primary key is the
        // APPLY_PASS code, and not as a plain code string.
        offerBaseInfo.set("status", applyPass);
        // A null letter leaves any existing offerletter unchanged.
        if (Objects.nonNull(letter)) {
            offerBaseInfo.set("offerletter", letter);
        }
        OfferUtils.updateModifyInfo(offerBaseInfo);
    }

    /**
     * 校验成功之后，更新Offer基础信息
     * @param offerBaseInfo
     * @param offerApproveDy
     */
    public void updateOfferBaseWithApprove(DynamicObject offerBaseInfo, DynamicObject offerApproveDy) {
        // 更新 OFFER 状态为 申请中
        DynamicObject applying = BusinessDataServiceHelper.loadSingle(OfferStatus.APPLYING.getCode(),
                "tsrbd_offerstatus");
        offerBaseInfo.set("status", applying);
        // 更新 OFFER 审批单编号 为生成的审批单的编码
        offerBaseInfo.set("offerauditno", offerApproveDy.getString("billno"));
        offerBaseInfo.set("billstatus", offerApproveDy.getString("billstatus"));
        OfferUtils.updateModifyInfo(offerBaseInfo);
    }


    /**
     * 根据 OFFER 基础信息 和内容填写按钮填写的申请内容，更新 OFFER 审批单
     * @param offerBaseInfo ：OFFER 基础信息实体
     * @param applyContent ：申请内容
     * @return
     */
    public DynamicObject updateOfferApprove(DynamicObject offerBaseInfo, String applyContent) {
        // The new bill is built from the offer by OfferBillServiceHelper, and the apply content
        // overwrites its applycontent only when content is given.
        DynamicObject offerApproveDy = OfferBillServiceHelper.getInstance().generateNewOfferBillDt(offerBaseInfo);
        if (Objects.nonNull(applyContent)) {
            offerApproveDy.set("applycontent", applyContent);
        }
        return offerApproveDy;
    }

    /**
     * 提交OFFER，同步OFFER状态变更到入职申请单-无审批流程
     * @param offerInfo ：OFFER基础信息实体
     */
    public void syncOfferStatusToAppFileForSubmitWithoutApprove(DynamicObject offerInfo) {
        // In the no-approval path, the application file is told that the letter is PRE_SEND; the
        // approval path below sends APPLYING instead.
        OfferChangeModel model = new OfferChangeModel();
        model.setAppFileId(offerInfo.getDynamicObject("appfile").getLong("id"));
        model.setOfferId(offerInfo.getLong("id"));
        model.setOfferStatus(OfferLetterStatus.PRE_SEND.getCode());

        // 发送变更消息
        OfferChangeProducer.sendOfferChangeBatch(Collections.singletonList(model));
    }

    /**
     * 提交OFFER，同步OFFER状态变更到入职申请单-有审批流程
     * @param offerInfo ：OFFER基础信息实体
     */
    public void syncOfferStatusToAppFileForSubmitWithApprove(DynamicObject offerInfo) {
        OfferChangeModel model = new OfferChangeModel();
        model.setAppFileId(offerInfo.getDynamicObject("appfile").getLong("id"));
        model.setOfferId(offerInfo.getLong("id"));
        model.setOfferStatus(OfferStatus.APPLYING.getCode());

        // 发送变更消息
        OfferChangeProducer.sendOfferChangeBatch(Collections.singletonList(model));
    }

    /**
     * 提交失败，回滚offer状态
     * @param offerInfo
     */
    public void rollbackWhenFail(DynamicObject offerInfo) {
        // Reverses updateBeforeSubmitWithoutApprove: the status goes back to the PRE_APPLY record
        // and any letter set there is cleared.
        HRBaseServiceHelper statusHelper = new HRBaseServiceHelper("tsrbd_offerstatus");
        DynamicObject preApply = statusHelper.queryOne(OfferStatus.PRE_APPLY.getCode());
        offerInfo.set("status", preApply);
        offerInfo.set("offerletter", null);
    }

    /**
     * Holder-class singleton: the instance is created on the first call.
     */
    public static OfferBaseSubmitHelper getInstance() {
        return Instance.INSTANCE;
    }
    private static class Instance{
        private static OfferBaseSubmitHelper INSTANCE = new OfferBaseSubmitHelper();
    }
    private OfferBaseSubmitHelper() {
    }
}
