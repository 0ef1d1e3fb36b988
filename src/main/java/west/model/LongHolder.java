/*
 * Holds a mutable primitive long in a public field, 0 by default.
 */
package west.model;

public class LongHolder {
    public long value;

    public LongHolder() {
    }

    public LongHolder(long value) {
        this.value = value;
    }
}
