/*
 * Handles induction callback messages from a message queue. onMessage casts the body to a response
 * DTO, builds a filter on the application file id for non-deleted induction forms, and dispatches
 * on the onboarding type to one handler per type. Handlers B through F share a sequence: load the
 * induction form, update its state through the form service, and call the matching callback
 * interface with the application file id and a formatted enroll date. They then record the
 * interface result on the updated form. Type A only updates the form according to the success
 * flag. Any exception denies the message; otherwise it is acknowledged.
 */
package kd.tsc.tso.business.domain.mq.consumer;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.business.domain.induction.service.InductionFormService;
import kd.tsc.tso.business.domain.moka.offer.CallbackMkInterfaceService;
import kd.tsc.tso.common.enums.offer.OfferPPeriodTermEnum;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * @description:入职回调消费者
 */
public class InductionMqConsumer implements MessageConsumer {
    private static final Log logger = LogFactory.getLog(InductionMqConsumer.class);
    private InductionFormService inductionFormService = InductionFormService.Singleton.INSTANCE.getInstance();
    /**
     * Month length used when converting a probation period given in days or weeks into whole
     * months.
     */
    private static final String DAY_OF_MONTH ="30";//一月按30天来算
    private static final String DAY_OF_WEEK ="7";//一周按7天来算

