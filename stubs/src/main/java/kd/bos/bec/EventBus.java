// Stand-in of the host platform's business-event bus: hands an event to the plug-in bound to it in the module's bindings file.
package kd.bos.bec;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.standin.Bindings;
import kd.bos.standin.Recorder;

public final class EventBus {

    private EventBus() {
    }

    /** Publishes the event; returns the bound plug-in's answer, or null when no plug-in is bound to the event. */
    public static Object publish(String eventNumber, KDBizEvent event) {
        Recorder.record("eventbus", "publish", eventNumber, event);
        String className = Bindings.eventPlugin(eventNumber);
        if (className == null) {
            return null;
        }
        IEventServicePlugin plugin = (IEventServicePlugin) Bindings.instantiate(className);
        return plugin.handleEvent(event);
    }
}
