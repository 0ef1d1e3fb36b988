/*
 * Wraps one inflated row view for a RecyclerView and remembers child lookups in a SparseArray
 * keyed by view id. Rows are made by create or createFromView. Binders then fetch children through
 * getView, which searches the row only the first time an id is asked for.
 */
package west.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row of any layout. Views looked up by id are kept, so binding a recycled row finds
 * them again without searching.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {

    /**
     * This cache lives as long as the holder. A recycled row keeps the same itemView, so cached
     * children stay valid across binds.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public GenericViewHolder(View itemView) {
        super(itemView);
    }

    /** A row of the given layout, inflated for parent without being added to it. */
    public static GenericViewHolder create(Context context, int layoutRes, ViewGroup parent) {
        // attachToRoot is false because parent only supplies layout params; RecyclerView attaches
        // the row itself.
        return new GenericViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    public static GenericViewHolder createFromView(View view) {
        return new GenericViewHolder(view);
    }

    /** The view with that id inside the row, or null if the row has none. */
    public View getView(int id) {
        View view = views.get(id);
        // A missing id is not cached, so each later call searches the row again and returns null
        // again.
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }

    /** The row's root view. */
    public View getConvertView() {
        return itemView;
    }
}
