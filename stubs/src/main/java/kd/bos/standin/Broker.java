// Stand-in of the host platform's message broker: in memory; queues bound to the module's consumers deliver to them.
package kd.bos.standin;

import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Broker {

    /** One message as it went through the broker. */
    public static final class Message {
        public final String region;
        public final String queue;
        public final Object body;
        public final String id;
        public String outcome;

        Message(String region, String queue, Object body, String id) {
            this.region = region;
            this.queue = queue;
            this.body = body;
            this.id = id;
        }

        @Override
        public String toString() {
            return queue + ":" + body + (outcome == null ? "" : " [" + outcome + "]");
        }
    }

    private static final List<Message> DELIVERED = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private Broker() {
    }

    /** Publishes now, or when the open transaction commits; dropped if it rolls back. */
    public static void publish(String region, String queue, Object body) {
        Transactions.afterCommit(() -> deliver(region, queue, body));
    }

    private static void deliver(String region, String queue, Object body) {
        Message message = new Message(region, queue, body, "msg-" + NEXT_ID.incrementAndGet());
        DELIVERED.add(message);
        String consumerClass = Bindings.consumerOf(queue);
        if (consumerClass == null) {
            return;
        }
        MessageConsumer consumer = (MessageConsumer) Bindings.instantiate(consumerClass);
        // The bound consumer runs at once on the thread that publishes or commits, and a deny only
        // sets the outcome, unlike a message broker, which hands messages to consumers
        // asynchronously.
        consumer.onMessage(body, message.id, false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                message.outcome = "ack";
            }

            @Override
            public void deny(String messageId) {
                message.outcome = "deny";
            }
        });
    }

    /** The messages that went to a queue, oldest first. */
    public static List<Message> messages(String queue) {
        List<Message> result = new ArrayList<>();
        synchronized (DELIVERED) {
            for (Message m : DELIVERED) {
                if (m.queue.equals(queue)) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    public static Map<String, Integer> counts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (DELIVERED) {
            for (Message m : DELIVERED) {
                counts.merge(m.queue, 1, Integer::sum);
            }
        }
        return counts;
    }

    public static void clear() {
        DELIVERED.clear();
    }
}
