package west.model;

public class TimedCount {
    public long timestamp;
    public int count;

    /**
     * Both fields are public and mutable. Nothing ties the count to the timestamp.
     */
    public TimedCount(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }
}
