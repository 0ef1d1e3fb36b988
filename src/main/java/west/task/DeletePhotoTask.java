/*
 * Deletes a list of files in the background, optionally with their media store rows, then reports
 * on the main thread. doInBackground fills the deleted list and the failed count. onPostExecute,
 * which AsyncTask runs afterwards, posts a PhotoListChangedEvent and then calls the callback. Like
 * any AsyncTask, each instance runs once.
 */
package west.task;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import west.model.PhotoListChangedEvent;

/**
 * Deletes files in the background and reports on the main thread: first the files that were
 * deleted, then either that all are gone or how many could not be deleted. Empty paths are
 * skipped, and a file that is already missing counts as gone.
 */
public class DeletePhotoTask extends AsyncTask<Void, Void, Void> {

    public interface DeletePhotoCallback {
        /** @param count how many files were deleted; paths lists them */
        void onDeleted(int count, List<String> paths);

        /** Every file is gone. @param count how many files were deleted */
        void onDeleteDone(int count);

        /** @param failedCount how many files could not be deleted */
        void onDeleteError(int failedCount);
    }

    private final Context context;
    private final List<String> paths;
    private final DeletePhotoCallback callback;
    private final boolean notifyChange;
    private final boolean updateMediaStore;

    /**
     * Written only on the worker thread and read only in onPostExecute. AsyncTask orders the two,
     * so no lock is used.
     */
    private final List<String> deleted = new ArrayList<>();
    private int failed;

    /**
     * @param callback         may be null
     * @param notifyChange     post a {@link PhotoListChangedEvent} when files were deleted, so
     *                         the photo lists load again
     * @param updateMediaStore also remove the deleted files from the media store, so galleries
     *                         stop showing them
     */
    public DeletePhotoTask(Context context, List<String> paths, DeletePhotoCallback callback,
                           boolean notifyChange, boolean updateMediaStore) {
        // Keeps the application context, so a pending task does not hold on to a screen.
        this.context = context.getApplicationContext();
        // Copied, so later changes to the caller's list don't reach the worker thread. A null list
        // becomes an empty one, which ends in onDeleteDone(0).
        this.paths = paths == null ? new ArrayList<String>() : new ArrayList<>(paths);
        this.callback = callback;
        this.notifyChange = notifyChange;
        this.updateMediaStore = updateMediaStore;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            // A missing file is counted neither as deleted nor as failed.
            if (!file.exists()) {
                continue;
            }
            if (file.delete()) {
                deleted.add(path);
                if (updateMediaStore) {
                    // Runs only after the file itself is gone, so a failed file delete keeps its
                    // gallery row.
                    removeFromMediaStore(path);
                }
            } else {
                failed++;
            }
        }
        return null;
    }

    private void removeFromMediaStore(String path) {
        try {
            // Matches rows whose DATA column equals the path string exactly, so the path must be
            // spelled the way the store recorded it.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            // the file is gone; a media store that refuses the delete only leaves a stale row
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // The event goes out even with no callback, and before any callback.
        if (notifyChange && !deleted.isEmpty()) {
            EventBus.getDefault().post(new PhotoListChangedEvent());
        }
        if (callback == null) {
            return;
        }
        // Example: three paths, one missing, one deleted, one refused, give onDeleted(1, [that
        // path]) and then onDeleteError(1). With all paths missing, only onDeleteDone(0) is
        // called. The list passed is the task's own.
        if (!deleted.isEmpty()) {
            callback.onDeleted(deleted.size(), deleted);
        }
        if (failed == 0) {
            callback.onDeleteDone(deleted.size());
        } else {
            callback.onDeleteError(failed);
        }
    }
}
