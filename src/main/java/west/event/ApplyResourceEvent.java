/*
 * Carries only the applied resource's id, which is set when the event is made.
 */
package west.event;

/**
 * Posted when a scene resource is applied, just before it is opened in its editor.
 */
public class ApplyResourceEvent {

    /** the resource's id */
    public long id;

    public ApplyResourceEvent(long id) {
        this.id = id;
    }
}
