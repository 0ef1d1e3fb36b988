package west.model;

/**
 * Posted to close the photo picker.
 */
public class ExitEvent {
}
