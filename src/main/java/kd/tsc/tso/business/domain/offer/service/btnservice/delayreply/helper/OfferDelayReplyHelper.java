/*
 * Supplies the checks and queries behind the delay reply action. Each verify method reads one
 * status from an offer record through OfferStatusUtil, OfferUtils or the parameter config and
 * compares it with the allowed values. The get methods load offers and their letters by id.
 * OfferDelayReplyService calls the checks in a fixed order to decide eligibility, and uses the
 * loaders for the update. The helper holds no state, and one shared instance serves all callers.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferDelayReplyHelper {

    private static final Log LOG = LogFactory.getLog(OfferDelayReplyHelper.class);


    /**
     * Checks the delay-reply button permission on the offer base entity for the offer's business
     * unit. It expects busunit to be loaded on the record.
     */
    public boolean verifyPerm(DynamicObject offerInfo) {
        Long busUnitId = offerInfo.getDynamicObject("busunit").getLong("id");
        return OfferPermService.getInstance().verifyHasPerm("bar_delayedreply", "tso_somk_offerbase", busUnitId);
    }

    /**
     * 校验申请档案 状态
     *
     * @param offerInfo offerInfo
     * @return boolean
     */
    public boolean verifyAppFile(DynamicObject offerInfo) {
        // The in-process rule itself lives in OfferUtils.checkAppFileInProcess.
        DynamicObject appFile = offerInfo.getDynamicObject("appfile");
        return OfferUtils.checkAppFileInProcess(appFile);
    }


    /**
     * 校验状态
     *
     * @param offerInfo offerInfo
     * @return boolean
     */
    public boolean verifyStatus(DynamicObject offerInfo) {
        // 校验录用通知书发放状态是否为已发放
        // 校验录用通知书的反馈状态是否为待反馈或已超时
        // 校验录用通知书的数据状态
        return verifyLetterStatus(offerInfo) && verifyLetterReplyStatus(offerInfo) && verifyLetterDataStatus(offerInfo);
    }


    /**
     * 校验录用通知书的数据状态是否为生效
     *
     * @param offerInfo offerInfo
     * @return boolean
     */
    public boolean verifyLetterDataStatus(DynamicObject offerInfo) {
        // Any status other than INVALID or TAKE_EFFECT fails. That includes DEFAULT, which
        // delayReply gives to newly created letters.
        OfferLetterDataStatus letterDataStatus = OfferStatusUtil.getLetterDataStatusByOffer(offerInfo);
        // 数据状态为无效时, 取决于录用通知书可转生效配置
        if (letterDataStatus == OfferLetterDataStatus.INVALID) {
            return OfferParamConfigService.getInstance().getOfferLetterCanTurnValidConfig();
        }
        return letterDataStatus == OfferLetterDataStatus.TAKE_EFFECT;
    }

    /**
     * 校验录用通知书的应答反馈是否为待反馈或者已超时
     *
     * @param offerInfo offerInfo
     * @return boolean
     */
    public boolean verifyLetterReplyStatus(DynamicObject offerInfo) {
        // Only PRE_REPLY and ALR_OUTTIME pass. Any other value, including null, fails both
        // comparisons.
        OfferLetterReplyStatus letterReplyStatus = OfferStatusUtil.getLetterReplyStatusByOffer(offerInfo);
        return letterReplyStatus == OfferLetterReplyStatus.PRE_REPLY || letterReplyStatus == OfferLetterReplyStatus.ALR_OUTTIME;
    }

    /**
     * 校验录用通知书的应答反馈是否为已超时
     *
     * @param offerInfo offerInfo
     * @return boolean
     */
    public boolean verifyLetterReplyStatusEqualsAlrOutTime(DynamicObject offerInfo) {
        // canExecute uses this to decide whether the data-status check applies.
        OfferLetterReplyStatus letterReplyStatus = OfferStatusUtil.getLetterReplyStatusByOffer(offerInfo);
        return letterReplyStatus == OfferLetterReplyStatus.ALR_OUTTIME;
    }


    /**
     * 校验状态 -- 录用通知书发放状态为 已发放
     *
     * @param offerInfo offerInfo
     * @return boolean
     */
    public boolean verifyLetterStatus(DynamicObject offerInfo) {
        // Only ALR_SEND passes, so a letter already set to ALR_DISCARD fails.
        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(offerInfo);
        return letterStatus == OfferLetterStatus.ALR_SEND;
    }


    public List<DynamicObject> getOfferByIdListForDelayReply(List<Long> offerIdList) {
        // Only these fields are queried. The verify methods read appfile, busunit and offerletter
        // from them, so a check that reads another field needs that field added here.
        String selectProperties = OfferUtils.getSelectProperties(new String[]{
                "appfile",
                "busunit",
                "offerletter",
                // 招聘职位
                "recruposi",
                // 候选人姓名
                "candidatename",
                // 最后修改人
                "modifier",
                // 最后修改时间
                "modifytime",
                "letterauditstatus",
                "status",
                "number",
                "name",
                // 通知书单号
                "letterauditno"
        });
        QFilter qFilter = new QFilter("id", "in", offerIdList);
        // Arrays.asList returns a fixed-size list backed by the query array.
        return Arrays.asList(OfferServiceHelper.getInstance().query(selectProperties, qFilter.toArray()));
    }


    /**
     * 获取录用通知书信息
     *
     * @param offerList list
     * @return result
     */
    public List<DynamicObject> getOfferLetterByOfferForDelayReply(List<DynamicObject> offerList) {
        // 获取录用通知书 id, 查询录用通知书
        List<Long> offerLetterIdList = offerList.stream().map(offer -> offer.getDynamicObject("offerletter").getLong("id")).collect(Collectors.toList());
        // Letters are fetched by the ids the offers refer to, with the field set from
        // getLetterSelectProperties. delayReply then changes these results and passes them to
        // update.
        OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();
        QFilter qFilter = new QFilter("id", "in", offerLetterIdList);
        String selectProperties = letterServiceHelper.getLetterSelectProperties();
        return Arrays.asList(letterServiceHelper.query(selectProperties, qFilter.toArray()));
    }

    /**
     * 根据offerIdList获取offer
     *
     * @param offerIdList offerIdList
     * @return result
     */
    public List<DynamicObject> getOfferByOfferId(List<Long> offerIdList) {
        QFilter qFilter = new QFilter("id", "in", offerIdList);
        // Unlike getOfferByIdListForDelayReply, which queries selected fields, this loads whole
        // entity records, which delayReply changes and updates.
        return Arrays.asList(OfferServiceHelper.getInstance().loadDynamicObjectArray(qFilter.toArray()));
    }


    /**
     * 校验反馈时间 -- 将录用通知书的最后反馈日期与当前用户日期加配置天数比较
     *
     * @param offerInfo offerInfo
     * @return result
     */
    public boolean verifyLatestApplyDate(DynamicObject offerInfo) {
        // An empty offer, a missing letter and a missing last reply time all return false, which
        // the service treats as passing.
        if (HRObjectUtils.isEmpty(offerInfo)) {
            return false;
        }
        DynamicObject letterDt = offerInfo.getDynamicObject("offerletter");
        // 可能候选人没有录用通知书
        if (HRObjectUtils.isEmpty(letterDt)) {
            return false;
        }
        Date lastReplyDate = letterDt.getDate("lastreplytime");
        if (lastReplyDate == null) {
            return false;
        }
        // The limit is the user's current date plus the configured number of days. For example,
        // with today as the 10th in the user's time and a setting of 3, the limit is the 13th. The
        // letter's reply time is converted to the user's date before the comparison, so both sides
        // are in user time.
        Date newLastReplyDate = HRDateTimeUtils.addDay(HRDateTimeUtils.curUserDateBos(TSCRequestContext.getUserId()), OfferParamConfigService.getInstance().getLastReplyTimeConfig());
        lastReplyDate = DateUtils.convertDate2UserDate(lastReplyDate);
        if (DateUtils.compareDate(lastReplyDate, newLastReplyDate)) {
            return true;
        }
        return false;
    }


    /**
     * Same holder idiom as the service. The instance is created on first call and shared by all
     * callers.
     */
    public static OfferDelayReplyHelper getInstance() {
        return Instance.INSTANCE;
    }


    private static class Instance {
        private static OfferDelayReplyHelper INSTANCE = new OfferDelayReplyHelper();
    }

    private OfferDelayReplyHelper() {
    }

}