    public InductionMqConsumer() {
    }

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        logger.info("【InductionMqConsumer】 accepter message {}" , JSONObject.toJSONString(body));
        try{
            //1. 转换body数据
            @SuppressWarnings("rawtypes")
            ResponseDTO<OnbrdRespVal> responseDTO = (ResponseDTO<OnbrdRespVal>)body;
            //2. 根据getAppFileId查询入职流转单
            OnbrdRespVal result = responseDTO.getResult();
            // Matches induction forms by application file id and excludes deleted ones; every
            // handler reuses this filter.
            QFilter qFilter = new QFilter("appfile","=",result.getAppFileId())
                    .and("isdelete","=", DeleteEnum.NO_DELETE.getCode());
            //3.根据流程类型分发
            switch (responseDTO.getOnboardType()) {
                case "A":
                    induction(responseDTO, qFilter);
                    break;
                case "B":
                    //发起初始化
                    alrInduction(responseDTO, qFilter);
                    break;
                case "C":
                    breakUpInduction(responseDTO, qFilter);
                    break;
                case "D":
                    posInduction(responseDTO, qFilter);
                    break;
                case "E":
                    depInduction(responseDTO, qFilter);
                    break;
                case "F":
                    alrAndPosInduction(responseDTO, qFilter);
                    break;
                default:
                    break;
            }
            //4.应答成功
            acker.ack(messageId);
        }catch(Exception e){
            // 业务处理失败，进行打回操作
            acker.deny(messageId);
            logger.error("【InductionMqConsumer】do message -> \"{}\" error -> \"{}\" ", body.toString(), e);
        }
    }

    @Override
    public String getRouteKey() {
        return MessageConsumer.super.getRouteKey();
    }

    /**
     * 行政变更-调岗回调
     * @param responseDTO
     * @param qFilter
     */
    private void alrAndPosInduction(ResponseDTO<OnbrdRespVal> responseDTO, QFilter qFilter) {
        //1. 根据qfilter查询入职流转单
        DynamicObject inductionDyn = inductionFormService.selectInduction(qFilter);
        //2. 根据onboardtype判断回调状态&更新流转单状态
        DynamicObject newInduction = inductionFormService.posIdc(inductionDyn, responseDTO);
        //3. 回调moka入职反馈
        OnbrdRespVal result = responseDTO.getResult();
        String date = DateUtils.formatDate(result.getEnrollDate(), "yyyy-MM-dd HH:mm:ss");
        // Converts the probation period to whole months before the callback, as type B does.
        Integer monthOfDayOrWeek = getMonthOfDayOrWeek(result.getProbationTime(), result.getProbationTimeUnit());
        logger.info("InductionMqConsumer.alrAndPosInduction.monthOfDayOrWeek -> {}",monthOfDayOrWeek);
        // Uses the same confirmation callback as type B, although the form state was updated with
        // posIdc rather than confirmIdc.
        Map<String,Object> resultMap = CallbackMkInterfaceService.doAlrInduction(result.getAppFileId(), date, monthOfDayOrWeek);
        //4. 根据接口返回值更新入职流转单
        inductionFormService.updateAtsStatus(newInduction, resultMap, Boolean.FALSE);
    }

    /**
     * Type E handler: marks the form through depIdc, then calls the separation interface with an
     * empty second argument, the enroll date and the separation reason id. It is the only handler
     * that passes TRUE to updateAtsStatus.
     */
    private void depInduction(ResponseDTO<OnbrdRespVal> responseDTO, QFilter qFilter) {
        //1. 根据qfilter查询入职流转单
        DynamicObject inductionDyn = inductionFormService.selectInduction(qFilter);
        //2. 根据onboardtype判断回调状态&更新流转单状态
        DynamicObject newInduction = inductionFormService.depIdc(inductionDyn);
        //3. 调用解除劳动关系
        OnbrdRespVal result = responseDTO.getResult();
        String date = DateUtils.formatDate(result.getEnrollDate(), "yyyy-MM-dd HH:mm:ss");
        Map<String, Object> resultMap = CallbackMkInterfaceService.doDepInduction(result.getAppFileId(),
                "", date, result.getDepReasonId());
        //4. 根据接口返回值更新入职流转单
        inductionFormService.updateAtsStatus(newInduction, resultMap, Boolean.TRUE);
    }

    /**
     * Type D handler: updates the form through posIdc and calls the regularisation callback with
     * the fixed value 1 and the enroll date.
     */
    private void posInduction(ResponseDTO<OnbrdRespVal> responseDTO, QFilter qFilter) {
        //1. 根据qfilter查询入职流转单
        DynamicObject inductionDyn = inductionFormService.selectInduction(qFilter);
        //2. 根据onboardtype判断回调状态&更新流转单状态
        DynamicObject newInduction = inductionFormService.posIdc(inductionDyn, responseDTO);
        //3. 回调moka转正反馈
        OnbrdRespVal result = responseDTO.getResult();
        String date = DateUtils.formatDate(result.getEnrollDate(), "yyyy-MM-dd HH:mm:ss");
        Map<String,Object> resultMap = CallbackMkInterfaceService.doPosInduction(result.getAppFileId(), 1, date);
        //4. 根据接口返回值更新入职流转单
        inductionFormService.updateAtsStatus(newInduction, resultMap, Boolean.FALSE);
    }

    /**
     * Type C handler: records the break-up type, reason and remarks through stopIdc, then reports
     * termination with the application file id and the break-up reason id.
     */
    private void breakUpInduction(ResponseDTO<OnbrdRespVal> responseDTO, QFilter qFilter) {
        //1. 根据qfilter查询入职流转单
        DynamicObject inductionDyn = inductionFormService.selectInduction(qFilter);
        //2. 根据onboardtype判断回调状态&更新流转单状态
        DynamicObject newInduction = inductionFormService.stopIdc(inductionDyn, responseDTO.getResult().getBreakupTypeId(),
                responseDTO.getResult().getBreakupReasonId(), responseDTO.getResult().getBreakupRemarks());
        //3. 回调moka候选人拒绝反馈
        Map<String, Object> resultMap = CallbackMkInterfaceService.doTerminateInduction(responseDTO.getResult().getAppFileId(), responseDTO.getResult().getBreakupReasonId());
        //4. 根据接口返回值更新入职流转单
        inductionFormService.updateAtsStatus(newInduction, resultMap, Boolean.FALSE);
    }

    /**
     * Type B handler: confirms the form through confirmIdc, then calls doAlrInduction with the
     * enroll date as hiredAt and the probation period in months.
     */
    private void alrInduction(ResponseDTO<OnbrdRespVal> responseDTO, QFilter qFilter) {
        //1. 根据qfilter查询入职流转单
        DynamicObject inductionDyn = inductionFormService.selectInduction(qFilter);
        //2. 根据onboardtype判断回调状态&更新流转单状态
        DynamicObject newInduction = inductionFormService.confirmIdc(inductionDyn, responseDTO);
        //3. 调用初始化&封装hiredAt
        OnbrdRespVal result = responseDTO.getResult();
        String hiredAt = DateUtils.formatDate(result.getEnrollDate(), "yyyy-MM-dd HH:mm:ss");
        Integer monthOfDayOrWeek = getMonthOfDayOrWeek(result.getProbationTime(), result.getProbationTimeUnit());
        Map<String,Object> resultMap = CallbackMkInterfaceService.doAlrInduction(result.getAppFileId(), hiredAt, monthOfDayOrWeek);
        //4. 根据接口返回值更新入职流转单
        inductionFormService.updateAtsStatus(newInduction, resultMap, Boolean.FALSE);
    }

    /**
     * 创建入职流程回调
     * @param responseDTO
     * @param qFilter
     */
    private void induction(ResponseDTO<OnbrdRespVal> responseDTO, QFilter qFilter) {
        //1. 根据qfilter查询入职流转单
        DynamicObject inductionDyn = inductionFormService.selectInduction(qFilter);
        //2. 根据onboardtype判断回调状态&更新流转单状态
        if (responseDTO.getSuccess()) {
            //2.1 成功更新流转单状态
            inductionFormService.successLaunchIdc(inductionDyn);
        }else {
            //2.2 失败更新流转单状态
            inductionFormService.errorLaunchIdc(inductionDyn, responseDTO);
        }
    }

    /**
     * Returns the probation period in whole months, rounding half up. Null or zero gives 0. Days
     * are divided by 30, so 45 days becomes 1.5 and rounds to 2. Weeks are multiplied by 7 and
     * then divided by 30, so 12 weeks is 84 days, 2.8, which rounds to 3. Any other unit,
     * including null, returns the value unchanged as months.
     */
    private Integer getMonthOfDayOrWeek(Integer probationTime,String probationTimeUnit) {
        if (Objects.isNull(probationTime) || (0 == probationTime)) {
            return 0;
        }
        BigDecimal probationTimeDecimal = new BigDecimal(probationTime);
        //如果单位是一天，需除以30
        if(OfferPPeriodTermEnum.DAY.getCode().equals(probationTimeUnit)){
            // Scale 0 yields an integer directly; short periods can round to zero, for example 14
            // days is about 0.47 and becomes 0.
            return probationTimeDecimal.divide(new BigDecimal(DAY_OF_MONTH),0,RoundingMode.HALF_UP).intValue();
        }
        //如果单位是一周，需乘以7再除以30
        else if(OfferPPeriodTermEnum.WEEK.getCode().equals(probationTimeUnit)){

            return probationTimeDecimal.multiply(new BigDecimal(DAY_OF_WEEK)).divide(new BigDecimal(DAY_OF_MONTH),0,RoundingMode.HALF_UP).intValue();
        }
        //如果单位是一月，不需处理
        else{
            return probationTime;
        }
    }
}
