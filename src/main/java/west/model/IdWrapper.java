/*
 * Holds a nullable Long id in a public, mutable field.
 */
package west.model;

public class IdWrapper {
    public Long id;

    public IdWrapper(Long id) {
        this.id = id;
    }
}
