/*
 * Displays cutout images from local file paths and reports clicks along with the position and
 * item. Each bind looks the item up through getItem, which returns null for a missing list or an
 * out-of-range position. The file is then loaded with Picasso, which uses one drawable as both
 * placeholder and error image. onCreateViewHolder and onBindViewHolder hand their work to the
 * public createHolder and bindHolder.
 */
package west.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

import west.db.entity.CutoutRes;
import west.view.CutoutImageView;

public class PhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CutoutRes> photos;
    private int spanCount = 2;
    private OnPhotoClickListener listener;

    public PhotoAdapter(Context context, List<CutoutRes> photos, int spanCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.photos = photos;
        setSpanCount(context, spanCount);
    }

    private void setSpanCount(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.b4, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoHolder photoHolder = (PhotoHolder)holder;
        bindHolder(photoHolder, position);
    }

    public void bindHolder(PhotoHolder holder, final int position) {
        final CutoutRes item = getItem(position);
        // When there is no item, or AndroidLifecycleUtils.canLoadImage turns down the view's
        // context, neither the image nor the click listener is set. A recycled holder then keeps
        // what it was last given.
        if (item != null && AndroidLifecycleUtils.canLoadImage(holder.image.getContext())) {
            Picasso.get()
                    .load(new File(item.getPath()))
                    .placeholder(R.drawable.cj)
                    .error(R.drawable.cj)
                    .into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up again at click time. If the list has shrunk since
                    // binding, this yields null and the click is ignored, as it also is when no
                    // listener is set.
                    final CutoutRes item = getItem(position);
                    if (item != null && listener!= null) {
                        listener.onItemClick(position, item);
                    }
                }
            });
        }
    }

    public CutoutRes getItem(int position) {
        // For example, with three items, positions 0 to 2 return an item, while -1 or 3 return
        // null.
        return photos != null && photos.size() > 0 && position >= 0 && position < photos.size() ? photos.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return photos == null ? 0 : photos.size();
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoClickListener {
        void onItemClick(int position, CutoutRes item);
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        private CutoutImageView image;

        public PhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.dh);
        }
    }
}
