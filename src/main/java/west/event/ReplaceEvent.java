package west.event;

/**
 * Posted when the cut-out being edited is replaced, which closes its editor.
 */
public class ReplaceEvent {
}
