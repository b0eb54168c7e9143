/*
 * Letters still waiting to be sent get the not-sent-in-time letter status once their latest send
 * time falls on or before the end of yesterday, and one change message is published per affected
 * letter. execute queries pending, undeleted letters, filters them by lastsendtime in memory, and
 * changes them with a single guarded SQL update on T_TSO_OFFERLETTER. The cached letter entities
 * are then cleared, and asyncMessage re-reads the updated rows to build OfferChangeModel messages.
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
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 超过最晚发送时间未发送的任务
 **/

public class OfferLatestSendDateExceededTask extends AbstractTask {
    
    private static final Log log = LogFactory.getLog(OfferLatestSendDateExceededTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    /**
     * These are the fields asyncMessage re-reads; appfile and offer supply the ids in each
     * message.
     */
    private static final String[] PROPERTIES = {"offer", "appfile", "letterstatus"};
    
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("超过最晚发送日期未发送任务");
        // These conditions are repeated as the update's WHERE guard, so a letter sent or deleted
        // in the meantime keeps its status.
        QFilter filter =
                new QFilter("letterstatus", "=", OfferLetterStatus.PRE_SEND.getCode())
                        .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        DynamicObject[] dynamicObjects = letterHelper.query("lastsendtime", filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        // The cutoff is yesterday 23:59:59, but the millisecond field keeps its current value, so
        // the exact cutoff lies somewhere within the last second of yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long timeInMillis = calendar.getTimeInMillis();
        
        List<DynamicObject> lists = new ArrayList<>(16);
        // Only an upper bound applies. On a run on day D, a lastsendtime of D-1 10:00 or of any
        // earlier day is kept, today's is not, and a null date is skipped, so letters missed on
        // earlier days are still picked up.
        for (DynamicObject dy : dynamicObjects) {
            if (null != dy.getDate("lastsendtime")
                    && dy.getDate("lastsendtime").getTime() <= timeInMillis) {
                lists.add(dy);
            }
        }
        if (CollectionUtils.isEmpty(lists)) {
            return;
        }
        List<Long> letterIds = lists.stream().map(letter -> letter.getLong("id")).collect(Collectors.toList());
        
        // The ids are joined into the SQL text with nulls skipped; in values the two SET values
        // come first, then the two WHERE values.
        String updateSql = "UPDATE T_TSO_OFFERLETTER SET FSTATUSID = ?, FMODIFYTIME = ? where FID IN ("
                + Joiner.on(",").skipNulls().join(letterIds) + ") AND FSTATUSID = ? AND  FISDELETE = ?";
        Object[] values = new Object[]{OfferLetterStatus.NOSEND_OUTTIME.getCode(),
                Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()),
                OfferLetterStatus.PRE_SEND.getCode(), DeleteEnum.NO_DELETE.getCode()};
        log.info("【OfferLatestSendDateExceededTask】\"execute\" sql : {} ", updateSql);
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateSql, values);
        // The cached letter entities are cleared because the entity cache does not see the direct
        // SQL update.
        DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
        //清除offerletter缓存
        manager.removeByDt();
        asyncMessage(letterIds);
    }
    
    private void asyncMessage(List<Long> letterIds) {
        // Selecting by the new letter status limits messages to letters that the guarded update
        // actually changed.
        QFilter filter =
                new QFilter("letterstatus", "=", OfferLetterStatus.NOSEND_OUTTIME.getCode())
                        .and(new QFilter("id", "in", letterIds));
        String selectProperties = Joiner.on(',').join(PROPERTIES);
        DynamicObject[] dynamicObjects = letterHelper.query(selectProperties, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        // 下发消息
        List<OfferChangeModel> modelList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        // The status argument here is a letter-status code, not a reply-status code as in the
        // reply tasks.
        for (DynamicObject dynamicObject : dynamicObjects) {
            long appfileId = dynamicObject.getDynamicObject("appfile").getLong("id");
            long offerId = dynamicObject.getLong("offer.id");
            OfferChangeModel offerChangeModel = new OfferChangeModel(appfileId,
                    OfferLetterStatus.NOSEND_OUTTIME.getCode(), offerId);
            modelList.add(offerChangeModel);
        }
        OfferChangeProducer.sendOfferChangeBatch(modelList);
    }
    
}
