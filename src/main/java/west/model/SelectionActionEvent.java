/*
 * Holds one public, mutable action code; nothing checks that it is 1 or 2.
 */
package west.model;

/**
 * Posted by the history screen (Giraffe) to its pages: 1 leaves multi-select, 2 asks to
 * delete the selected items.
 */
public class SelectionActionEvent {
    public int action;

    public SelectionActionEvent(int action) {
        this.action = action;
    }
}
