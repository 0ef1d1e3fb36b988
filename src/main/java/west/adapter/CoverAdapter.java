/*
 * Binds cover resources into a load-more list. Each bound cell is sized to itemSize, its image is
 * fetched from the cover URL with Picasso, then scaled and center-cropped to that square. Clicks
 * are reported to the inherited item listener with the holder's current position. setItemSize
 * should come before binding, because cells already bound keep their old size until they are bound
 * again.
 */
package west.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.http.parcelable.Resource;

import west.home.adapter.GenericViewHolder;
import west.home.adapter.LoadMoreAdapter;
import west.view.ScaleImageView;

/**
 * Load-more list of cover images shown in square cells. The side of each cell comes from
 * setItemSize.
 */
public class CoverAdapter extends LoadMoreAdapter<Resource> {
    private int itemSize;

    public CoverAdapter(Context context, List<Resource> items, boolean hasMore) {
        super(context, items, hasMore);
    }

    @Override
    protected void bindData(final GenericViewHolder holder, final Resource item, final int position) {
        // Height equals width, so each cell is square. itemSize stays 0 until setItemSize is
        // called.
        View container = holder.getView(R.id.kt);
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        containerLayoutParams.width = itemSize;
        containerLayoutParams.height = itemSize;
        container.setLayoutParams(containerLayoutParams);
        ScaleImageView imageView = (ScaleImageView) holder.getView(R.id.dh);
        imageView.setSize(itemSize, itemSize - 14, 4);

        // Resizing to the cell side and then center-cropping fills the square and trims the longer
        // side of the cover. Picasso rejects a resize of 0 by 0, so itemSize must be positive by
        // the time a cell is bound.
        Picasso.get()
                .load(item.getCoverImageUrl())
                .resize(itemSize, itemSize)
                .centerCrop()
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    // The position is read at click time rather than taken from binding, because
                    // items may have moved since then. NO_POSITION means the holder is no longer
                    // tied to an item, so the click is dropped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        itemListener.onItemClick(holder, item, position);
                    }
                }
            }
        });

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.ch;
    }

    /**
     * This only stores the size and does not refresh the list.
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }
}
