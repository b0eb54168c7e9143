/*
 * Computes the earliest date the delay-send page may offer. A deprecated method also reads a
 * minimum and maximum date pair from an offer's letter. Instances come from a lazily created
 * holder-class singleton, since the constructor is private.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * offer 延迟发放页面取值逻辑
 * 该类为单例模式
 *
 */
public class OfferDelaySendPageService {

    /**
     * 校验页面有效期取值的最小范围
     */
    public Date getMinDateForDelaySend(Date lastSendTime) {
        // Takes the later of now and lastSendTime, counting null as now, and adds one day with the
        // time of day kept. For example, a last send three days ago gives tomorrow at the current
        // time. A last send tomorrow at 10:00 gives the day after at 10:00.
        Date nowDateTime = HRDateTimeUtils.getNowDateTime();
        if (Objects.isNull(lastSendTime))
            lastSendTime = nowDateTime;
        if (nowDateTime.after(lastSendTime))
            lastSendTime = nowDateTime;
        return DateUtils.addDays(lastSendTime, 1);
    }

    /**
     * @Description: 获取延迟发放时最小可选延迟日期和最大可选延迟日期
     */
    @Deprecated
    public Pair<Date, Date> getDateRangeForDelaySend(Long offerId) {
        // Loads only the offerletter property of the offer. The current time is used when the last
        // send time or the valid time is missing.
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOfferInfoById("offerletter",offerId);
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");
        //上次发放时间和有效日期
        Date lastSendTime = Optional.ofNullable(letter.getDate("lastsendtime")).orElseGet(kd.tsc.tsrbd.common.utils.DateUtils::nowDateTime);
        Date validTime = Optional.ofNullable(letter.getDate("validtime")).orElseGet(kd.tsc.tsrbd.common.utils.DateUtils::nowDateTime);
        Date nowDateTime = kd.tsc.tsrbd.common.utils.DateUtils.nowDateTime();
        // The minimum is one day after the last send when that moment is after now. Otherwise it
        // is now itself, with no day added, and validTime is returned unchanged as the maximum.
        Date minDate = DateUtils.addDays(lastSendTime, 1).after(nowDateTime) ?
                DateUtils.addDays(lastSendTime, 1) : nowDateTime;
        return Pair.of(minDate, validTime);
    }

    public static OfferDelaySendPageService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static OfferDelaySendPageService INSTANCE = new OfferDelaySendPageService();
    }

    private OfferDelaySendPageService() {

    }
}
