/*
 * Callback for taps on a list row or a control inside it.
 */
package west.home.adapter;

/**
 * Told when a list row (or a control in it) is tapped.
 */
public interface ItemListener<T> {

    void onItemClick(GenericViewHolder holder, T item, int position);
}
