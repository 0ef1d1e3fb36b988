package west.model;

/**
 * Posted when photos were added or deleted, so the photo lists load again.
 */
public class PhotoListChangedEvent {
}
