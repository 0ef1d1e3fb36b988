/*
 * Robolectric tests for the history screen, opened from the home entrance button kn, and its two
 * tabs: pictures from a folder under external storage, and cut-outs stored as database rows with
 * two files each. Each test starts the content server, grants storage permissions and calls
 * Device.useMediaStore before making files and rows. Changes come in as files, as DbManager rows,
 * or as a broadcast that tells the screen to reload. Selection mode, the delete question, and the
 * viewer's popup and dialog are driven through helpers that tap a view and then click inside the
 * latest dialog or popup.
 */
package make.ui.fruit;

import static make.Device.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;

import make.Device;
import make.ui.animal.Giraffe;
import make.ui.animal.HeronLion;
import make.ui.animal.HeronPk;
import make.ui.animal.ThrPk;
import make.ui.animal.TigerDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import west.api.ApiFactory;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.CutoutRes;

/** The history screen from the home screen: my works (CollagePickFragment) and the cut library (CutoutPickFragment). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabsTest {

    /**
     * JUnit makes a new instance for each test, so these fields are set again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbManager db = DbManager.getInstance(app);
    private ContentServer server;

    @Before
    public void device() throws Exception {
        server = Device.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called after the permission grant, before any test makes its files.
        Device.useMediaStore();
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void myWorksShowsTheWorksFolderOpensSelectsAndDeletesAfterAsking() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File first = Device.file(new File(pictures, "SnapLab"), "b.jpg", new byte[]{1});
        File second = Device.file(new File(pictures, "SnapLab"), "a.jpg", new byte[]{2});
        File other = Device.file(new File(pictures, "Camera"), "c.jpg", new byte[]{3});
        // b.jpg is made newer than a.jpg (2,000,000 ms against 1,000,000 ms), so position 0 holds
        // b.jpg even though a.jpg comes first by name.
        first.setLastModified(2_000_000L);
        second.setLastModified(1_000_000L);
        Giraffe giraffe = (Giraffe) Device.entrance(R.id.kn);
        RecyclerView grid = (RecyclerView) giraffe.findViewById(R.id.d0);
        // Two, not three: Camera/c.jpg is outside the folder this tab reads.
        Device.waitFor(() -> count(grid) == 2 && grid.findViewHolderForAdapterPosition(1) != null);

        cell(grid, 0).performClick();
        Intent view = shadowOf(giraffe).getNextStartedActivity();
        assertEquals(TigerDisplay.class.getName(), view.getComponent().getClassName());
        // The viewer gets the tapped picture and the whole list of 2 to page through.
        assertEquals(first.getPath(), ((PhotoResBean) view.getParcelableExtra("PhotoResBean")).getPath());
        assertEquals(2, view.getParcelableArrayListExtra("all_pic").size());

        // A long click starts selection with that cell chosen; later plain clicks toggle a cell
        // instead of opening it.
        cell(grid, 0).performLongClick();
        assertEquals(View.VISIBLE, giraffe.findViewById(R.id.g_).getVisibility());
        assertEquals("1 selected", title(giraffe));
        cell(grid, 1).performClick();
        assertEquals("2 selected", title(giraffe));
        cell(grid, 1).performClick();
        assertEquals("1 selected", title(giraffe));
        // Leaving selection clears every mark along with the bar.
        tap(giraffe.findViewById(R.id.ga));
        assertEquals(View.GONE, giraffe.findViewById(R.id.g_).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.d8).getVisibility());

        cell(grid, 1).performLongClick();
        // Only the selected a.jpg is deleted; the grid drops to 1 once the file is gone.
        deleteAfterAsking(giraffe);
        Device.waitFor(() -> !second.exists() && count(grid) == 1);
        assertTrue(first.exists() && other.exists());
        assertEquals(View.GONE, giraffe.findViewById(R.id.g_).getVisibility());
    }

    @Test
    public void cutLibraryShowsSavedCutOutsOpensThemInTheViewerAndDeletesRowsAndFiles() throws Exception {
        Giraffe giraffe = (Giraffe) Device.entrance(R.id.kn);
        ((TabLayout) giraffe.findViewById(R.id.g5)).getTabAt(1).select();
        RecyclerView grid = (RecyclerView) giraffe.findViewById(R.id.j8);
        View page = (View) grid.getParent();
        // With no cut-outs the empty view jn shows, and its button jr opens HeronLion.
        assertEquals(View.VISIBLE, page.findViewById(R.id.jn).getVisibility());
        page.findViewById(R.id.jr).performClick();
        assertEquals(HeronLion.class.getName(),
                shadowOf(giraffe).getNextStartedActivity().getComponent().getClassName());

        // cut-outs saved by a painter, which tells the history screen
        cutOut("cut1");
        cutOut("cut2");
        // Rows saved straight to the database do not show until this broadcast reaches the history
        // screen.
        app.sendBroadcast(new Intent("my.action.ACTION_REFRESH_CUT_LIST"));
        Device.waitFor(() -> count(grid) == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        // The empty view hides once rows arrive.
        assertEquals(View.GONE, page.findViewById(R.id.jn).getVisibility());

        // the viewer hands a cut-out's two layers to the 3D and background pickers and deletes it
        cell(grid, 0).performClick();
        // Device.start builds the viewer from the intent the cell click started.
        TigerDisplay viewer = (TigerDisplay) Device.start(shadowOf(giraffe).getNextStartedActivity());
        PhotoResBean cut = viewer.getIntent().getParcelableExtra("PhotoResBean");
        Intent thr = edit(viewer, R.id.ma);
        assertEquals(ThrPk.class.getName(), thr.getComponent().getClassName());
        assertEquals(cut.getPath(), thr.getStringExtra("image_path"));
        // The 3D screen gets both layers: the cut picture as image_path and its background as
        // image_back_path.
        assertEquals(cut.getExtraPath(), thr.getStringExtra("image_back_path"));
        Intent bg = edit(viewer, R.id.g6);
        assertEquals(HeronPk.class.getName(), bg.getComponent().getClassName());
        // The background picker gets only the cut picture.
        assertEquals(cut.getPath(), bg.getStringExtra("image_path"));
        tap(viewer.findViewById(R.id.gj));
        ArrayList<View> ok = new ArrayList<>();
        // The confirm button is found by the platform OK text, since the test has no id for it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok,
                app.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // Deleting from the viewer removes both files and the row, leaving one of two.
        Device.waitFor(() -> !new File(cut.getPath()).exists() && !new File(cut.getExtraPath()).exists());
        assertEquals(1, db.getCutoutRes(10).size());
        assertEquals(1, count(grid));

        // the other one through selection in the library
        CutoutRes last = db.getCutoutRes(10).get(0);
        cell(grid, 0).performLongClick();
        assertEquals("1 selected", title(giraffe));
        deleteAfterAsking(giraffe);
        Device.waitFor(() -> !new File(last.getPath()).exists() && !new File(last.getExtra()).exists());
        assertTrue(db.getCutoutRes(10).isEmpty());
        assertEquals(0, count(grid));
        // The empty view comes back once the last cut-out is deleted.
        assertEquals(View.VISIBLE, page.findViewById(R.id.jn).getVisibility());
    }

    @Test
    public void bothTabsTurnedWithTheScreenShowTheirPicturesOnTheNewScreen() throws Exception {
        Device.file(new File(Environment.getExternalStorageDirectory(), "Pictures/SnapLab"), "a.jpg", new byte[]{1});
        cutOut("cut1");
        ActivityController<Giraffe> history = Robolectric.buildActivity(Giraffe.class,
                Device.entrance(R.id.kn).getIntent()).setup();
        // recreate() destroys the activity and builds a new one, as a screen turn does.
        history.recreate();
        for (int id : new int[]{R.id.d0, R.id.j8}) {
            RecyclerView grid = (RecyclerView) history.get().findViewById(id);
            // Each grid must belong to the new activity, so its rows load there and not in the
            // destroyed one.
            assertSame(history.get(), grid.getContext());
            Device.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
            assertNotNull(((ImageView) cell(grid, 0)).getDrawable());
        }
    }

    /** A cut-out as the painters store it: the cut picture and its background, and its row. */
    private void cutOut(String name) throws Exception {
        File dir = app.getFilesDir();
        // CutoutRes.create takes the cut picture path first and the background path second; the
        // tests read them back as getPath and getExtra (or getExtraPath on the bean).
        db.saveCutoutRes(CutoutRes.create(Device.file(dir, name + ".png", new byte[]{1}).getPath(),
                Device.file(dir, name + ".jpg", new byte[]{2}).getPath()));
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The picture of the cell at this position, laid out. */
    private static View cell(RecyclerView list, int position) {
        // Idles first so rows still pending are bound; this still throws NullPointerException if
        // the position is off-screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the picture view dh inside the cell, so clicks and drawable checks go to that
        // view and not to the whole row.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.dh);
    }

    private static String title(Giraffe giraffe) {
        return ((TextView) giraffe.findViewById(R.id.gb)).getText().toString();
    }

    private static void deleteAfterAsking(Giraffe giraffe) {
        tap(giraffe.findViewById(R.id.gc));
        // The delete button asks first; nothing is removed until j5 is clicked in the dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.j5).performClick();
    }

    private Intent edit(TigerDisplay viewer, int choice) {
        tap(viewer.findViewById(R.id.gl));
        // The edit button opens a popup window; the choice is clicked inside its content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        // The started activity is read from the viewer's shadow, so an intent the history screen
        // started earlier is not picked up.
        return shadowOf(viewer).getNextStartedActivity();
    }
}
