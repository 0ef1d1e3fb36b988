package make.ui.fruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.photoinhole.editor.frame.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import make.ui.animal.Giraffe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import west.db.DbManager;
import west.db.entity.CutoutRes;

/** The two tabs of the history screen: my works (CollagePickFragment) and the cut library (CutoutPickFragment). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabsTest {

    /** The device's image table, newest first. */
    public static class Images extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                cursor.addRow(new Object[]{i + 1, paths.get(i), "b" + i, "bucket", 100L - i});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return f;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Long-presses the cell's picture, then deletes through the bar and the confirm dialog. */
    private static void selectAndDelete(Giraffe giraffe, RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dh).performLongClick();
        giraffe.findViewById(R.id.gc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.j5).performClick();
    }

    @Test
    public void myWorksListsTheWorksFolderAndDeletesTheSelected() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File first = file(new File(pictures, "SnapLab"), "b.jpg");
        final File second = file(new File(pictures, "SnapLab"), "a.jpg");
        File other = file(new File(pictures, "Camera"), "c.jpg");
        Images.paths.clear();
        Images.paths.add(first.getPath());
        Images.paths.add(other.getPath());
        Images.paths.add(second.getPath());
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);

        final Giraffe giraffe = Robolectric.buildActivity(Giraffe.class).setup().get();
        final RecyclerView grid = (RecyclerView) giraffe.findViewById(R.id.d0);
        waitFor(() -> count(grid) == 2 && grid.findViewHolderForAdapterPosition(0) != null);

        selectAndDelete(giraffe, grid);
        waitFor(() -> !first.exists() && count(grid) == 1);
        assertTrue(second.exists() && other.exists());
    }

    @Test
    public void theCutLibraryListsTheStoredCutoutsAndDeletesTheSelected() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        final File cut = file(dir, "cut1.png");
        File extra = file(dir, "cut1.jpg");
        File kept = file(dir, "cut2.png");
        db.saveCutoutRes(CutoutRes.create(cut.getPath(), extra.getPath()));
        db.saveCutoutRes(CutoutRes.create(kept.getPath(), null));

        final Giraffe giraffe = Robolectric.buildActivity(Giraffe.class).setup().get();
        final RecyclerView grid = (RecyclerView) giraffe.findViewById(R.id.j8);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, count(grid));

        String pressed = db.getCutoutRes(10).get(0).getPath();
        selectAndDelete(giraffe, grid);
        waitFor(() -> !new File(pressed).exists());
        assertEquals(1, count(grid));
        assertEquals(1, db.getCutoutRes(10).size());
        assertFalse(pressed.equals(db.getCutoutRes(10).get(0).getPath()));
    }
}
