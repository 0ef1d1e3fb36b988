package west.model;

/**
 * Posted to close the photo viewer.
 */
public class PhotoCloseEvent {
}
