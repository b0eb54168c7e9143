// Stand-in of the host platform's business event.
package kd.bos.bec.model;

public class KDBizEvent {
}
