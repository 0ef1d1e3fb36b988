/*
 * Event holding a downloaded scene pack's id, which it passes to its LongHolder parent.
 */
package west.event;

import west.model.LongHolder;

/**
 * Posted when a scene pack was downloaded. It is a LongHolder carrying the resource id, so the
 * home screen's LongHolder handler marks that scene as downloaded too.
 */
public class ResourceDownloadedEvent extends LongHolder {

    /**
     * Hands the id to the LongHolder constructor.
     */
    public ResourceDownloadedEvent(long id) {
        super(id);
    }
}
