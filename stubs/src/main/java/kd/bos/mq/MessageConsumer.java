// Stand-in of the host platform's queue consumer interface.
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);

    default String getRouteKey() {
        return null;
    }
}
