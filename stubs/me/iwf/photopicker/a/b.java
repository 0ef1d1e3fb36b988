package me.iwf.photopicker.a;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.b.a_2;

/**
 * Stands for PhotoPicker's SelectableAdapter (me.iwf.photopicker, not served here), as the
 * project's fork of it has it: a RecyclerView adapter over photo folders that shows the photos of
 * the current folder and keeps the paths of the selected photos.
 */
public abstract class b<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The photo folders. */
    protected List<me.iwf.photopicker.b.b> a;

    /** The paths of the selected photos. */
    protected List<String> b;

    private int currentDirectoryIndex = 0;

    public b() {
        a = new ArrayList<>();
        b = new ArrayList<>();
    }

    /** Shows these folders, from the first one. */
    public void setFolders(List<me.iwf.photopicker.b.b> folders) {
        a = folders;
        currentDirectoryIndex = 0;
        notifyDataSetChanged();
    }

    public List<me.iwf.photopicker.b.b> getFolders() {
        return a;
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
    public boolean a(a_2 photo) {
        return b.contains(photo.c());
    }

    /** Selects the photo, or unselects it if it was selected; returns whether it is now selected. */
    public boolean b(a_2 photo) {
        if (b.remove(photo.c())) {
            return false;
        }
        b.add(photo.c());
        return true;
    }

    /** Unselects every photo. */
    public void b() {
        b.clear();
    }

    /** The items of the current folder (the folder's own list). */
    public List<a_2> c() {
        return a.get(currentDirectoryIndex).c();
    }

    /** The paths of the selected photos (the list itself). */
    public List<String> e() {
        return b;
    }

    /**
     * The paths of the photo files (type 1) shown around the item at this position: those of its
     * section, the run of items between the text rows (type 4) before and after it. Without text
     * rows that is every photo file of the current folder.
     */
    public ArrayList<String> b(int position) {
        List<a_2> items = c();
        int start = Math.min(Math.max(position, 0), items.size());
        while (start > 0 && items.get(start - 1).b() != a_2.TYPE_TEXT) {
            start--;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = start; i < items.size() && (i == position || items.get(i).b() != a_2.TYPE_TEXT); i++) {
            if (items.get(i).b() == a_2.TYPE_FILE) {
                paths.add(items.get(i).c());
            }
        }
        return paths;
    }
}
