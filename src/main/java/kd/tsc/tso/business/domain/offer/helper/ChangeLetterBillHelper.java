/*
 * Handles change bills (tso_changeletterbill) that carry a new validity date for an offer letter.
 * getWaitResubmitBill finds the bills of offers waiting to resubmit, and updateBillInfo abandons
 * them by marking each bill and its application and then running the abandon operation.
 * saveChangeLetterBill and submitChangeLetterBill work in two stages. They first save the form
 * view, then write operation records and copy the new validity time and reason onto the linked
 * offer letter inside one transaction. Instances are reached through the lazily built getInstance
 * singleton.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * 变更offer审批单Helper
 */
public class ChangeLetterBillHelper extends HRBaseServiceHelper {

    /**
     * Shared singletons, captured once per instance; the letter helper reads and writes the offer
     * letter whose validity is being changed.
     */
    private final OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();
    private final OfferGenOpRecordService genOpRecordService = OfferGenOpRecordService.getInstance();

    public ChangeLetterBillHelper(String entityName) {
        super(entityName);
    }

    public static ChangeLetterBillHelper getInstance() {
        return ChangeLetterBillHelper.Instance.LETTER_INSTANCE;
    }

    /**
     * @Params [offerInfoList]
     * @Return kd.bos.dataentity.entity.DynamicObject[]
     * @Description: 获取待重新提交的变更单数据
     */
    public DynamicObject[] getWaitResubmitBill(List<DynamicObject> offerInfoList) {
        // Keeps only offers whose letterauditstatus code maps to WAIT_RESUBMIT; for example, of
        // three offers with one waiting to resubmit, only that offer's letterauditno goes into the
        // billno filter below.
        List<DynamicObject> offerWithBillList = offerInfoList.stream().filter(
                offer -> OfferAuditStatus.getStatusByCode(offer.getString("letterauditstatus")) == OfferAuditStatus.WAIT_RESUBMIT
        ).collect(Collectors.toList());
        if (offerWithBillList.isEmpty()) {
            // Callers get null, not an empty array, when no offer is waiting to resubmit, so they
            // must check before passing the result to updateBillInfo.
            return null;
        }
        List<String> letterAuditNos = offerWithBillList.stream().map(
                offerObj -> offerObj.getString("letterauditno")).collect(Collectors.toList());
        QFilter filter = new QFilter("billno", "in", letterAuditNos);
        // changelettervalid, modifytime and modifier are loaded because updateBillInfo edits the
        // application reference and the modify info of these same rows.
        String selectProperties = OfferUtils.getSelectProperties("billstatus",
                "changelettervalid", "modifytime", "modifier", "billno");
        return query(selectProperties, filter.toArray());
    }

    /**
     * @Params [letterChangeBills]
     * @Return void
     * @Description: 废弃相应的变更单、变更申请以及工作流
     */
    public void updateBillInfo(DynamicObject[] letterChangeBills) {
        List<DynamicObject> chgLtrValidObjs = Lists.newLinkedList();
        // Each bill must carry its changelettervalid reference; the application is set to E in the
        // same pass that sets the bill to ALR_ABANDON.
        Arrays.stream(letterChangeBills).forEach(changeBill -> {
            changeBill.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
            OfferUtils.updateModifyInfo(changeBill);
            DynamicObject chgLtrVlidObj = changeBill.getDynamicObject("changelettervalid");
            chgLtrVlidObj.set("lettervalidstatus", "E");
            chgLtrValidObjs.add(chgLtrVlidObj);
        });
        // Bills and their applications are both written before the abandon operation runs on the
        // same bills.
        OfferBillServiceHelper.getInstance().update(letterChangeBills);
        ChangeLetterValidHelper.getInstance().update(chgLtrValidObjs.toArray(new DynamicObject[0]));
        cancelWorkFlow(letterChangeBills);
    }


