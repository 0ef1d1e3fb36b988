package west.event;

/**
 * Posted to close the background picker.
 */
public class FinishPickEvent {
}
