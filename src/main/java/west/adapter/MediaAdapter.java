/*
 * Drives a RecyclerView picker grid of square thumbnails, placeholder cells, full-width text rows
 * and ad rows, reading its items from the SelectableAdapter base through getCurrentPhotos(). The
 * constructor measures the screen once to fix the square thumbnail edge that every Picasso load
 * uses. Binding attaches click and long-click listeners that consult the optional validator,
 * toggle the shared selection, and then report to the select and long-click listeners. The
 * selectMode flag decides whether a tap toggles the selection directly or only reports it. Until
 * setSpans is called, the span values are 0, so getItemWidth and getSpanSize give 0 for many
 * positions.
 */
package west.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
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

import io.github.sin3hz.fastjumper.adapter.RatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

import make.ui.traffic.GeelyIpav;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.event.OnItemCheckListener;
import me.iwf.photopicker.event.OnPhotoLongClickListener;
import me.iwf.photopicker.event.OnPhotoSelectListener;

/**
 * Picker grid mixing photo files (1), drawable-id items (2), placeholder cells (3), text rows (4)
 * and ad rows (5). The type comes from each item's getType().
 */
public class MediaAdapter extends me.iwf.photopicker.adapter.SelectableAdapter<RecyclerView.ViewHolder> {

    /**
     * Holds the application context, so the adapter keeps no reference to the ctx that was passed
     * in.
     */
    private Context context;

    private OnPhotoSelectListener selectListener = null;
    private OnPhotoLongClickListener longClickListener = null;
    /**
     * Optional gate that updateSelection consults; a false answer cancels both the toggle and the
     * select-listener call.
     */
    private OnItemCheckListener selectionValidator = null;
    private View.OnClickListener externalClickListener = null;

    /**
     * The width that getItemWidth reports for every item type except 1 and 2.
     */
    private int headerSize;
    private int columnSpan;
    /**
     * footerSpan is the span that text rows, ad rows and positions at or past the item count take
     * in getSpanSize.
     */
    private int footerSpan;
    /**
     * The edge of the square, in pixels, that thumbnails are resized to; it is fixed once in the
     * constructor.
     */
    private int itemSize = 0;
    /**
     * When true, a tap on a media cell only reports to selectListener, and bindMedia hides the
     * check icon and overlay. When false, a tap toggles the selection and shows the checked state.
     */
    private boolean selectMode = false;
    private boolean pending = false;
    private List<Photo> cachedItems = new ArrayList<>();
    private int mode;
    private boolean lockSelection = false;
    private com.facebook.ads.NativeAd adView;
    private boolean tinted;

    public MediaAdapter(Context ctx, int mode, boolean selectMode,
                        ArrayList<String> photoPaths,
                        boolean tinted) {
        // The original ctx is still used below to get the window service and the dimensions.
        context = ctx.getApplicationContext();
        this.mode = mode;
        this.selectMode = selectMode;

        if (photoPaths != null) {
            // Shares the caller's list instead of copying it, so changes on either side are seen
            // by both. A null list keeps selectedPhotos as it was.
            selectedPhotos = photoPaths;
        }

        headerSize = context.getResources().getDimensionPixelSize(R.dimen.hs);
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);

        int spacing = ctx.getResources().getDimensionPixelSize(R.dimen.fx);
        // Splits the screen into three equal columns: the width minus the fx spacing, divided by
        // 3. For example, (1080 - 30) / 3 = 350 px; integer division drops the remainder.
        itemSize = (metrics.widthPixels - spacing) / 3;

        this.tinted = tinted;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the cases below leaves holder null, and the method returns it as is.
        RecyclerView.ViewHolder holder = null;
        View view = null;

