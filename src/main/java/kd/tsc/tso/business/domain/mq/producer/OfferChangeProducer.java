/*
 * Publishes offer change notifications to the tspr offer_change queue in the "tsc" region. Both
 * methods serialize a list of OfferChangeModel to JSON, so a single model is wrapped in a
 * one-element list and consumers always receive an array. Each call creates and closes its own
 * publisher.
 */
package kd.tsc.tso.business.domain.mq.producer;

import java.util.Collections;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;

import org.apache.commons.collections.CollectionUtils;

/**
 * @desc offerChange MQ消息生产者
 **/
public class OfferChangeProducer {

    private static final Log logger = LogFactory.getLog(OfferChangeProducer.class);

    private static final String OFFER_CHANGE_QUEUE = "kd.hr.service.message.tsc.tspr.offer_change";

    /**
     * 发送offer变更消息
     *
     * @param model 待发送消息实体
     */
    public static void sendOfferChangeMessage(OfferChangeModel model) throws KDBizException {
        logger.info("send offer change message body : {}", model);
        // 创建消息生产者实例
        MessagePublisher mqServer  = MQFactory.get().createSimplePublisher("tsc",OFFER_CHANGE_QUEUE);
        // The publisher is created before this try, so a failure while creating it propagates as
        // thrown rather than being wrapped in KDBizException.
        try {
            // A null model only logs an error and returns; nothing is sent and no exception
            // reaches the caller.
            if (model == null) {
                logger.error("send body is empty");
                return;
            }
            // 发送消息
            mqServer.publish(SerializationUtils.toJsonString(Collections.singletonList(model)));

        } catch (Exception ex) {
            logger.error("send offer change message error :", ex);
            throw new KDBizException(ex.getMessage());
        } finally {
            // 关闭消息生产者
            if (mqServer != null){
                mqServer.close();
            }
        }

    }

    /**
     * 发送offer变更消息
     *
     * @param modelList 待发送消息实体
     */
    public static void sendOfferChangeBatch(List<OfferChangeModel> modelList) {
        logger.info("send batch offer change message body : {}", modelList);
        // 创建消息生产者实例
        MessagePublisher mqServer =  MQFactory.get().createSimplePublisher("tsc",OFFER_CHANGE_QUEUE);
        try {
            // A null or empty list is handled like a null single model: logged, then skipped
            // without publishing.
            if (CollectionUtils.isEmpty(modelList)) {
                logger.error("send body is empty");
                return;
            }
            // 发送消息
            mqServer.publish(SerializationUtils.toJsonString(modelList));

        } catch (Exception ex) {
            logger.error("send offer change message error :", ex);
            // The cause is logged above because the thrown KDBizException keeps only its message
            // text.
            throw new KDBizException(ex.getMessage());
        } finally {
            // 关闭消息生产者
            if (mqServer != null){
                mqServer.close();
            }
        }

    }
}
