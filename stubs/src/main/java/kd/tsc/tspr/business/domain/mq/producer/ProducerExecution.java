// Stand-in of the recruiting module's event producer: publishes an event to the broker, region "tsc",
// on the queue named after the topic, as the JSON text of its content.
package kd.tsc.tspr.business.domain.mq.producer;

import com.alibaba.fastjson.JSON;
import kd.bos.standin.Broker;

import java.util.Map;

public final class ProducerExecution {

    private ProducerExecution() {
    }

    public static void handleExecution(String topic, Map<String, Object> content) {
        Broker.publish("tsc", topic, JSON.toJSONString(content));
    }
}
