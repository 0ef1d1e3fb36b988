package west.model;

/**
 * Posted when cut-outs were deleted, so the cut-out list loads again.
 */
public class CutoutListChangedEvent {
}
