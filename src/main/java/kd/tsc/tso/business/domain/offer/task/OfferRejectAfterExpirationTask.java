/*
 * When the "outvalidtime" parameter is on, in-effect, undeleted letters whose validity time fell
 * on yesterday are set to the invalid data status. execute loads candidates with only their
 * validtime, keeps those inside yesterday's bounds in memory, then runs one guarded SQL update on
 * T_TSO_OFFERLETTER and clears the cached letter entities. There is no messaging step and no
 * transaction around the update.
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.base.Joiner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 已拒绝且超过offer有效期失效任务(有效性)
 **/

public class OfferRejectAfterExpirationTask extends AbstractTask {
    
    private static final Log log = LogFactory.getLog(OfferRejectAfterExpirationTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();
    
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("已拒绝且超过offer有效期失效任务");
        // The parameter is logged before the check, so a run that does nothing still records why.
        boolean isInvalid = offerParamConfigService.getInvalidConfig("outvalidtime");
        log.info("【OfferRejectAfterExpirationTask】\"execute\" isInvalid : {} ",  isInvalid);
        if (!isInvalid) {
            return;
        }
        // The upper bound is yesterday 23:59:59 with the current millisecond value kept; the lower
        // bound is exactly yesterday 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long timeInMillis = calendar.getTimeInMillis();
        Calendar lowerBound = Calendar.getInstance();
        lowerBound.add(Calendar.DATE, -1);
        lowerBound.set(Calendar.HOUR_OF_DAY, 0);
        lowerBound.set(Calendar.MINUTE, 0);
        lowerBound.set(Calendar.SECOND, 0);
        lowerBound.set(Calendar.MILLISECOND, 0);
        long lowerBoundMillis = lowerBound.getTimeInMillis();
        // Only the data status and the deletion flag are checked, so letters in any send or reply
        // state qualify.
        QFilter filter =
                new QFilter("datastatus", "=", OfferLetterDataStatus.TAKE_EFFECT.getCode())
                        .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        DynamicObject[] dynamicObjects = letterHelper.query("validtime", filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        List<DynamicObject> lists = new ArrayList<>(16);
        // Both bounds are inclusive. On a run on day D, a validtime of D-1 00:00 or D-1 17:30 is
        // kept, while D-2 23:00, today and null dates are dropped, so if the task misses a day,
        // that day's expired letters stay in effect.
        for (DynamicObject dy : dynamicObjects) {
            if (null != dy.getDate("validtime")
                    && dy.getDate("validtime").getTime() <= timeInMillis
                    && dy.getDate("validtime").getTime() >= lowerBoundMillis) {
                lists.add(dy);
            }
        }
        if (CollectionUtils.isEmpty(lists)) {
            return;
        }
        
        List<Long> letterIds = lists.stream().map(letter -> letter.getLong("id")).collect(Collectors.toList());
        // The ids are written into the SQL text with nulls skipped, and the WHERE guard rechecks
        // in effect and undeleted, so a letter changed since the query keeps its state.
        String updateLetterSql = "UPDATE T_TSO_OFFERLETTER SET FDATASTATUSID = ?, FMODIFYTIME = ? where FID IN ("
                + Joiner.on(",").skipNulls().join(letterIds) + ")  AND FDATASTATUSID = ? AND FISDELETE = ?";
        Object[] values = new Object[]{OfferLetterDataStatus.INVALID.getCode(),
                Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()),
                OfferLetterDataStatus.TAKE_EFFECT.getCode(), DeleteEnum.NO_DELETE.getCode()};
        log.info("【OfferRejectAfterExpirationTask】\"execute\" updateLetterSql : {} ", updateLetterSql);
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateLetterSql, values);
        // The direct SQL bypasses the entity cache, so the cached letters are removed to make the
        // new data status visible to later reads.
        DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
        //清除offerletter缓存
        manager.removeByDt();
    }
}
