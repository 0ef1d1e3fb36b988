/*
 * Shows a grid of local photo files, each square-cropped to a width taken from the screen and the
 * requested column count, using a single view type and layout. The selection lives in the
 * SelectableAdapter base, and the constructor copies the given paths into it. A long press toggles
 * the photo and turns select mode on; after that, taps on the thumbnail or check box also toggle.
 * A tap does nothing at all, not even a toggle, unless a click listener is set.
 */
package west.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.event.OnPhotoClickListener;
import me.iwf.photopicker.event.OnPhotoLongClickListener;
import me.iwf.photopicker.utils.AndroidLifecycleUtils;

public class PhotoGridAdapter extends me.iwf.photopicker.adapter.SelectableAdapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private OnPhotoClickListener clickListener = null;
    private OnPhotoLongClickListener longClickListener = null;
    private int imageSize;
    private Context context;
    private boolean selectMode = false;
    /**
     * Replaced by the constructor's value through computeColumnWidth.
     */
    private int columnCount = 2;

    public PhotoGridAdapter(Context ctx, ArrayList<String> photoPaths, int columnCount) {
        // Starts with no folders, so getItemCount reports 0 until the base class is given some.
        photoDirectories = new ArrayList<>();

        inflater = LayoutInflater.from(ctx);
        context = ctx;

        computeColumnWidth(ctx, columnCount);

        // The paths are copied, so later changes to the caller's list are not seen here. A null
        // list leaves selectedPhotos empty.
        selectedPhotos = new ArrayList<>();
        if (photoPaths != null) {
            selectedPhotos.addAll(photoPaths);
        }
    }

    private void computeColumnWidth(Context ctx, int columnCount) {
        this.columnCount = columnCount;

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int gap = ctx.getResources().getDimensionPixelSize(R.dimen.gd);
        // For example, a 1080 px screen with a gd gap of 12 and 3 columns gives (1080 - 12) / 3 =
        // 356 px. A columnCount of 0 throws ArithmeticException.
        imageSize = (metrics.widthPixels - gap) / columnCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has type 101, which is the only case onBindViewHolder handles.
        return 101;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.by, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case 101:
                final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
                final Photo photo = getCurrentPhotos().get(position);

                // When canLoadImage rejects the view's context, no load is started and the
                // thumbnail keeps whatever image it already had.
                if (AndroidLifecycleUtils.canLoadImage(photoHolder.thumbnail.getContext())) {
                    Picasso.get()
                            .load(new File(photo.getPath()))
                            .resize(imageSize, imageSize)
                            .centerCrop()
                            .placeholder(R.drawable.cj)
                            .error(R.drawable.cj)
                            .into(photoHolder.thumbnail);
                }

                // Shows the GIF label for paths ending in lower-case "gif"; the check is
                // case-sensitive and does not look for a dot.
                photoHolder.gifLabel.setVisibility(
                        photo.getPath().endsWith("gif") ? View.VISIBLE : View.GONE);

                final boolean isChecked = isSelected(photo);

                // The check box and overlay appear only in select mode, and the overlay covers
                // only unchecked photos.
                if (selectMode) {
                    photoHolder.checkBox.setVisibility(View.VISIBLE);
                    photoHolder.checkBox.setSelected(isChecked);
                    photoHolder.overlay.setVisibility(
                            isChecked ? View.GONE : View.VISIBLE);
                } else {
                    photoHolder.checkBox.setVisibility(View.GONE);
                    photoHolder.overlay.setVisibility(View.GONE);
                }

                setupListeners(photoHolder, position, photo);
                break;
        }
    }

    private void setupListeners(PhotoViewHolder holder, int position, Photo photo) {
        bindListeners(holder, position, photo);
    }

    private void bindListeners(final PhotoViewHolder holder, final int position, final Photo photo) {
        holder.thumbnail.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            // pos is read at click time and sent to the listener, while
                            // notifyItemChanged uses the position captured at bind time.
                            int pos = holder.getAdapterPosition();

                            // Outside select mode a tap only reports to the listener. In select
                            // mode the photo is toggled first, so the listener runs after the new
                            // state is drawn.
                            if (selectMode) {

                                boolean checked = toggleSelection(photo);

                                holder.checkBox.setVisibility(View.VISIBLE);
                                holder.checkBox.setSelected(checked);
                                holder.overlay.setVisibility(
                                        checked ? View.GONE : View.VISIBLE);

                                notifyItemChanged(position);
                            }

                            clickListener.onClick(view, pos, false);
                        }
                    }
                });

        // The check box repeats the thumbnail's click behaviour exactly.
        holder.checkBox.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            int pos = holder.getAdapterPosition();

                            if (selectMode) {
                                boolean checked = toggleSelection(photo);

                                holder.checkBox.setVisibility(View.VISIBLE);
                                holder.checkBox.setSelected(checked);
                                holder.overlay.setVisibility(
                                        checked ? View.GONE : View.VISIBLE);

                                notifyItemChanged(position);
                            }

                            clickListener.onClick(view, pos, false);
                        }
                    }
                });

        // A long click toggles the photo and switches the grid into select mode.
        holder.thumbnail.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean longClick = false;
                        // Without a long-click listener the press does nothing and returns false,
                        // so the platform treats it as unhandled.
                        if (longClickListener != null) {
                            boolean checked = toggleSelection(photo);

                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.checkBox.setSelected(checked);
                            holder.overlay.setVisibility(
                                    checked ? View.GONE : View.VISIBLE);

                            // The listener is told only on the press that enters select mode;
                            // later long presses toggle the photo without reporting.
                            if (!selectMode) {
                                selectMode = true;

                                longClickListener.onLongClick(
                                        position,
                                        photo.getPath(),
                                        isSelected(photo),
                                        holder.thumbnail);
                            }

                            notifyItemChanged(position);
                            longClick = true;
                        }

                        return longClick;
                    }
                });
    }

    /**
     * Only sets the flag, so visible cells keep their current look until they are rebound, for
     * example by refresh.
     */
    public void setSelectMode(boolean flag) {
        selectMode = flag;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public int getItemCount() {
        // Reports 0 while photoDirectories is empty, whatever getCurrentPhotos() holds.
        return photoDirectories.size() == 0 ? 0 : getCurrentPhotos().size();
    }

    public void setClickListener(OnPhotoClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(OnPhotoLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Empties the selection and rebinds every cell; selectMode is left unchanged.
     */
    public void refresh() {
        clearSelection();
        notifyDataSetChanged();
    }

    /**
     * The class is static, so it holds no reference to the adapter. The private thumbnail field
     * can still be reached from the enclosing adapter.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView checkBox;
        TextView gifLabel;
        View overlay;
        private ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.dh);
            gifLabel = itemView.findViewById(R.id.kr);
            checkBox = itemView.findViewById(R.id.d8);
            overlay = itemView.findViewById(R.id.ig);
        }
    }
}
