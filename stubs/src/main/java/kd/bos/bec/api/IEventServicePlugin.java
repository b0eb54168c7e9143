// Stand-in of the host platform's business-event plug-in interface.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    /** The default handling: nothing to answer. */
    default Object handleEvent(KDBizEvent event) {
        return null;
    }
}
