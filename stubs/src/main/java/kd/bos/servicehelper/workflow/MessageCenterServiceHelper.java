// Stand-in of the host platform's message centre: each message sent is recorded (service "messagecenter") with a new id.
package kd.bos.servicehelper.workflow;

import kd.bos.id.ID;
import kd.bos.standin.Recorder;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private MessageCenterServiceHelper() {
    }

    /** Sends the message; returns its id. */
    public static long sendMessage(MessageInfo message) {
        long id = ID.genLongId();
        Recorder.record("messagecenter", "sendMessage", message, id);
        return id;
    }
}