    /**
     * @Params [letterChangeBills]
     * @Return OperationResult
     * @Description: 废弃工作流
     */
    public OperationResult cancelWorkFlow(DynamicObject[] letterChangeBills) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        // Ids are gathered as boxed Longs in array order and passed to the abandon operation with
        // default options.
        Object[] ids = Arrays.stream(letterChangeBills).map(bill -> bill.getLong("id")).toArray();
        return opImpl.localInvokeOperation("abandon", "tso_changeletterbill", ids,
                OperateOption.create());
    }

    public OperationResult saveChangeLetterBill(IFormView ltrChgView, DynamicObject dbBill) {
        OperationResult ltrOptResult = new OperationResult();
        ltrOptResult = ltrChgView.invokeOperation("save");
        // A failed view save is returned as is, with no operation record and no letter update.
        if (!ltrOptResult.isSuccess()) {
            return ltrOptResult;
        }
        // The view save above runs before this block opens, so it is outside this transaction; any
        // exception inside marks the block for rollback and is rethrown as a KDBizException with a
        // fixed message.
        try (TXHandle tx = TX.required();) {
            try {
                // 保存操作日志
                genOpRecordService.genEditOfferLetterBillOpRecord(dbBill);
                // The saved view's data entity supplies newvalidtime and changereason, which are
                // copied onto the letter's validtime and changevaliddesc.
                DynamicObject changeValidObj = ltrChgView.getModel().getDataEntity(true);
                // 更新有效期字段
                long letterObjId = dbBill.getLong("offerletter.id");
                DynamicObject letterObj = letterServiceHelper.queryOne(letterObjId);
                letterObj.set("validtime", changeValidObj.get("newvalidtime"));
                letterObj.set("changevaliddesc", changeValidObj.get("changereason"));
                letterServiceHelper.updateOne(letterObj);
            } catch (Exception e) {
                tx.markRollback();
                throw new KDBizException("save offer letter change fail");
            }
        }
        return ltrOptResult;

    }

    public OperationResult submitChangeLetterBill(IFormView ltrChgView, DynamicObject dbBill, boolean editStatus, boolean isFlow) {
        OperationResult ltrOptResult = new OperationResult();
        DynamicObject changeValidObj;
        // In edit mode the values come from the view, and the view is saved first; otherwise they
        // come from the bill's stored changelettervalid and nothing is saved.
        if (editStatus) {
            changeValidObj = ltrChgView.getModel().getDataEntity(true);
            ltrOptResult = ltrChgView.invokeOperation("save");
            if (!ltrOptResult.isSuccess()) {
                return ltrOptResult;
            }
        } else {
            changeValidObj = dbBill.getDynamicObject("changelettervalid");
        }
        try (TXHandle tx = TX.required();) {
            try {
                // Set explicitly because in the non-edit path ltrOptResult is a fresh result that
                // no operation has filled in.
                ltrOptResult.setSuccess(true);
                // With isFlow the bill is submitted to workflow inside the transaction; a failed
                // submit marks rollback and returns that failure before any record or letter
                // update.
                if (isFlow) {
                    // 提交工作流
                    OperationServiceImpl opImpl = new OperationServiceImpl();
                    OperationResult submitResult = opImpl.localInvokeOperation("submit", new DynamicObject[]{dbBill}, null);
                    if (!submitResult.isSuccess()) {
                        tx.markRollback();
                        return submitResult;
                    }
                }
                // 保存操作日志
                if (editStatus) {
                    genOpRecordService.genEditOfferLetterBillOpRecord(dbBill);
                }
                genOpRecordService.genSubmitOfferLetterBillOpRecord(dbBill, "提交");
                // 更新有效期字段
                long letterObjId = dbBill.getLong("offerletter.id");
                DynamicObject letterObj = letterServiceHelper.queryOne(letterObjId);
                letterObj.set("validtime", changeValidObj.get("newvalidtime"));
                letterObj.set("changevaliddesc", changeValidObj.get("changereason"));
                letterServiceHelper.updateOne(letterObj);
            } catch (Exception e) {
                tx.markRollback();
                throw new KDBizException("submit offer letter change fail");
            }
        }
        return ltrOptResult;
    }

    /**
     * The holder class is initialised on the first getInstance call, so JVM class initialisation
     * builds the singleton lazily and once.
     */
    private static class Instance {
        private static final ChangeLetterBillHelper LETTER_INSTANCE = new ChangeLetterBillHelper("tso_changeletterbill");
    }

    /**
     * @Param [auditNo]
     * @Return kd.bos.dataentity.entity.DynamicObject
     * @Description: 根据审批单编号查询审批单
     **/
    public DynamicObject queryOneByAuditNo(String auditNo) {
        // Exact match on billno, the same value offers keep in letterauditno.
        QFilter qFilter = new QFilter("billno", "=", auditNo);
        return loadDynamicObject(qFilter);
    }
}
