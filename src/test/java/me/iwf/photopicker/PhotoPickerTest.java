/*
 * Feeds MediaStoreHelper a fake image table through a provider registered under MediaStore's
 * authority. It waits for the helper's callback, which arrives on the main looper, and checks how
 * photos are grouped into folders. The second test drives SelectableAdapter directly, with no
 * RecyclerView. It gives the adapter two folders and picks the second. Then it checks selection
 * toggling, and the paths of one section lying between text rows.
 */
package me.iwf.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import me.iwf.photopicker.adapter.SelectableAdapter;
import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;
import me.iwf.photopicker.utils.MediaStoreHelper;

/** The photo picker's MediaStore folders and the selection kept by its adapter base. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoPickerTest {

    /** The device's image table: three photos in two buckets, newest first. */
    public static class Images extends ContentProvider {
        /**
         * The selection arguments of the latest query. They are static so the test can read, after
         * the helper has finished, what it asked for.
         */
        static String[] lastArgs;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            lastArgs = args;
            // MatrixCursor maps row values by position, so each row's five values must follow the
            // order of the projection the helper passes.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The last value falls 300, 200, 100, so rows come newest first. The query ignores the
            // sort argument.
            cursor.addRow(new Object[]{3, "/sdcard/DCIM/Camera/c.jpg", "b1", "Camera", 300L});
            cursor.addRow(new Object[]{2, "/sdcard/Pictures/p.png", "b2", "Pictures", 200L});
            cursor.addRow(new Object[]{1, "/sdcard/DCIM/Camera/a.jpg", "b1", "Camera", 100L});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void mediaStoreHelperGroupsPhotosIntoFolders() throws Exception {
        // Registers Images under MediaStore.AUTHORITY, so content-resolver queries on the media
        // store land in it.
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<List<PhotoDirectory>> results = new ArrayList<>();
        Bundle args = new Bundle();
        // With SHOW_GIF set, the last assertion expects "image/gif" among the query arguments.
        args.putBoolean("SHOW_GIF", true);

        // The callback only collects the folder list, so the test thread can poll for it.
        MediaStoreHelper.getPhotoDirs(activity, args, new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> directories) {
                results.add(directories);
            }
        });
        // Polls at most 100 times, 20 ms apart (about 2 s). Each pass idles the main looper so a
        // posted callback can run. It stops at the first result.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        // get(0) throws if no result arrived within the wait.
        List<PhotoDirectory> dirs = results.get(0);
        // Three folders: first one with all three photos in cursor order, then Camera with c and
        // a, then Pictures with p.
        assertEquals(3, dirs.size());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c.jpg", "/sdcard/Pictures/p.png", "/sdcard/DCIM/Camera/a.jpg"),
                dirs.get(0).getPhotoPaths());
        assertEquals("Camera", dirs.get(1).getName());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c.jpg", "/sdcard/DCIM/Camera/a.jpg"), dirs.get(1).getPhotoPaths());
        // The cover is the folder's first, newest, photo.
        assertEquals("/sdcard/DCIM/Camera/c.jpg", dirs.get(1).getCoverPath());
        assertEquals(Arrays.asList("/sdcard/Pictures/p.png"), dirs.get(2).getPhotoPaths());
        assertTrue(Arrays.asList(Images.lastArgs).contains("image/gif"));
    }

    @Test
    public void adapterTogglesSelectionAndListsTheSectionOfAPhoto() {
        SelectableAdapter<RecyclerView.ViewHolder> adapter = new SelectableAdapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            // The item count follows the current folder's photo list.
            @Override public int getItemCount() { return getCurrentPhotos().size(); }
        };
        PhotoDirectory folder = new PhotoDirectory();
        Photo x = new Photo(1, "/x.jpg");
        // Positions 0 to 5 are: text "Today", x, y, drawable "7", text "Older", z.
        folder.setPhotos(Arrays.asList(new Photo(0, null, Photo.TYPE_TEXT, "Today"), x, new Photo(2, "/y.jpg"),
                new Photo(3, "7", Photo.TYPE_DRAWABLE, "7"), new Photo(4, null, Photo.TYPE_TEXT, "Older"),
                new Photo(5, "/z.jpg")));
        // Index 0 is an empty folder, so index 1 makes this folder current.
        adapter.setFolders(new ArrayList<>(Arrays.asList(new PhotoDirectory(), folder)));
        adapter.setCurrentDirectoryIndex(1);

        // toggleSelection answers true when the photo becomes selected and false when it is
        // removed.
        assertTrue(adapter.toggleSelection(x));
        assertTrue(adapter.isSelected(x));
        assertEquals(Arrays.asList("/x.jpg"), adapter.getSelectedPhotos());
        assertFalse(adapter.toggleSelection(x));
        assertEquals(0, adapter.getSelectedPhotos().size());

        // Position 2 lies between the "Today" row at 0 and the "Older" row at 4. Its section gives
        // x and y, and the drawable at 3 is left out.
        assertEquals(Arrays.asList("/x.jpg", "/y.jpg"), adapter.getSectionPhotoPaths(2));
        // Position 5 follows "Older", so its section holds only z.
        assertEquals(Arrays.asList("/z.jpg"), adapter.getSectionPhotoPaths(5));
    }
}