        switch (viewType) {
            // 1: local file, 2: drawable resource, 3: placeholder cell
            case Photo.TYPE_FILE:
            case Photo.TYPE_DRAWABLE:
            case Photo.TYPE_PLACEHOLDER:

                // Types 1 to 3 share layout cq, and onBindViewHolder shows or hides the
                // placeholder child to tell them apart.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cq, parent, false);
                holder = new MediaViewHolder(view);
                break;
            case Photo.TYPE_TEXT:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cp, parent, false);
                holder = new TextViewHolder(view);
                break;
            case Photo.TYPE_AD:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.c2, parent, false);
                holder = new AdViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        int type = getItemViewType(position);
        switch (type) {
            case Photo.TYPE_FILE:
            case Photo.TYPE_DRAWABLE:

                // The listeners below close over this position and photo, so they act on the
                // values from the most recent bind.
                final Photo photo = getCurrentPhotos().get(position);
                final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                // The holder may last have been bound as a placeholder cell, since types 1 to 3
                // share it, so the placeholder view is hidden again here.
                mediaHolder.placeholder.setVisibility(View.GONE);

                bindMedia(mediaHolder, position, photo, type);

                // The cell and its check icon both route to updateSelection, so a tap anywhere on
                // the cell has the same effect.
                mediaHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSelection(mediaHolder, position, photo);
                    }
                });

                mediaHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSelection(mediaHolder, position, photo);
                    }
                });

                // Only type 1 (file) items get long-click behaviour, and only while selectMode is
                // true. Mode 2 only reports the press, while mode 1 toggles the photo and then
                // leaves select mode.
                if (selectMode && mode == 2
                        && type == 1) {
                    mediaHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (longClickListener != null) {
                                longClickListener.onLongClick(
                                        position,
                                        photo.getPath(),
                                        isSelected(photo),
                                        mediaHolder.container);
                            }
                            // Returning true consumes the long press, so no click is delivered
                            // after it.
                            return true;
                        }
                    });

                    mediaHolder.checkIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (longClickListener != null) {
                                longClickListener.onLongClick(
                                        position,
                                        photo.getPath(),
                                        isSelected(photo),
                                        mediaHolder.container);
                            }
                            return true;
                        }
                    });
                } else if (selectMode && mode == 1
                        && type == 1) {
                    mediaHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            boolean res = false;
                            // Checked again at press time because selectMode may have been turned
                            // off after this cell was bound; in that case the press is not
                            // consumed.
                            if (selectMode) {
                                // The photo is toggled before reporting, so the listener's
                                // isSelected argument is the new state.
                                boolean checked = toggleSelection(photo);

                                mediaHolder.checkIcon.setVisibility(View.VISIBLE);
                                mediaHolder.checkIcon.setSelected(checked);
                                mediaHolder.overlay.setVisibility(
                                        checked ? View.GONE : View.VISIBLE);
                                if (longClickListener != null) {
                                    longClickListener.onLongClick(
                                            position,
                                            photo.getPath(),
                                            isSelected(photo),
                                            mediaHolder.container);
                                }

                                // With select mode off, rebinding every cell makes bindMedia show
                                // the check icons and overlays, and the else branch below removes
                                // these long-click listeners.
                                selectMode = false;
                                notifyDataSetChanged();
                                res = true;
                            }
                            return res;
                        }
                    });

                } else {
                    // A recycled cell drops the listener it was given while select mode was on.
                    mediaHolder.container.setOnLongClickListener(null);
                    mediaHolder.checkIcon.setOnLongClickListener(null);
                }

                break;
            case Photo.TYPE_PLACEHOLDER:
                // A placeholder cell hides the thumbnail, check icon and overlay, and passes taps
                // straight to externalClickListener without touching the selection.
                final MediaViewHolder stockHolder = (MediaViewHolder) holder;
                stockHolder.placeholder.setVisibility(View.VISIBLE);
                stockHolder.thumbnail.setVisibility(View.GONE);
                stockHolder.checkIcon.setVisibility(View.GONE);
                stockHolder.overlay.setVisibility(View.GONE);

                stockHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (externalClickListener != null) {
                            externalClickListener.onClick(v);
                        }
                    }
                });

                break;
            case Photo.TYPE_TEXT:
                // Type 4 items carry their label text in getLabel().
                final Photo separator = getCurrentPhotos().get(position);
                ((TextViewHolder) holder).label.setText(separator.getLabel());
                // Only a tinted adapter overrides the label colour from the layout.
                if (tinted) {
                    ((TextViewHolder) holder).label.setTextColor(Color.parseColor("#F1F1F1"));
                }
                break;
        }
    }

    private void bindMedia(final MediaViewHolder holder,
                           final int position,
                           final Photo photo,
                           int type) {

        // getRatio gives 1.0 for every position, so each media cell gets a 1:1 height ratio.
        float ratio = getRatio(holder.getAdapterPosition());
        holder.container.setHeightRatio(ratio);

        if (type == 1) {
            Picasso.get()
                    .load("file://" + photo.getPath())
                    .resize(itemSize, itemSize)
                    .centerCrop()
                    .placeholder(R.drawable.cj)
                    .error(R.drawable.cj)
                    .into(holder.thumbnail);
        } else {
            // The path holds a drawable resource id for these items.
            Picasso.get()
                    .load(Integer.valueOf(photo.getPath()))
                    .resize(itemSize, itemSize)
                    .centerCrop()
                    .placeholder(R.drawable.cj)
                    .error(R.drawable.cj)
                    .into(holder.thumbnail);
        }

        final boolean isChecked = isSelected(photo);
        // In select mode the check icon and overlay are hidden. Otherwise the icon shows the
        // checked state, and the overlay covers only unchecked photos.
        if (selectMode) {

            holder.checkIcon.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);


        } else {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setSelected(isChecked);
            holder.overlay.setVisibility(
                    isChecked ? View.GONE : View.VISIBLE);
        }

        // Scale is reset to 1 on every bind, so a recycled view shows at full size whatever scale
        // it had before.
        ViewCompat.setScaleX(holder.thumbnail, 1.0f);
        ViewCompat.setScaleY(holder.thumbnail, 1.0f);
    }

    private void updateSelection(MediaViewHolder holder, int position, Photo photo) {

        boolean passed = true;

        // The validator gets the selection count as it would be after this toggle.
        if (selectionValidator != null) {
            // For example, with 2 photos selected, tapping an unselected photo passes 3 and
            // tapping a selected one passes 1.
            passed = selectionValidator.onItemCheck(position, photo, getSelectedPhotos().size() + (isSelected(photo) ? -1 : 1));
        }

        if (passed) {
            // Outside select mode toggleSelection(photo) runs before the listener call, so the
            // listener sees isSelected(photo) as it stands after that call.
            if (!selectMode) {
                boolean checked = toggleSelection(photo);

                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setSelected(checked);
                holder.overlay.setVisibility(checked ? View.GONE : View.VISIBLE);
            }

            // In select mode nothing has been toggled, so the listener gets the unchanged state,
            // the selectMode flag and the paths from getSectionPhotoPaths for this position.
            if (selectListener != null) {
                selectListener.onPhotoSelect(
                        position,
                        photo.getPath(),
                        isSelected(photo),
                        selectMode,
                        getSectionPhotoPaths(position));
            }

            // Rebinds this one cell so that bindMedia redraws it from the updated selection.
            if (!selectMode) {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The item's own type is used as the view type, so it has to be one of the types that
        // onCreateViewHolder builds.
        return getCurrentPhotos().get(position).getType();
    }

    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Reports 0 while photoDirectories is empty, whatever getCurrentPhotos() holds.
        return photoDirectories.size() == 0 ? 0 : getCurrentPhotos().size();
    }

    /**
     * Clamps position into 0..count-1 before reading. For example, -3 becomes 0, and 12 with 10
     * items becomes 9. With zero items the position becomes -1, and that is what is passed to
     * getPath.
     */
    public String getSafePath(int position) {

        if (position < 0) {
            position = 0;
        }
        if (position >= getItemCount()) {
            position = getItemCount() - 1;
        }
        return getPath(position);
    }

    public String getPath(int position) {

        // Returns the item's label rather than its getPath() value.
        return getCurrentPhotos().get(position).getLabel();
    }

    /** The paths of the checked photos, in a new list. */
    public List<String> getSelectedPaths() {
        return new ArrayList<>(getSelectedPhotos());
    }

    /** The paths of the photo files of the current folder. */
    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>();
        // An empty photoDirectories gives an empty list without reading getCurrentPhotos, which
        // matches getItemCount.
        if (photoDirectories.size() > 0) {
            for (Photo photo : getCurrentPhotos()) {
                if (photo.getType() == Photo.TYPE_FILE) {
                    paths.add(photo.getPath());
                }
            }
        }
        return paths;
    }

    private float getRatio(int position) {
        float ratio = 1.0f;

        return ratio;
    }

    /**
     * Types 1 and 2 get columnSpan times getRatio, cast to int, which is columnSpan itself at a
     * ratio of 1.0. Every other type gets headerSize.
     */
    public int getItemWidth(int position) {
        int res = headerSize;
        int type = getItemViewType(position);
        if (type == 1 || type == 2) {
            res = (int) (columnSpan * getRatio(position));
        }
        return res;
    }

    /**
     * Text rows, ad rows and any position at or past the item count take footerSpan so they can
     * fill a row; media and placeholder cells take one column. For example, after setSpans(1, 3),
     * a text row spans 3.
     */
    public int getSpanSize(int position) {
        if (position >= getItemCount()) {
            return footerSpan;
        }

        if (getItemViewType(position) == 4 ||
                getItemViewType(position) == 5) {
            return footerSpan;
        }
        return 1;
    }

    /**
     * Both values stay 0 until this is called, so it has to run before the layout asks for widths
     * or spans.
     */
    public void setSpans(int columnSpan, int footerSpan) {
        this.columnSpan = columnSpan;
        this.footerSpan = footerSpan;
    }

    public void setSelectListener(OnPhotoSelectListener listener) {
        this.selectListener = listener;
    }

    public void setLongClickListener(OnPhotoLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setClickFilter(OnItemCheckListener listener) {
        this.selectionValidator = listener;
    }

    public void setExternalClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }

    /**
     * Empties the selection and rebinds every cell; selectMode stays as it is.
     */
    public void refresh() {
        clearSelection();
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean flag) {
        selectMode = flag;
        // Unlike PhotoGridAdapter, this also calls clearSelection() and rebinds every cell, so callers need not
        // refresh.
        clearSelection();
        notifyDataSetChanged();
    }

    /**
     * Destroys and drops the held native ad; calling it again does nothing, because the field is
     * then null.
     */
    public void releaseAd() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * One holder class serves types 1 to 3. The layout's root has to be a RatioFrameLayout,
     * because container is a direct cast of itemView.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView checkIcon;
        View overlay;
        RatioFrameLayout container;
        View placeholder;

        public MediaViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.d6);
            checkIcon = itemView.findViewById(R.id.d8);
            overlay = itemView.findViewById(R.id.ig);
            container = (RatioFrameLayout) itemView;
            placeholder = itemView.findViewById(R.id.lk);
        }
    }

    /**
     * icon is looked up by the same d8 id as MediaViewHolder's check icon; onBindViewHolder only
     * sets the label.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView label;
        ImageView icon;

        public TextViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            label = itemView.findViewById(R.id.lj);
            icon = itemView.findViewById(R.id.d8);
        }
    }

    /**
     * Holds the ad row's root view and the banner view found by id jt.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        View root;
        GeelyIpav adBanner;

        public AdViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            adBanner = itemView.findViewById(R.id.jt);
        }

    }
}
