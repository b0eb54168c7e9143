/*
 * Supplies the separate steps of abandoning offers. It checks permission and eligibility, loads
 * the offers and their letters, marks offers, approval bills and letters as abandoned and saves
 * them, then tells the induction side by message about offers whose letter was already sent.
 * `getOfferByIdList` loads exactly the fields that the later checks and updates read.
 * `getWaitResubmitBill` picks offers by the same audit status that `updateOfferInfo` moves from
 * WAIT_RESUBMIT to ALR_ABANDON, so the bills should be fetched before the offers are updated. The
 * class is a singleton whose only field is its logger.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.abandon.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.mq.model.induction.AbandonInductionInfo;
import kd.tsc.tso.business.domain.mq.model.induction.InductionModel;
import kd.tsc.tso.business.domain.mq.producer.InductionProducer;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferAbandonHelper {

    /**
     * Used only by `cancelWorkFlow` to record the result of the workflow abandon operation.
     */
    private Log logger = LogFactory.getLog(OfferAbandonHelper.class);

    /**
     * 校验用户权限
     *
     * @param offerInfo offer信息
     * @return true-有权限 false-无权限
     */
    public boolean verifyPerm(DynamicObject offerInfo) {
        // Permission is scoped to the offer's own business unit, so `busunit` must be loaded and
        // set on the offer.
        DynamicObject busUnit = offerInfo.getDynamicObject("busunit");
        return OfferPermService.getInstance().verifyHasPerm("bar_abandon",
                "tso_somk_offerbase", Long.valueOf(busUnit.getLong("id")));
    }

    /**
     * <p>tso_offerinfo.status = PRE_APPLY & tso_offerinfo.billstatus = WAIT_RESUBMIT</p>
     *
     * @param offerInfo offer信息
     * @return true-符合条件
     */
    public boolean verifyOfferStatus(DynamicObject offerInfo) {
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerInfo);
        return offerStatus == OfferStatus.PRE_APPLY && auditStatus == OfferAuditStatus.WAIT_RESUBMIT;
    }

    /**
     * <p>inductioninfo.inductionstatus 为空 & status = APPLY_PASS</p>
     *
     * @param offerInfo offer信息
     * @return true-符合条件
     */
    public boolean verifyInductionStatus(DynamicObject offerInfo) {
        // An id of 0 means no application file is linked, so the method answers false without
        // querying.
        long appfileId = offerInfo.getLong("appfile.id");
        if (appfileId == 0) {
            return false;
        }
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        // The record is read from the `tsrsc_appfile_viewmabr` view. If no record is found, the
        // offer is treated as not eligible.
        DynamicObject appfileDy = serviceHelper.queryOne(Long.valueOf(appfileId));
        if (HRObjectUtils.isEmpty(appfileDy)) {
            return false;
        }
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        // Both conditions must hold: induction has not started (no status recorded) and the offer
        // is APPLY_PASS.
        return HRStringUtils.isEmpty(inductionStatus) && offerStatus == OfferStatus.APPLY_PASS;
    }

    /**
     * <p>tso_offerinfo.letterauditno 为空, 或 tso_offerinfo.letterauditstatus 不为 A、B、D</p>
     *
     * @param offerInfo   offer信息
     * @return true-符合条件
     */
    public boolean verifyOfferLetterChangeStatus(DynamicObject offerInfo) {
        String chgLetterValidTimeAuditStatus = offerInfo.getString("letterauditstatus");
        // An empty `letterauditno` means no letter change approval exists, so nothing can block
        // the abandon.
        if (HRStringUtils.isEmpty(offerInfo.getString("letterauditno"))) {
            return true;
        }
        // The offer is rejected while a letter change is submitted, under audit or temporary. Any
        // other status passes, for example WAIT_RESUBMIT.
        return !HRStringUtils.equals(chgLetterValidTimeAuditStatus, OfferAuditStatus.ALR_SUBMIT.getCode()) &&
                !HRStringUtils.equals(chgLetterValidTimeAuditStatus, OfferAuditStatus.AUDITING.getCode()) && !HRStringUtils.equals(chgLetterValidTimeAuditStatus, OfferAuditStatus.TEMPORARY.getCode());
    }

    public List<DynamicObject> getOfferByIdList(List<Long> offerIdList) {
        // The loaded array is copied into a mutable `ArrayList`, which callers may modify, sized
        // to the number of requested ids.
        List<DynamicObject> offerInfoList = new ArrayList<>(offerIdList.size());

        // 只加载废弃所需的字段
        String selectProperties = OfferUtils.getSelectProperties(new String[]{
                "number",
                "status",
                "offerauditno",
                "offerletter",
                "busunit",
                "modifier",
                "modifytime",
                "appfile",
                "recrutyp",
                "billstatus",
                "offerabandonreason",
                "inductionstatus",
                "salarytype",
                "offerabandondesc",
                "offerabandontime",
                "recruposi",
                "candidatename",
                "pindexes",
                "letterauditno",
                "letterauditstatus"
        });
        DynamicObject[] offerInfos = OfferServiceHelper.getInstance().queryOfferByIdList(offerIdList, selectProperties);
        offerInfoList.addAll(Arrays.asList(offerInfos));
        return offerInfoList;
    }

    public List<DynamicObject> getLetterByOfferIdListForAbandon(List<Long> offerIdList) {
        OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();
        // Matches every letter whose `offer` is in the list. `Arrays.asList` returns a fixed-size
        // list, so callers cannot add to it or remove from it.
        QFilter qFilter = new QFilter("offer", "in", offerIdList);
        String selectProperties = letterServiceHelper.getLetterSelectProperties();
        return Arrays.asList(letterServiceHelper.query(selectProperties, qFilter.toArray()));
    }

    public void updateOfferInfo(List<DynamicObject> offerInfoList, Object abandonReason, Object abandonReasonDesc) {
        // One timestamp serves as both abandon time and modify time for every offer in the batch,
        // so they all match.
        Date nowDateTime = DateUtils.nowDateTime();
        offerInfoList.forEach(offerInfo -> {
            // The primary index uses the ABANDON strategy and is computed before any field below
            // changes, so it is built from the values as loaded.
            offerInfo.set("pindexes",
                    OfferUniqueKeyUtils.getPrimaryIndex(offerInfo, OfferUniqueKeyUtils.Strategy.ABANDON));
            offerInfo.set("offerabandonreason", abandonReason);
            offerInfo.set("offerabandondesc", abandonReasonDesc);
            offerInfo.set("offerabandontime", nowDateTime);
            offerInfo.set("status", OfferStatus.ALR_DISCARD.getCode());
            offerInfo.set("modifier", TSCRequestContext.getUserId());
            // Only an approval that is waiting for resubmission has its bill status turned to
            // abandoned; other audit states are left unchanged.
            OfferAuditStatus offerAuditStatus = OfferStatusUtil.getOfferAuditStatus(offerInfo);
            if (offerAuditStatus == OfferAuditStatus.WAIT_RESUBMIT) {
                offerInfo.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
            }
            OfferAuditStatus chgLtrAuditStatus = OfferAuditStatus.getStatusByCode(offerInfo.getString("letterauditstatus"));
            // The letter change approval follows the same rule: only WAIT_RESUBMIT becomes
            // ALR_ABANDON.
            if (chgLtrAuditStatus == OfferAuditStatus.WAIT_RESUBMIT) {
                offerInfo.set("letterauditstatus", OfferAuditStatus.ALR_ABANDON.getCode());
            }
            offerInfo.set("modifytime", nowDateTime);
        });
        // All offers are saved together in one update call.
        OfferServiceHelper.getInstance().update(offerInfoList.toArray(new DynamicObject[0]));
    }

    public void updateBillInfo(DynamicObject[] offerBillArr) {
        // Each bill is marked abandoned and saved first, and only then is the workflow "abandon"
        // operation run on `tso_offerapproveinfo` for the same ids.
        Arrays.stream(offerBillArr).forEach(offerBill -> {
            offerBill.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
            OfferUtils.updateModifyInfo(offerBill);
        });
        OfferBillServiceHelper.getInstance().update(offerBillArr);
        cancelWorkFlow(offerBillArr);
    }

    public boolean updateLetterInfo(List<DynamicObject> offerLetterList, Object abandonReason, Object abandonReasonDesc) {
        // A null or empty list returns false without touching storage.
        if (offerLetterList == null || offerLetterList.isEmpty()) {
            return false;
        }
        Date nowDateTime = DateUtils.nowDateTime();
        // The two status records are loaded from cache once, before the loop, and shared by every
        // letter.
        DynamicObject alrDiscard = BusinessDataServiceHelper.loadSingleFromCache(OfferLetterStatus.ALR_DISCARD.getCode(), "tsrbd_offerstatus");
        DynamicObject inValid = BusinessDataServiceHelper.loadSingleFromCache(OfferLetterDataStatus.INVALID.getCode(), "tsrbd_offerstatus");
        offerLetterList.forEach(letter -> {
            OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatus(letter);
            // Letters still waiting to be generated or sent get no data status. Letters in any
            // other state get the INVALID data status.
            if (letterStatus == OfferLetterStatus.PRE_SEND || letterStatus == OfferLetterStatus.PRE_GENERATE) {
                // 待发送、待生成的清空数据状态
                letter.set("datastatus", null);
            } else {
                // 其余状态的数据状态置为无效
                letter.set("datastatus", inValid);
            }
            letter.set("letterstatus", alrDiscard);
            letter.set("abandonreason", abandonReason);
            letter.set("abandondesc", abandonReasonDesc);
            // This records that the most recent reason on the letter is the abandon description.
            letter.set("lastreasonsign", "abandondesc");
            letter.set("abandontime", nowDateTime);
            Date validTime = letter.getDate("validtime");
            // A validity that ends in the future is cut back to now, so the letter stops being
            // valid at once. A past or missing validity is left as it is.
            if (validTime != null && validTime.after(nowDateTime)) {
                letter.set("validtime", nowDateTime);
            }
            OfferUtils.updateModifyInfo(letter);
        });
        Object[] update = OfferLetterServiceHelper.getInstance().update(offerLetterList.toArray(new DynamicObject[0]));
        // Returns true when the update reports at least one saved letter.
        return update.length > 0;
    }

    public DynamicObject[] getWaitResubmitBill(List<DynamicObject> offerInfoList) {
        // Only offers whose audit status is WAIT_RESUBMIT still have an open approval bill to
        // abandon.
        List<DynamicObject> offerWithBillList = offerInfoList.stream()
                .filter(offer -> OfferStatusUtil.getOfferAuditStatus(offer) == OfferAuditStatus.WAIT_RESUBMIT)
                .collect(Collectors.toList());
        if (offerWithBillList.isEmpty()) {
            // Returns null rather than an empty array, so callers must check for null before
            // passing the result to `updateBillInfo`; otherwise `Arrays.stream` throws.
            return null;
        }
        return OfferBillServiceHelper.getInstance().queryByOfferIdList(OfferUtils.getOfferIdListByDts(offerWithBillList));
    }

    public void cancelWorkFlow(DynamicObject[] offerBillArr) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        Object[] ids = Arrays.stream(offerBillArr).map(bill -> bill.getLong("id")).toArray();
        // The result is only logged, not returned, so callers of `updateBillInfo` do not see
        // workflow failures.
        OperationResult abandon = opImpl.localInvokeOperation("abandon", "tso_offerapproveinfo", ids, OperateOption.create());
        logger.info("【OfferAbandonService】abandon flower result \"{}\"", abandon);
    }

    public void sendAbandonMessageToInduction(List<DynamicObject> offerInfoList) {
        // Only offers whose letter has reached ALR_SEND are reported to the induction side.
        List<Long> offerIdList = offerInfoList.stream()
                .filter(offer -> {
                    OfferLetterStatus letterStatusByOffer = OfferStatusUtil.getLetterStatusByOffer(offer);
                    return letterStatusByOffer == OfferLetterStatus.ALR_SEND;
                })
                .map(offer -> offer.getLong("id"))
                .collect(Collectors.toList());
        // If no letter was sent, no message is produced.
        if (offerIdList.isEmpty()) {
            return;
        }
        // All qualifying offer ids travel in one ABANDON_INDUCTION message, sent as a
        // single-element list.
        InductionModel model = new InductionModel();
        model.setMessageType(InductionModel.MessageType.ABANDON_INDUCTION.getCode());
        AbandonInductionInfo abandonInductionInfo = new AbandonInductionInfo();
        abandonInductionInfo.setOfferIdList(offerIdList);
        model.setAbandonInductionInfo(abandonInductionInfo);
        InductionProducer.sendAbandonInductionMessage(Collections.singletonList(model));
    }

    /**
     * Lazy holder singleton, as in `OfferBillAbandonService`: the helper is created on first call,
     * and this is thread-safe through class initialisation.
     */
    public static OfferAbandonHelper getInstance() {
        return Instance.HELPER;
    }

    private static class Instance {
        private static final OfferAbandonHelper HELPER = new OfferAbandonHelper();
    }

    private OfferAbandonHelper() {
    }
}
