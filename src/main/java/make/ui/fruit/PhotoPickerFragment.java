/*
 * Runs two RecyclerViews over one list of MediaStore folders: a grid backed by MediaAdapter that
 * shows the current folder's photos, and a folder list (AlbumAdapter) that picks which folder the
 * grid shows. The arguments from newInstance configure the adapter in onActivityCreated, and
 * photos are loaded once storage read permission is granted. onPhotosLoaded installs the folders,
 * applies the start selection and start folder on its first run only, and refreshes both lists.
 * Host listeners are kept in fields and passed to the adapter whenever it exists, so they may be
 * set before or after the view is created.
 */
package make.ui.fruit;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;
import me.iwf.photopicker.event.OnDirectoryClickListener;
import me.iwf.photopicker.event.OnItemCheckListener;
import me.iwf.photopicker.event.OnPhotoLongClickListener;
import me.iwf.photopicker.event.OnPhotoSelectListener;
import me.iwf.photopicker.utils.MediaStoreHelper;

import west.adapter.MediaAdapter;

/**
 * The device's photos (MediaStore) for the pickers: a three-column grid of one folder's photos
 * and, one step back, the list of folders. What a tap does depends on the preview mode: in
 * preview mode a tap reports the photo (to open or preview it), otherwise it checks or unchecks
 * it. A long press reports the photo (mode 2) or checks it and leaves preview mode (mode 1).
 */
public class PhotoPickerFragment extends Fragment {

    /** getViewMode(): the folder list is shown. */
    public static final int VIEW_MODE_ALBUMS = 0;
    /** getViewMode(): the photos of one folder are shown. */
    public static final int VIEW_MODE_PHOTOS = 1;

    /**
     * Argument keys written by the eight-argument newInstance and read in onActivityCreated,
     * loadPhotos and onPhotosLoaded.
     */
    private static final String ARG_LONG_CLICK_MODE = "long_click_mode";
    private static final String ARG_ORIGINAL_IDS = "original_ids";
    private static final String ARG_PREVIEW = "preview";
    private static final String ARG_CAMERA = "camera";
    private static final String ARG_GIF = "gif";
    private static final String ARG_PATHS = "photo_paths";
    private static final String ARG_DIR = "dir_name";
    private static final String ARG_TINTED = "tinted";

    /**
     * Column count for the grid layout, also passed to MediaAdapter.setSpans.
     */
    private static final int COLUMNS = 3;
    /**
     * Request code matched in onRequestPermissionsResult to tell this request apart from others
     * the host may make.
     */
    private static final int REQUEST_READ_STORAGE = 21;

    /** Told with the checked paths each time they change. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<String> paths);
    }

    /** Told when the picker is hidden or shown again. */
    public interface OnVisibilityListener {
        void onHidden();

        void onShown();
    }

    private RecyclerView mPhotoList;
    private RecyclerView mAlbumList;

    private MediaAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Starts empty so AlbumAdapter can count items before the scan returns; onPhotosLoaded
     * replaces it with the scan's list.
     */
    private List<PhotoDirectory> directories = new ArrayList<>();
    private int viewMode = VIEW_MODE_PHOTOS;
    /**
     * false until the first scan result is handled; the start selection and the start folder are
     * applied only while it is false.
     */
    private boolean loaded;

    private OnPhotoSelectListener photoClickListener;
    private OnItemCheckListener itemCheckListener;
    private OnDirectoryClickListener directoryClickListener;
    private OnPhotoLongClickListener photoLongClickListener;
    private View.OnClickListener cameraClickListener;
    private OnSelectionChangedListener selectionChangedListener;
    private OnVisibilityListener visibilityListener;

    /** The picker with the camera cell, for the hosts that offer the camera (TigerPick's edit and scene). */
    public static PhotoPickerFragment newInstance(int longClickMode, ArrayList<Integer> originalIds,
                                                  boolean previewMode, boolean showGif) {
        // Delegates with showCamera true, no start paths, no start folder and no tint.
        return newInstance(longClickMode, originalIds, previewMode, true, showGif, null, null);
    }

    public static PhotoPickerFragment newInstance(int longClickMode, ArrayList<Integer> originalIds,
                                                  boolean previewMode, boolean showCamera, boolean showGif,
                                                  ArrayList<String> photoPaths, String dirName) {
        // Delegates with tinted false.
        return newInstance(longClickMode, originalIds, previewMode, showCamera, showGif, photoPaths,
                dirName, false);
    }

