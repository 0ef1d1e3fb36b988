/*
 * Shows cutout images in a grid and supports a multi-select mode. A long click on an item enters
 * selection mode, selects that item and tells the long-click listener. While the mode is on,
 * clicking the image or its check toggles the item. selectedItems is checked with contains, so
 * item equality decides what counts as selected. setSelectionMode only flips the flag and does not
 * refresh, while clearSelection empties the selection and refreshes every row.
 */
package west.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

import west.db.entity.CutoutRes;
import west.view.CutoutImageView;

public class SelectableAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CutoutRes> items;
    private List<CutoutRes> selectedItems;
    private int spanCount = 2;
    private int itemSize;
    private OnSelectableClickListener clickListener;
    private OnSelectableLongClickListener longClickListener;
    private boolean selectionMode = false;

    public SelectableAdapter(Context context, List<CutoutRes> items, int spanCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        selectedItems = new ArrayList<>();
        configureColumns(context, spanCount);
    }

    /**
     * Returns the adapter's own list, not a copy, so later changes to either side are shared.
     */
    public List<CutoutRes> getItems () {
        return items;
    }

    /**
     * The cell side is the screen width minus one spacing dimension, divided by the span count.
     * For example, a 1080 px screen with 30 px spacing and span 2 gives (1080 - 30) / 2 = 525.
     * Integer division drops any remainder, and a span count of 0 makes the division throw.
     */
    private void configureColumns(Context context, int spanCount) {
        this.spanCount = spanCount;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        Resources resources = context.getResources();
        int itemSpacing = resources.getDimensionPixelSize(R.dimen.gd);
        int calculatedSize = metrics.widthPixels - itemSpacing;
        itemSize = calculatedSize / spanCount;
    }

    @Override
    public SelectableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SelectableHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.b3, parent, false);
        return new SelectableHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SelectableHolder selectableHolder = (SelectableHolder)holder;
        bindHolder(selectableHolder, position);
    }

    public void bindHolder(SelectableHolder holder, final int position) {
        final CutoutRes item = getItem(position);
        if (item != null) {
            // Only the image load depends on canLoadImage. The check and overlay states below are
            // set either way.
            if (AndroidLifecycleUtils.canLoadImage(holder.image.getContext())) {
                Picasso.get()
                        .load(new File(item.getPath()))
                        .placeholder(R.drawable.cj)
                        .error(R.drawable.cj)
                        .into(holder.image);
            }
            boolean selected = isSelected(item);
            // In selection mode the check shows its selected state, and the overlay is hidden over
            // selected items and shown over unselected ones. Outside the mode both are hidden.
            // Because holders are recycled, each branch sets both views.
            if (selectionMode) {
                holder.check.setVisibility(View.VISIBLE);
                holder.check.setSelected(selected);
                holder.overlay.setVisibility(selected ? View.GONE : View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
                holder.overlay.setVisibility(View.GONE);
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is re-read for the bound position. It is toggled before the click
                    // listener runs, so the listener sees the new state. If no click listener is
                    // set, nothing happens at all, even in selection mode.
                    final CutoutRes item = getItem(position);
                    if (item != null && clickListener != null) {
                        if (selectionMode) {
                            toggleSelection(item);
                            notifyItemChanged(position);
                        }
                        clickListener.onItemClick(position, item);
                    }
                }
            });
            // Clicking the check mark behaves exactly like clicking the image.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CutoutRes item = getItem(position);
                    if (item != null && clickListener != null) {
                        if (selectionMode) {
                            toggleSelection(item);
                            notifyItemChanged(position);
                        }
                        clickListener.onItemClick(position, item);
                    }
                }
            });
            // A long click starts selection mode and selects the pressed item.
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The item is always toggled first. If the mode is already on, the long click
                    // only toggles the item, which may deselect it, and refreshes that row without
                    // calling the listener. Otherwise the mode is switched on, the listener is
                    // called and all rows are refreshed so every check appears. The listener's
                    // boolean is ignored. Returning true consumes the long click, so no ordinary
                    // click follows it.
                    boolean result = false;
                    final CutoutRes item = getItem(position);
                    if (item != null && longClickListener != null) {
                        toggleSelection(item);
                        if (selectionMode) {
                            notifyItemChanged(position);
                        } else {
                            selectionMode = true;
                            longClickListener.onItemLongClick(position, item);
                            notifyDataSetChanged();
                        }
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    public CutoutRes getItem(int position) {
        return items != null && items.size() > 0 && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Items are added or removed by equality, and remove takes out the first equal entry.
     */
    public void toggleSelection(CutoutRes item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
    }

    public boolean isSelected(CutoutRes item) {
        return selectedItems.contains(item);
    }

    /**
     * Returns the live selection list, which toggleSelection and clearSelection keep changing.
     */
    public List<CutoutRes> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces the list and refreshes. The selection is not cleared, so items equal to earlier
     * choices stay selected.
     */
    public void setItems(List<CutoutRes> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view or drop the item from the selection, so the caller must refresh
     * and, if needed, deselect it.
     */
    public void removeItem(CutoutRes item) {
        if (items.contains(item)) {
            items.remove(item);
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * The selection is emptied, but selectionMode keeps its current value.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnSelectableClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnSelectableLongClickListener listener) {
        this.longClickListener = listener;
    }

    public static class SelectableHolder extends RecyclerView.ViewHolder {
        private CutoutImageView image;
        private ImageView check;
        private View overlay;

        public SelectableHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.dh);
            check = itemView.findViewById(R.id.d8);
            overlay = itemView.findViewById(R.id.ig);
        }
    }

    public interface OnSelectableClickListener {
        void onItemClick(int position, CutoutRes item);
    }

    public interface OnSelectableLongClickListener {
        boolean onItemLongClick(int position, CutoutRes item);
    }
}
