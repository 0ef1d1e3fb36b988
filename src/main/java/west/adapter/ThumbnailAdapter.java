/*
 * Shows scene thumbnails in a list, with one selected item drawn larger and bordered. Items are
 * copied into the adapter's own list. A selection made by click, by setSelectedPosition or by
 * selectById calls the listener with the item and position, then rebinds all rows. Each thumbnail
 * comes from an icon.webp file in the item's local folder when one exists, and otherwise from its
 * icon URL.
 */
package west.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import west.db.entity.SceneRes;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SceneRes> items = new ArrayList<>();
    private LayoutInflater inflater;
    private OnThumbnailSelectedListener listener;
    /**
     * -1 means no thumbnail is selected.
     */
    private int selectedPosition = -1;


    public ThumbnailAdapter(Context context, List<SceneRes> items) {
        // The elements are copied into the adapter's list, and the caller's list object itself is
        // not kept.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<SceneRes> items) {
        // The items argument must not be null, because addAll needs a collection. selectedPosition
        // is kept, so the same index stays selected in the new list while it is in range.
        if (this.items != null && !this.items.isEmpty()) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dk, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        bindHolder(thumbnailHolder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectedPosition(int position) {
        // Negative positions and the current one are ignored. A position past the end is still
        // stored and refreshes the list, but the listener is not called, and getSelectedId then
        // returns -1.
        if (position >= 0 && this.selectedPosition != position) {
            this.selectedPosition = position;
            if (listener != null && position < items.size()) {
                listener.onThumbnailSelected(items.get(position), this.selectedPosition);
            }
            notifyDataSetChanged();
        }
    }

    public long getSelectedId() {
        // Returns -1 when nothing is selected or the index is out of range, for example
        // selectedPosition 5 with three items.
        return selectedPosition < items.size() && selectedPosition > -1 ? items.get(selectedPosition).getId() : -1;
    }

    /**
     * Stops at the first item with a matching id. Unlike setSelectedPosition, it calls the
     * listener even when that item was already selected. With no match it changes nothing and
     * returns the current position, which may be -1.
     */
    public int selectById(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() != id) {
                continue;
            }
            selectedPosition = i;
            if (listener != null) {
                listener.onThumbnailSelected(items.get(selectedPosition), selectedPosition);
            }
            notifyDataSetChanged();
            break;
        }
        return selectedPosition;
    }

    private void bindHolder(ThumbnailHolder holder, int position) {
        // The thumbnail side comes from a dimension resource and is read on every bind.
        int itemSize = context.getResources().getDimensionPixelSize(R.dimen.gw);
        SceneRes item = items.get(position);
        File iconFile = new File(item.getLocalPath(), "icon.webp");
        // A local icon file takes priority over the URL. If neither is available, no image is
        // requested for this row. RGB_565 stores 2 bytes per pixel instead of 4 and keeps no
        // alpha.
        if (iconFile.isFile() && iconFile.exists()) {
            Picasso.get()
                    .load(iconFile)
                    .config(Bitmap.Config.RGB_565)
                    .resize(itemSize, itemSize)
                    .into(holder.image);
        } else if (!TextUtils.isEmpty(item.getIconUrl())) {
            Picasso.get()
                    .load(item.getIconUrl())
                    .resize(itemSize, itemSize)
                    .into(holder.image);
        }

        // The selected thumbnail is drawn 1.2 times larger and gets a border.
        ViewGroup.LayoutParams containerParams = holder.container.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        if (position == selectedPosition) {
            // The casts truncate: an itemSize of 99 px gives 118.8, which becomes 118. Only the
            // container's width changes, while its height is left as the layout sets it. Both
            // branches set every size because holders are recycled.
            containerParams.width = (int)(itemSize * 1.2);
            holder.container.setLayoutParams(containerParams);
            imageParams.width = (int)(itemSize * 1.2);
            imageParams.height = (int)(itemSize * 1.2);
            holder.image.setLayoutParams(imageParams);
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
            containerParams.width = itemSize;
            holder.container.setLayoutParams(containerParams);
            imageParams.width = itemSize;
            imageParams.height = itemSize;
            holder.image.setLayoutParams(imageParams);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click uses the position captured at bind time, and the listener is optional
                // here. Clicking the selected thumbnail does nothing.
                if (position != selectedPosition) {
                    if (listener != null) {
                        listener.onThumbnailSelected(items.get(position), position);
                    }
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setListener(OnThumbnailSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnThumbnailSelectedListener {
        void onThumbnailSelected(SceneRes item, int position);
    }

    private class ThumbnailHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout container;
        private View border;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.dh);
            container = itemView.findViewById(R.id.md);
            border = itemView.findViewById(R.id.me);
        }
    }
}
