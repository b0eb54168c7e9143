// Stand-in of the host platform's queue factory: publishers onto the in-memory broker.
package kd.bos.mq;

import kd.bos.standin.Broker;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                Broker.publish(region, queue, message);
            }

            @Override
            public void close() {
                // nothing held open
            }
        };
    }
}
