/*
 * Pairs a post id with a like count in one event object.
 */
package west.model;

public class LikeChangedEvent {
    public long postId;
    public int count;

    /**
     * Both fields are public and mutable. Nothing ties the count to the post id.
     */
    public LikeChangedEvent(long postId, int count) {
        this.postId = postId;
        this.count = count;
    }
}
