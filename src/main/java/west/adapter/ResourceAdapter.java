/*
 * Binds Resource items in a load-more list as square cover tiles, with a type badge and a check
 * icon; the tile size comes from setItemSize. Cover images are tried from Picasso's offline cache
 * first and loaded from the network only if that fails. Taps on the check icon go to the base
 * class's itemListener, together with the holder's current position.
 */
package west.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;

import retrofit2.http.parcelable.Resource;

import west.home.adapter.GenericViewHolder;
import west.home.adapter.LoadMoreAdapter;
import west.view.ScaleImageView;

public class ResourceAdapter extends LoadMoreAdapter<Resource> {
    private int imageSize;
    /**
     * Holds its own copy of the ids given to setSelectedIds, not the caller's set.
     */
    private HashSet<Long> selectedIds = new HashSet<Long>();

    public ResourceAdapter(
            Context context,
            List<Resource> list,
            boolean enableLoadMore) {
        super(context, list, enableLoadMore);
    }

    public void setSelectedIds(HashSet<Long> ids) {
        // Replaces the ids rather than merging them; visible cells keep their old icons until
        // rebound. A null set makes addAll throw NullPointerException.
        selectedIds.clear();
        selectedIds.addAll(ids);
    }

    /**
     * Until this is called the size is 0, which gives each tile zero width and height.
     */
    public void setItemSize(int size) {
        imageSize = size;
    }

    public void triggerLoadMore() {
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.cg;
    }

    @Override
    protected void bindData(final GenericViewHolder holder,
                            final Resource resource,
                            final int position) {

        View layout = holder.getView(R.id.kt);

        // The cast throws ClassCastException unless the tile's parent uses LinearLayout params.
        // The tile is then forced to a square of imageSize.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                layout.getLayoutParams();

        params.width = imageSize;
        params.height = imageSize;

        layout.setLayoutParams(params);

        ImageView iconType = (ImageView) holder.getView(R.id.ku);
        // Types 3 and 4 each get their own badge; other types hide it, so a recycled cell does not
        // keep an earlier badge.
        if (resource.getType() == 3) {
            iconType.setImageResource(R.drawable.iu);
            iconType.setVisibility(View.VISIBLE);
        } else if (resource.getType() == 4) {
            iconType.setImageResource(R.drawable.it);
            iconType.setVisibility(View.VISIBLE);
        } else {
            iconType.setVisibility(View.GONE);
        }

        final ScaleImageView thumbnail = (ScaleImageView) holder.getView(R.id.dh);

        // The thumbnail and overlay both get the tile edge and that edge minus 14, for example 200
        // and 186, each with a third argument of 4.
        thumbnail.setSize(imageSize, imageSize - 14, 4);
        ScaleImageView overlay = (ScaleImageView) holder.getView(R.id.ig);
        overlay.setSize(imageSize, imageSize - 14, 4);

        // Try the offline cache first and fall back to a normal load on failure.
        Picasso.get()
                .load(resource.getCoverImageUrl())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .resize(imageSize, imageSize)
                .centerCrop()
                .into(thumbnail, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {

                        Picasso.get()
                                .load(resource.getCoverImageUrl())
                                .resize(imageSize, imageSize)
                                .centerCrop()
                                .into(thumbnail);
                    }
                });

        final ImageView checkIcon = (ImageView) holder.getView(R.id.kv);
        // The icon is hidden for ids in selectedIds and shown for every other item.
        if (selectedIds != null && selectedIds.contains(resource.getId())) {
            checkIcon.setVisibility(View.GONE);
        } else {
            checkIcon.setVisibility(View.VISIBLE);
        }

        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    int pos = holder.getAdapterPosition();
                    // A holder that is no longer tied to an adapter position reports NO_POSITION,
                    // and the tap is then dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        itemListener.onItemClick(holder, resource, pos);
                    }
                }
            }
        });
    }
}
