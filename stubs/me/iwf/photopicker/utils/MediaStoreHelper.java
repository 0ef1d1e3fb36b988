package me.iwf.photopicker.utils;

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

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.entity.PhotoDirectory;

/**
 * Stands for PhotoPicker's MediaStoreHelper (not served here): loads the device's photos from
 * MediaStore, newest first, and groups them into folders (MediaStore buckets). The first folder,
 * "All photos", holds every photo.
 */
public class MediaStoreHelper {

    /** Gets the photo folders once they are loaded (again each time the photos change). */
    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> directories);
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

    private MediaStoreHelper() {
    }

    /**
     * Starts loading the photos for the activity (args may say "SHOW_GIF"); the callback runs on
     * the main thread while the activity lives. A new call replaces the previous load.
     */
    public static void getPhotoDirs(FragmentActivity activity, Bundle args, PhotosResultCallback callback) {
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, args, new DirectoryLoaderCallbacks(activity, callback));
    }

    /** Groups the rows (columns as in PROJECTION, newest first) into folders, "All photos" first. */
    static List<PhotoDirectory> toDirectories(Cursor data) {
        PhotoDirectory all = new PhotoDirectory();
        all.setId(INDEX_ALL_PHOTOS);
        all.setName(ALL_PHOTOS_NAME);
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();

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
                Photo photo = new Photo(data.getInt(idColumn), path);
                String bucketId = data.getString(bucketIdColumn);
                PhotoDirectory bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new PhotoDirectory();
                    bucket.setId(bucketId);
                    bucket.setName(data.getString(bucketNameColumn));
                    bucket.setCoverPath(path);
                    bucket.setDateAdded(data.getLong(dateColumn));
                    buckets.put(bucketId, bucket);
                }
                bucket.addPhoto(photo);
                all.addPhoto(photo);
            } while (data.moveToNext());
        }
        if (all.getPhotos().size() > 0) {
            all.setCoverPath(all.getPhotos().get(0).getPath());
        }
        List<PhotoDirectory> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(buckets.values());
        return directories;
    }

    private static class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private final Context context;
        private final PhotosResultCallback callback;

        DirectoryLoaderCallbacks(Context context, PhotosResultCallback callback) {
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
            callback.onResultCallback(toDirectories(data));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
