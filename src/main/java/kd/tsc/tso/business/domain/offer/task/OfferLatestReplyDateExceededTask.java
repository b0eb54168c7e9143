/*
 * Marks sent letters that are still awaiting a reply and still in effect as reply-overdue when
 * their latest reply time fell on the previous calendar day, then announces each change on the
 * message queue. execute loads candidate letters through OfferLetterServiceHelper, narrows them in
 * memory to a one-day window, and writes the new statuses with one direct SQL update on
 * T_TSO_OFFERLETTER. The "noreplayouttime" parameter from OfferParamConfigService decides whether
 * the letters are also made invalid. The update bypasses the entity layer, so the cached letter
 * entities are cleared before asyncMessage re-reads the updated rows and sends one
 * OfferChangeModel per letter.
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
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
import kd.bos.service.KDDateUtils;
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
 * @description: 超过最晚回复时间未回复的任务(回复情况)
 **/

public class OfferLatestReplyDateExceededTask extends AbstractTask {
    
    private static final Log log = LogFactory.getLog(OfferLatestReplyDateExceededTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();
    /**
     * These are the fields asyncMessage selects when it re-reads letters; appfile and offer supply
     * the ids for each message.
     */
    private static final String[] PROPERTIES = {"offer", "appfile", "letterstatus"};
    
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    
        log.info("超过最晚回复日期未回复任务");
        // 计算昨天日期
        Calendar validTime = Calendar.getInstance();
        // The time of day is kept, and with the invalid option this value becomes FVALIDTIME: a
        // run at 08:15 writes 08:15 on the previous day.
        validTime.add(Calendar.DATE, -1);
        // The update's WHERE clause repeats these four conditions, so a letter whose status
        // changes between this query and the update is left untouched.
        QFilter filter =
                new QFilter("letterstatus", "=", OfferLetterStatus.ALR_SEND.getCode())
                        .and(new QFilter("replystatus", "=", OfferLetterReplyStatus.PRE_REPLY.getCode()))
                        .and(new QFilter("datastatus", "=", OfferLetterDataStatus.TAKE_EFFECT.getCode()))
                        .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        DynamicObject[] dynamicObjects = letterHelper.query("lastreplytime", filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        
        // The upper bound is the last millisecond of yesterday and the lower bound the last
        // millisecond of the day before, so together they select deadlines that fell yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long timeInMillis = calendar.getTimeInMillis();
        Calendar lowerBound = Calendar.getInstance();
        lowerBound.add(Calendar.DATE, -2);
        lowerBound.set(Calendar.HOUR_OF_DAY, 23);
        lowerBound.set(Calendar.MINUTE, 59);
        lowerBound.set(Calendar.SECOND, 59);
        lowerBound.set(Calendar.MILLISECOND, 999);
        long lowerBoundMillis = lowerBound.getTimeInMillis();
        
        List<DynamicObject> lists = new ArrayList<>(16);
        // Both bounds are strict. On a run on day D, a lastreplytime of D-1 18:00 is kept, D-2
        // 18:00 is dropped and a null date is skipped, so a later run does not pick up a letter
        // whose deadline passed before yesterday.
        for (DynamicObject dyn : dynamicObjects) {
            if (null != dyn.getDate("lastreplytime")
                    && dyn.getDate("lastreplytime").getTime() < timeInMillis
                    && dyn.getDate("lastreplytime").getTime() > lowerBoundMillis) {
                lists.add(dyn);
            }
        }
        if (CollectionUtils.isEmpty(lists)) {
            return;
        }
        // This stays TAKE_EFFECT unless the invalid option is on, so without that option only the
        // reply status changes.
        long letterDatatStatus = OfferLetterDataStatus.TAKE_EFFECT.getCode();
        // 判断配置值
        boolean isInvalid = offerParamConfigService.getInvalidConfig("noreplayouttime");
        log.info("【OfferLatestReplyDateExceededTask】\"execute\" isInvalid : {} ",  isInvalid);
        
        List<Long> letterIds = lists.stream().map(letter -> letter.getLong("id")).collect(Collectors.toList());
        Object[] values;
        String updateSetSql = "UPDATE T_TSO_OFFERLETTER SET FREPLYSTATUSID = ?, FDATASTATUSID = ?, FMODIFYTIME = ? ";
        // The ids are written into the SQL text rather than bound, and skipNulls drops null ids;
        // the four trailing placeholders repeat the query's conditions.
        String updateWhereSql = " where FID IN (" + Joiner.on(",").skipNulls().join(letterIds)
                + ") AND FSTATUSID = ?  AND FDATASTATUSID = ? AND FISDELETE = ? AND FREPLYSTATUSID = ?";
        if (isInvalid) {
            letterDatatStatus = OfferLetterDataStatus.INVALID.getCode();
            updateSetSql = updateSetSql + ", FVALIDTIME = ?";
            // The values follow placeholder order: the four SET values (reply status, data status,
            // modify time, valid time), then the four WHERE values.
            values = new Object[]{OfferLetterReplyStatus.ALR_OUTTIME.getCode(), letterDatatStatus, KDDateUtils.now(),
                    validTime.getTime(), OfferLetterStatus.ALR_SEND.getCode(),
                    OfferLetterDataStatus.TAKE_EFFECT.getCode(), DeleteEnum.NO_DELETE.getCode(),
                    OfferLetterReplyStatus.PRE_REPLY.getCode()};
        } else {
            // Without the valid-time column, three SET values come before the same four WHERE
            // values.
            values = new Object[]{OfferLetterReplyStatus.ALR_OUTTIME.getCode(), letterDatatStatus, KDDateUtils.now(),
                    OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                    DeleteEnum.NO_DELETE.getCode(), OfferLetterReplyStatus.PRE_REPLY.getCode()};
        }
        String updateSql = updateSetSql + updateWhereSql;
        log.info("【OfferLatestReplyDateExceededTask】\"execute\" updateLetterSql : {} ", updateSql);
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateSql, values);
        // The update goes straight to the table, so the cached letter entities are removed to stop
        // later reads returning the old statuses.
        DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
        //清除offerletter缓存
        manager.removeByDt();
        // This runs only after the update because asyncMessage selects rows by their new reply
        // status.
        asyncMessage(letterIds);
    }
    
    private void asyncMessage(List<Long> letterIds) {
        // Filtering on ALR_OUTTIME as well as the ids limits messages to letters that now carry
        // the overdue reply status, so rows skipped by the update's WHERE guards are not
        // announced.
        QFilter filter =
                new QFilter("replystatus", "=", OfferLetterReplyStatus.ALR_OUTTIME.getCode())
                        .and(new QFilter("id", "in", letterIds));
        String selectProperties = Joiner.on(',').join(PROPERTIES);
        DynamicObject[] dynamicObjects = letterHelper.query(selectProperties, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        // 下发消息
        List<OfferChangeModel> modelList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        // Each message carries the application file id, the overdue reply status code and the
        // offer id, and all of them go out in one batch call.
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
