/*
 * When the "outvalidtime" parameter is on, sent letters that are still in effect become invalid
 * once their validity time has passed, and a change message is published for each. execute loads
 * candidate letters with their valid and latest-reply times, filters them against day boundaries
 * in memory, and sets the data status with one guarded SQL update on T_TSO_OFFERLETTER. The
 * update, the cache clearing and the messaging run inside one transaction opened with TX.required.
 * Any exception is logged and the transaction is marked for rollback rather than rethrown.
 * asyncMessage re-reads the now-invalid letters and sends OfferChangeModel messages carrying the
 * reply-overdue code.
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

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
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 超过offer有效期未回复的任务(回复结果、有效性)
 **/

public class OfferNoReplyAfterExpirationTask extends AbstractTask {
    
    private static final Log log = LogFactory.getLog(OfferNoReplyAfterExpirationTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();
    private static final String[] PROPERTIES = {"offer", "appfile", "letterstatus"};
    
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("超过offer有效期未回复任务");
        // If the parameter is off, the task returns before running any query.
        boolean isInvalid = offerParamConfigService.getInvalidConfig("outvalidtime");
        if (!isInvalid) {
            return;
        }
        // The validtime upper bound is yesterday 23:59:59 with the current millisecond value kept;
        // the lastreplytime lower bound is exactly the last millisecond of the day before
        // yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long timeInMillis = calendar.getTimeInMillis();
        Calendar lowerBound = Calendar.getInstance();
        lowerBound.add(Calendar.DATE, -2);
        lowerBound.set(Calendar.HOUR_OF_DAY, 23);
        lowerBound.set(Calendar.MINUTE, 59);
        lowerBound.set(Calendar.SECOND, 59);
        lowerBound.set(Calendar.MILLISECOND, 999);
        long lowerBoundMillis = lowerBound.getTimeInMillis();
        // There is no reply-status condition here, so letters in any reply state qualify.
        QFilter filter =
                new QFilter("letterstatus", "=", OfferLetterStatus.ALR_SEND.getCode())
                        .and(new QFilter("datastatus", "=", OfferLetterDataStatus.TAKE_EFFECT.getCode()))
                        .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        DynamicObject[] dynamicObjects =
                letterHelper.query("validtime,lastreplytime", filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        
        List<DynamicObject> lists = new ArrayList<>(16);
        // Both dates must be present. On a run on day D, a validtime of D-3 with a lastreplytime
        // of D-1 10:00 is kept, and a validtime of today is dropped. A lastreplytime of D-2 or
        // earlier is dropped however old validtime is, while a lastreplytime later than yesterday
        // has no upper bound and is kept.
        for (DynamicObject dy : dynamicObjects) {
            if (null != dy.getDate("validtime") && null != dy.getDate("lastreplytime")
                    && dy.getDate("validtime").getTime() <= timeInMillis
                    && dy.getDate("lastreplytime").getTime() > lowerBoundMillis) {
                lists.add(dy);
            }
        }
        if (CollectionUtils.isEmpty(lists)) {
            return;
        }
        
        List<Long> letterIds = lists.stream().map(letter -> letter.getLong("id")).collect(Collectors.toList());
        // The ids are concatenated into the SQL with nulls skipped, and the WHERE placeholders
        // recheck sent, in effect and undeleted, so rows changed since the query are not touched.
        String updateLetterSql = "UPDATE T_TSO_OFFERLETTER SET FDATASTATUSID = ?, FMODIFYTIME = ? where FID IN ("
                + Joiner.on(",").skipNulls().join(letterIds)
                + ") AND FSTATUSID = ? AND FDATASTATUSID = ? AND FISDELETE = ?";
        // The two SET values come first, then the three WHERE values, matching the placeholder
        // order.
        Object[] values = new Object[]{OfferLetterDataStatus.INVALID.getCode(),
                Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()),
                OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                DeleteEnum.NO_DELETE.getCode()};
        // An exception from the update, the cache clearing or the messaging is caught inside, so
        // the task reports no failure; markRollback asks the transaction from TX.required to roll
        // back the update.
        try (TXHandle tx = TX.required()) {
            try {
                HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateLetterSql, values);
                DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
                //清除offerletter缓存
                manager.removeByDt();
                asyncMessage(letterIds);
            } catch (Exception e) {
                log.error("【OfferNotSentAfterExpirationTask】execute error :", e);
                tx.markRollback();
            }
        }
    }
    
    private void asyncMessage(List<Long> letterIds) {
        // Filtering on INVALID limits messages to letters that now have the invalid data status.
        QFilter filter =
                new QFilter("datastatus", "=", OfferLetterDataStatus.INVALID.getCode())
                        .and(new QFilter("id", "in", letterIds));
        String selectProperties = Joiner.on(',').join(PROPERTIES);
        DynamicObject[] dynamicObjects = letterHelper.query(selectProperties, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        // 下发消息
        List<OfferChangeModel> modelList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        // The status sent is the reply-overdue reply code, even though this task changes only the
        // data status.
        for (DynamicObject dynamicObject : dynamicObjects) {
            long appfileId = dynamicObject.getDynamicObject("appfile").getLong("id");
            long offerId = dynamicObject.getLong("offer.id");
            OfferChangeModel offerChangeModel = new OfferChangeModel(appfileId,
                    OfferLetterReplyStatus.ALR_OUTTIME.getCode(), offerId);
            modelList.add(offerChangeModel);
        }
        OfferChangeProducer.sendOfferChangeBatch(modelList);
    }
}
