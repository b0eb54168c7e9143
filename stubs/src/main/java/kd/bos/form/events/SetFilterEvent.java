// Stand-in of the host platform's event when a list sets its filter (passed to the list extension point).
package kd.bos.form.events;

public class SetFilterEvent {
}
