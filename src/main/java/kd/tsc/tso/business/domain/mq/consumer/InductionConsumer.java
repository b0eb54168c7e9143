/*
 * Receives induction callback messages and only logs the body's string form; it neither processes
 * nor acknowledges the message, and it keeps the default route key.
 */
package kd.tsc.tso.business.domain.mq.consumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

/**
 * @description:入职回调消费者
 */
public class InductionConsumer implements MessageConsumer {
    private static final Log logger = LogFactory.getLog(InductionConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        logger.info("【InductionConsumer】 accepter message {}", body.toString());
    }

    @Override
    public String getRouteKey() {
        return MessageConsumer.super.getRouteKey();
    }
}
