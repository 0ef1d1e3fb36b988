/*
 * Brings the media store's image rows under the app's photo folder in line with the files on disk,
 * off the main thread. update() gets the folder from FileUtils and runs two steps in order on one
 * background task. First it deletes the rows whose files are gone. Then it walks the folder tree
 * for photo files and hands their paths to the media scanner, which adds or refreshes their rows.
 * update() returns before either step finishes.
 */
package west.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the media store's photo list, which the gallery pickers read, in line with the photos in
 * the app's folder after photos were saved or deleted.
 */
public class PhotoListHelper {

    /**
     * In the background: drops the media store rows of app photos whose files are gone, and has
     * the photo files of the app's folder (hidden folders left out) scanned in.
     */
    public static void update(Context context) {
        // Only the application context reaches the background task, so the caller's context isn't
        // held while the task runs.
        final Context app = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String photoDir = FileUtils.getPhotoDir();
                removeMissing(app.getContentResolver(), photoDir);
                List<String> files = new ArrayList<>();
                collectPhotos(new File(photoDir), files);
                if (!files.isEmpty()) {
                    // With null MIME types and no callback, nothing waits for the scan; an empty
                    // list skips the scanner call altogether.
                    MediaScannerConnection.scanFile(app, files.toArray(new String[0]), null, null);
                }
            }
        });
    }

    private static void removeMissing(ContentResolver resolver, String photoDir) {
        Cursor cursor = null;
        try {
            // Selects the rows whose file path lies under photoDir, whether directly or in a
            // sub-folder. Only the row id (column 0) and the path (column 1) are read.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                    MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[]{photoDir + "/%"}, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // A row without a path is left alone; a row whose file no longer exists is deleted
                // by its id.
                if (path != null && !new File(path).exists()) {
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.ImageColumns._ID + "=?",
                            new String[]{String.valueOf(cursor.getLong(0))});
                }
            }
        } catch (RuntimeException e) {
            // no media store to bring in line
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void collectPhotos(File dir, List<String> out) {
        File[] children = dir.listFiles();
        // listFiles gives null when dir isn't a readable folder, e.g. when the photo folder
        // doesn't exist yet; then nothing is collected.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Skips names starting with a dot, so dot-folders such as ".temp" and everything
            // inside them are left out of the scan.
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                collectPhotos(child, out);
            } else if (FileUtils.isPhotoFile(child.getName(), true)) {
                out.add(child.getAbsolutePath());
            }
        }
    }
}
