package me.iwf.photopicker.d;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.b.a_2;

/**
 * Stands for PhotoPicker's MediaStoreHelper (not served here): loads the device's photos from
 * MediaStore, newest first, and groups them into folders (MediaStore buckets). The first folder,
 * "All photos", holds every photo.
 */
public class d {

    /** Gets the photo folders once they are loaded (again each time the photos change). */
    public interface b {
        void a(List<me.iwf.photopicker.b.b> directories);
    }

    /** Argument key: true to take GIF images too. */
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static final String INDEX_ALL_PHOTOS = "ALL";
    public static final String ALL_PHOTOS_NAME = "All photos";

    private static final int LOADER_ID = 0;

    static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
    };

    private d() {
    }

    /**
     * Starts loading the photos for the activity (args may say "SHOW_GIF"); the callback runs on
     * the main thread while the activity lives. A new call replaces the previous load.
     */
    public static void a(FragmentActivity activity, Bundle args, b callback) {
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, args, new DirectoryLoaderCallbacks(activity, callback));
    }

    /** Groups the rows (columns as in PROJECTION, newest first) into folders, "All photos" first. */
    static List<me.iwf.photopicker.b.b> toDirectories(Cursor data) {
        me.iwf.photopicker.b.b all = new me.iwf.photopicker.b.b();
        all.setId(INDEX_ALL_PHOTOS);
        all.setName(ALL_PHOTOS_NAME);
        Map<String, me.iwf.photopicker.b.b> buckets = new LinkedHashMap<>();

        if (data != null && data.moveToFirst()) {
            int idColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketIdColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            do {
                String path = data.getString(pathColumn);
                if (path == null) {
                    continue;
                }
                a_2 photo = new a_2(data.getInt(idColumn), path);
                String bucketId = data.getString(bucketIdColumn);
                me.iwf.photopicker.b.b bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new me.iwf.photopicker.b.b();
                    bucket.setId(bucketId);
                    bucket.setName(data.getString(bucketNameColumn));
                    bucket.b(path);
                    bucket.setDateAdded(data.getLong(dateColumn));
                    buckets.put(bucketId, bucket);
                }
                bucket.a(photo);
                all.a(photo);
            } while (data.moveToNext());
        }
        if (all.c().size() > 0) {
            all.b(all.c().get(0).c());
        }
        List<me.iwf.photopicker.b.b> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(buckets.values());
        return directories;
    }

    private static class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private final Context context;
        private final b callback;

        DirectoryLoaderCallbacks(Context context, b callback) {
            this.context = context.getApplicationContext();
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            boolean showGif = args != null && args.getBoolean(EXTRA_SHOW_GIF, false);
            String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
            String[] selectionArgs = {"image/jpeg", "image/png"};
            if (showGif) {
                selection += " or " + MediaStore.Images.Media.MIME_TYPE + "=?";
                selectionArgs = new String[]{"image/jpeg", "image/png", "image/gif"};
            }
            return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            callback.a(toDirectories(data));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
