// Stand-in of the recruiting base service module's operation-record producer: the records go, as one JSON array, onto
// the operation-record queue of the broker.
package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

public final class OprecordMQ {

    public static final String QUEUE = "kd.hr.service.message.tsc.tsrbs.oprecord";

    private OprecordMQ() {
    }

    /** Publishes the records (nothing for an empty list); delivered when the caller's transaction commits. */
    public static void sendOpRecordChangeMessage(List<OprecordMessageModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("tsc", QUEUE);
        try {
            publisher.publish(JSON.toJSONString(models));
        } finally {
            publisher.close();
        }
    }
}