    /**
     * @param longClickMode 1: a long press checks the photo and leaves preview mode; 2: it only
     *                      reports the photo; 0: no long press
     * @param originalIds   MediaStore ids of the photos checked at the start, or null
     * @param previewMode   true: a tap reports the photo; false: a tap checks it
     * @param showCamera    true to put a camera cell first in the grid of all photos
     * @param showGif       true to list GIF images too
     * @param photoPaths    paths of the photos checked at the start, or null
     * @param dirName       the folder shown first, or null for all photos
     * @param tinted        true for light text on a dark background
     */
    public static PhotoPickerFragment newInstance(int longClickMode, ArrayList<Integer> originalIds,
                                                  boolean previewMode, boolean showCamera, boolean showGif,
                                                  ArrayList<String> photoPaths, String dirName,
                                                  boolean tinted) {
        Bundle args = new Bundle();
        args.putInt(ARG_LONG_CLICK_MODE, longClickMode);
        args.putIntegerArrayList(ARG_ORIGINAL_IDS, originalIds);
        args.putBoolean(ARG_PREVIEW, previewMode);
        args.putBoolean(ARG_CAMERA, showCamera);
        args.putBoolean(ARG_GIF, showGif);
        args.putStringArrayList(ARG_PATHS, photoPaths);
        args.putString(ARG_DIR, dirName);
        args.putBoolean(ARG_TINTED, tinted);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        mPhotoList = root.findViewById(R.id.picker_photos);
        mAlbumList = root.findViewById(R.id.picker_albums);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Built here rather than in onCreateView because it needs both the context and the
        // arguments; listeners set earlier are handed over right after.
        photoAdapter = new MediaAdapter(getContext(), args.getInt(ARG_LONG_CLICK_MODE),
                args.getBoolean(ARG_PREVIEW), args.getStringArrayList(ARG_PATHS),
                args.getBoolean(ARG_TINTED));
        photoAdapter.setSpans(1, COLUMNS);
        photoAdapter.setSelectListener(new OnPhotoSelectListener() {
            @Override
            public void onPhotoSelect(int position, String path, boolean checked, boolean preview, ArrayList<String> paths) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoSelect(position, path, checked, preview, paths);
                }
                // A tap in preview mode only reports the photo and leaves the checked set
                // unchanged, so only a checking tap sends a selection event.
                if (!preview) {
                    notifySelectionChanged();
                }
            }
        });
        photoAdapter.setLongClickListener(new OnPhotoLongClickListener() {
            @Override
            public void onLongClick(int position, String path, boolean checked, View view) {
                if (photoLongClickListener != null) {
                    photoLongClickListener.onLongClick(position, path, checked, view);
                }
                // A long press can check the photo in mode 1, so the selection is sent again every
                // time.
                notifySelectionChanged();
            }
        });
        // Listeners the host set before this point wait in fields and are passed on here; the
        // setters handle the later order.
        photoAdapter.setClickFilter(itemCheckListener);
        photoAdapter.setExternalClickListener(cameraClickListener);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMNS);
        // The grid asks the adapter for the span of each position, so cells need not all take one
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return photoAdapter.getSpanSize(position);
            }
        });
        mPhotoList.setLayoutManager(layoutManager);
        mPhotoList.setAdapter(photoAdapter);

        albumAdapter = new AlbumAdapter();
        mAlbumList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAlbumList.setAdapter(albumAdapter);
        // Opens on the photo grid, which stays empty until the scan fills the adapter.
        showViewMode(VIEW_MODE_PHOTOS);

        // Without the permission the scan waits for the user's answer; a refusal leaves the grid
        // empty, and nothing here asks again.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked because a single permission was requested; a cancelled
        // request arrives with empty results and loads nothing.
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        Bundle scanArgs = new Bundle();
        scanArgs.putBoolean(MediaStoreHelper.EXTRA_SHOW_GIF, getArguments().getBoolean(ARG_GIF));
        MediaStoreHelper.getPhotoDirs(getActivity(), scanArgs, new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> result) {
                // The scan answers asynchronously, and a fragment that is no longer attached
                // ignores the result.
                if (isAdded()) {
                    onPhotosLoaded(result);
                }
            }
        });
    }

    private void onPhotosLoaded(List<PhotoDirectory> result) {
        Bundle args = getArguments();
        directories = result;
        // The first folder gets a placeholder entry at position 0 to serve as the camera cell; the
        // code here counts and preselects only TYPE_FILE entries, so the placeholder never appears
        // in a folder count or the start selection.
        if (args.getBoolean(ARG_CAMERA) && !directories.isEmpty()) {
            directories.get(0).getPhotos().add(0, new Photo(0, "", Photo.TYPE_PLACEHOLDER, ""));
        }
        // Applied once, so later rescans do not re-check photos the user has since unchecked.
        // isSelected guards the toggle, because toggling a photo that the start paths already
        // checked would uncheck it.
        if (!loaded) {
            ArrayList<Integer> originalIds = args.getIntegerArrayList(ARG_ORIGINAL_IDS);
            if (originalIds != null && !directories.isEmpty()) {
                for (Photo photo : directories.get(0).getPhotos()) {
                    if (photo.getType() == Photo.TYPE_FILE && originalIds.contains(photo.getId())
                            && !photoAdapter.isSelected(photo)) {
                        photoAdapter.toggleSelection(photo);
                    }
                }
            }
        }
        // The current folder index survives rescans; on the first run a folder named dirName
        // replaces it, and a name with no match leaves it unchanged.
        int index = photoAdapter.getCurrentDirectoryIndex();
        String dirName = args.getString(ARG_DIR);
        if (!loaded && dirName != null) {
            for (int i = 0; i < directories.size(); i++) {
                if (dirName.equals(directories.get(i).getName())) {
                    index = i;
                    break;
                }
            }
        }
        photoAdapter.setFolders(directories);
        // Falls back to the first folder when the kept index no longer exists; for example, index
        // 4 after a rescan that returns 3 folders becomes 0.
        photoAdapter.setCurrentDirectoryIndex(index < directories.size() ? index : 0);
        // The folder list reads the same directories field, so it only needs to be redrawn.
        albumAdapter.notifyDataSetChanged();
        loaded = true;
    }

    private void openDirectory(int position) {
        photoAdapter.setCurrentDirectoryIndex(position);
        // Scrolls to the top so a newly opened folder does not start at the previous folder's
        // offset.
        mPhotoList.scrollToPosition(0);
        showViewMode(VIEW_MODE_PHOTOS);
        if (directoryClickListener != null) {
            PhotoDirectory directory = directories.get(position);
            directoryClickListener.onClick(position, directory.getName(), directory);
        }
    }

    private void showViewMode(int mode) {
        viewMode = mode;
        // Exactly one list is visible at a time; viewMode records which one for getViewMode and
        // getBackStackCount.
        mPhotoList.setVisibility(mode == VIEW_MODE_PHOTOS ? View.VISIBLE : View.GONE);
        mAlbumList.setVisibility(mode == VIEW_MODE_ALBUMS ? View.VISIBLE : View.GONE);
    }

    private void notifySelectionChanged() {
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(photoAdapter.getSelectedPaths());
        }
    }

    /** Shows the list of folders. */
    public void showAlbums() {
        showViewMode(VIEW_MODE_ALBUMS);
    }

    /** @return VIEW_MODE_ALBUMS or VIEW_MODE_PHOTOS */
    public int getViewMode() {
        return viewMode;
    }

    /** @return the steps back inside the picker: 1 while a folder's photos show, 0 on the folder list */
    public int getBackStackCount() {
        return viewMode == VIEW_MODE_PHOTOS ? 1 : 0;
    }

    /**
     * Unchecks every photo.
     *
     * @param previewMode whether taps report photos (true) or check them (false) from now on
     */
    public void resetSelection(boolean previewMode) {
        // Before onActivityCreated there is no adapter yet, and the call does nothing.
        if (photoAdapter != null) {
            photoAdapter.setSelectMode(previewMode);
            notifySelectionChanged();
        }
    }

    /** Closes the folder list: the photos of the folder shown last come back. */
    public void hide() {
        showViewMode(VIEW_MODE_PHOTOS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state on to the host after super has run, with one call for each
        // change.
        if (visibilityListener != null) {
            if (hidden) {
                visibilityListener.onHidden();
            } else {
                visibilityListener.onShown();
            }
        }
    }

    public MediaAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    public void setOnPhotoClickListener(OnPhotoSelectListener listener) {
        this.photoClickListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.itemCheckListener = listener;
        // Stored for an adapter created later, and applied now to one that already exists.
        if (photoAdapter != null) {
            photoAdapter.setClickFilter(listener);
        }
    }

    public void setOnDirectoryClickListener(OnDirectoryClickListener listener) {
        this.directoryClickListener = listener;
    }

    public void setOnPhotoLongClickListener(OnPhotoLongClickListener listener) {
        this.photoLongClickListener = listener;
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        this.cameraClickListener = listener;
        // Same pattern as the item check listener: kept in the field, and passed on at once if the
        // adapter is already built.
        if (photoAdapter != null) {
            photoAdapter.setExternalClickListener(listener);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    public void setOnVisibilityListener(OnVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void onDestroy() {
        // Guarded because the fragment can be destroyed before onActivityCreated has created the
        // adapter.
        if (photoAdapter != null) {
            photoAdapter.releaseAd();
        }
        super.onDestroy();
    }

    /** The folder list: cover, name and number of photos; a tap opens the folder. */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.picker_album_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, int position) {
            PhotoDirectory directory = directories.get(position);
            holder.name.setText(directory.getName());
            // Counts only TYPE_FILE entries, so the camera placeholder added to the first folder
            // is left out of its count.
            int count = 0;
            for (Photo photo : directory.getPhotos()) {
                if (photo.getType() == Photo.TYPE_FILE) {
                    count++;
                }
            }
            holder.count.setText(String.valueOf(count));
            if (directory.getCoverPath() != null) {
                // Decodes each cover at the cell size instead of at the full size of the photo.
                int size = getResources().getDimensionPixelSize(R.dimen.picker_album_cover);
                Picasso.get().load(new File(directory.getCoverPath())).resize(size, size).centerCrop()
                        .placeholder(R.drawable.cj).into(holder.cover);
            } else {
                holder.cover.setImageResource(R.drawable.cj);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at tap time because the bound position
                    // can be out of date after changes; NO_POSITION means the item is on its way
                    // out.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        openDirectory(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return directories.size();
        }
    }

    private static class AlbumViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.picker_album_cover);
            name = itemView.findViewById(R.id.picker_album_name);
            count = itemView.findViewById(R.id.picker_album_count);
        }
    }
}
