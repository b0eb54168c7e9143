// Stand-in of the host platform's event before an operation runs: its source operation, cancellable.
package kd.bos.form.events;

import kd.bos.form.operate.EntityOperate;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {

    private boolean cancel;

    public BeforeDoOperationEventArgs(EntityOperate source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
