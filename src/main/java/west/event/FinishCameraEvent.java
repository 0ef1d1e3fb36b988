package west.event;

/**
 * Posted to close the camera screens.
 */
public class FinishCameraEvent {
}
