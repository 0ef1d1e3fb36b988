/*
 * Runs DeletePhotoTask over real files in a temporary folder. It records the callbacks in call
 * order and counts PhotoListChangedEvent posts on the default EventBus.
 */
package west.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import west.model.PhotoListChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class DeletePhotoTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private int listChanged;

    private final DeletePhotoTask.DeletePhotoCallback callback = new DeletePhotoTask.DeletePhotoCallback() {
        @Override
        public void onDeleted(int count, List<String> paths) {
            calls.add("deleted " + count + " " + paths);
        }

        @Override
        public void onDeleteDone(int count) {
            calls.add("done " + count);
        }

        @Override
        public void onDeleteError(int failedCount) {
            calls.add("error " + failedCount);
        }
    };

    public void onEvent(PhotoListChangedEvent event) {
        listChanged++;
    }

    /**
     * Registers for events before starting the task, so a post during the run is counted.
     */
    private void run(List<String> paths) throws Exception {
        DeletePhotoTask task = new DeletePhotoTask(RuntimeEnvironment.getApplication(), paths, callback, true, false);
        EventBus.getDefault().register(this);
        try {
            task.execute();
            // get() waits for the background work. The idle then runs the callbacks and posts
            // queued on the main looper.
            task.get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistering in finally keeps a failed run from leaving the test on the shared
            // default bus.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void deletesTheFilesAndReportsThem() throws Exception {
        File a = tmp.newFile("a.jpg");
        File b = tmp.newFile("b.png");
        // an empty path and a file already gone are skipped, not failures
        run(Arrays.asList(a.getPath(), null, new File(tmp.getRoot(), "gone.jpg").getPath(), b.getPath()));

        assertFalse(a.exists());
        assertFalse(b.exists());
        // Only the two real files count. The deleted list comes before "done", with the same
        // count.
        assertEquals(Arrays.asList("deleted 2 " + Arrays.asList(a.getPath(), b.getPath()), "done 2"), calls);
        // One list-changed event for the whole run.
        assertEquals(1, listChanged);
    }

    @Test
    public void reportsTheFilesItCouldNotDelete() throws Exception {
        File a = tmp.newFile("a.jpg");
        File dir = tmp.newFolder("full");
        new File(dir, "inside.jpg").createNewFile();
        // The folder holding a file is left in place.
        run(Arrays.asList(a.getPath(), dir.getPath()));

        assertFalse(a.exists());
        assertTrue(dir.exists());
        // The deleted call lists only a, and the error call counts the one failure.
        assertEquals(Arrays.asList("deleted 1 " + Arrays.asList(a.getPath()), "error 1"), calls);
    }
}
