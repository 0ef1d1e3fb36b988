package west.event;

/**
 * Posted to close the cut-out and 3D-frame screens of a finished edit.
 */
public class FinishEvent {
}
