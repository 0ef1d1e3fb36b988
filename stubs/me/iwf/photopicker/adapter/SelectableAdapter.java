package me.iwf.photopicker.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;

/**
 * Stands for PhotoPicker's SelectableAdapter (me.iwf.photopicker, not served here), as the
 * project's fork of it has it: a RecyclerView adapter over photo folders that shows the photos of
 * the current folder and keeps the paths of the selected photos.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The photo folders. */
    protected List<PhotoDirectory> photoDirectories;

    /** The paths of the selected photos. */
    protected List<String> selectedPhotos;

    private int currentDirectoryIndex = 0;

    public SelectableAdapter() {
        photoDirectories = new ArrayList<>();
        selectedPhotos = new ArrayList<>();
    }

    /** Shows these folders, from the first one. */
    public void setFolders(List<PhotoDirectory> folders) {
        photoDirectories = folders;
        currentDirectoryIndex = 0;
        notifyDataSetChanged();
    }

    public List<PhotoDirectory> getFolders() {
        return photoDirectories;
    }

    /** Shows the photos of the folder at this index. */
    public void setCurrentDirectoryIndex(int index) {
        currentDirectoryIndex = index;
        notifyDataSetChanged();
    }

    public int getCurrentDirectoryIndex() {
        return currentDirectoryIndex;
    }

    /** Whether the photo is selected. */
    public boolean isSelected(Photo photo) {
        return selectedPhotos.contains(photo.getPath());
    }

    /** Selects the photo, or unselects it if it was selected; returns whether it is now selected. */
    public boolean toggleSelection(Photo photo) {
        if (selectedPhotos.remove(photo.getPath())) {
            return false;
        }
        selectedPhotos.add(photo.getPath());
        return true;
    }

    /** Unselects every photo. */
    public void clearSelection() {
        selectedPhotos.clear();
    }

    /** The items of the current folder (the folder's own list). */
    public List<Photo> getCurrentPhotos() {
        return photoDirectories.get(currentDirectoryIndex).getPhotos();
    }

    /** The paths of the selected photos (the list itself). */
    public List<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * The paths of the photo files (type 1) shown around the item at this position: those of its
     * section, the run of items between the text rows (type 4) before and after it. Without text
     * rows that is every photo file of the current folder.
     */
    public ArrayList<String> getSectionPhotoPaths(int position) {
        List<Photo> items = getCurrentPhotos();
        int start = Math.min(Math.max(position, 0), items.size());
        while (start > 0 && items.get(start - 1).getType() != Photo.TYPE_TEXT) {
            start--;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = start; i < items.size() && (i == position || items.get(i).getType() != Photo.TYPE_TEXT); i++) {
            if (items.get(i).getType() == Photo.TYPE_FILE) {
                paths.add(items.get(i).getPath());
            }
        }
        return paths;
    }
}
