package west.model;

public class CountHolder {
    public int count;

    /**
     * The count is stored as given, and the public field stays writable afterwards.
     */
    public CountHolder(int count) {
        this.count = count;
    }
}
