package west.model;

/**
 * Posted to close the camera.
 */
public class CloseEvent {
}
