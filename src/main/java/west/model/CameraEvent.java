package west.model;

/**
 * Posted to close the 3D camera.
 */
public class CameraEvent {
}
