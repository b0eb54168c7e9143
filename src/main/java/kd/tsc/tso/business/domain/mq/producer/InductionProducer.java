/*
 * Static helpers that publish induction messages in the "tsc" MQ region: a list of InductionModel
 * goes as a JSON string to the induction queue, and an InductionCommModel object goes as-is to the
 * idc manage queue. Each call opens its own publisher and closes it in finally, so no connection
 * state is kept between calls.
 */
package kd.tsc.tso.business.domain.mq.producer;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.tsc.tso.business.domain.mq.model.induction.InductionModel;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;

import org.apache.commons.collections.CollectionUtils;

public class InductionProducer {

    private static final Log logger = LogFactory.getLog(OfferChangeProducer.class);

    private static final String QUEUE = "kd.hr.service.message.tsc.tso.induction_queue";
    private static final String QUEUE_IDC = "kd.hr.service.message.tsc.tso.idcmanage_queue";
    /**
     * Publishes the whole list as one JSON message; the models' messageType values are not
     * inspected here.
     */
    public static void sendAbandonInductionMessage(List<InductionModel> modelList) {
        logger.info("【InductionProducer】\"sendAbandonInductionMessage\" send message body {}:", modelList);
        MessagePublisher mqServer = null;
        // 创建消息生产者实例
        try {
            mqServer  = MQFactory.get().createSimplePublisher("tsc",QUEUE);
            // A null or empty list logs an error and returns without publishing; the finally block
            // still closes the publisher opened just above.
            if (CollectionUtils.isEmpty(modelList)) {
                logger.error("send body is empty");
                return;
            }
            // 发送消息
            mqServer.publish(SerializationUtils.toJsonString(modelList));

        } catch (Exception ex) {
            logger.error("【InductionProducer】\"sendAbandonInductionMessage\" send message error :", ex);
            // Callers see only a KDBizException with the original message text, so the stack trace
            // survives only in the log line above.
            throw new KDBizException(ex.getMessage());
        } finally {
            // 关闭消息生产者
            if (mqServer  != null){
                mqServer.close();
            }
        }

    }

    /**
     * Unlike the list sender, this hands the model object to publish directly instead of a JSON
     * string, and rejects only a null model.
     */
    public static void sendLaunchOrStopIdcMessage(InductionCommModel model) throws KDBizException{
        logger.info("【InductionProducer】\"sendAcceptorInductionMessage\" send message body : {}", model);
        MessagePublisher mqServer = null;
        try {
            mqServer  = MQFactory.get().createSimplePublisher("tsc",QUEUE_IDC);
            if (model == null) {
                logger.error("send body is empty");
                return;
            }
            // 发送消息
            mqServer.publish(model);

        } catch (Exception ex) {
            logger.error("【InductionProducer】\"sendAcceptorInductionMessage\" send message error :", ex);
            throw new KDBizException(ex.getMessage());
        } finally {
            // 关闭消息生产者
            if (mqServer != null){
                mqServer.close();
            }
        }

    }



}
