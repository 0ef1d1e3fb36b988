/*
 * Robolectric tests that drive the home activity against a fresh local content server for each
 * test. Each test builds the screen through home() or loaded(), then polls with Device.waitFor
 * until the background page loads reach the grid. Grid views are reached through cell(), which
 * scrolls and idles the main looper so the holder is bound. Services the screen starts are
 * captured through its shadow and run by hand with Robolectric.buildIntentService, so each test
 * decides when a download ends and whether the server is still up. Tear-down clears the base-URL
 * property and stops the server, so nothing carries into the next test.
 */
package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.io.File;

import make.Device;
import make.ptoes.AlSRDS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import west.api.ApiFactory;
import west.db.DbManager;
import west.db.entity.SceneRes;
import west.util.PrefUtil;

/**
 * The home screen's jobs from the launcher, against the content server in stubs/ (scenes
 * 1001-1007, four a page; 1003 is type 3, 1004 type 4). Grid rows 0 and 1 are the entrance and the
 * heading, so the first scene is at position 2.
 */
@RunWith(RobolectricTestRunner.class)
public class PandaTest {

    /**
     * Reassigned by the unreachable-server test, so tear-down always stops whichever server is
     * current.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = Device.startServer();
    }

    @After
    public void stopServer() {
        // Cleared first so no base URL outlives this test, even if stopping the server throws.
        System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
        server.stop();
    }

    private static Panda home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before Device.home builds the activity, so the permissions already hold when the
        // screen is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Device.home returns a plain Activity; the cast gives tests access to Panda members such
        // as slidingMenu and menuView.
        return (Panda) Device.home();
    }

    /** The home screen once its first page is in the grid. */
    private static Panda loaded() throws Exception {
        Panda home = home();
        // The count is the two fixed rows plus the loaded scenes plus one more row: 2 + 4 + 1 = 7
        // after page one, and 2 + 7 + 1 = 10 after page two, as the scrolling test expects.
        Device.waitFor(() -> grid(home).getAdapter().getItemCount() == 7);
        return home;
    }

    private static RecyclerView grid(Panda home) {
        return home.findViewById(R.id.h0);
    }

    private static View cell(Panda home, int position) {
        RecyclerView grid = grid(home);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the grid is scrolled and the main looper idled first; without that the last line throws
        // NullPointerException.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View parent, int id) {
        // Throws NullPointerException when parent has no view with this id, which fails the test
        // rather than reading as hidden.
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(Panda home, int id) {
        // Searches the whole decor view, so views outside the grid, such as the download overlay,
        // are found as well.
        return shown(home.getWindow().getDecorView(), id);
    }

    private static void back(Panda home) {
        // A back press reaches the activity only as a tracked key-down followed by its key-up, so
        // both events are sent.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A pull on the list: what the refresh layout calls when the spinner settles (its settling
     * animation runs only on a drawn display).
     */
    private static void pull(SwipeRefreshLayout layout) {
        // Reads the private mListener field reflectively, so this helper breaks if the support
        // library renames that field.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onRefresh();
    }

    @Test
    public void storeShowsCoversBadgesAndMarksPagesToTheEndAndPullReloadsPageOne() throws Exception {
        Panda home = loaded();
        // Position 2 holds scene 1001 and position n holds scene 997 + n, so cells 4 and 5 are
        // 1003 (type 3) and 1004 (type 4).
        View first = cell(home, 2);
        // The cover loads in the background; the badge checks run only once its drawable has
        // arrived.
        Device.waitFor(() -> ((ImageView) first.findViewById(R.id.dh)).getDrawable() != null);
        assertFalse(shown(first, R.id.ku));
        // kv shows on a scene not yet stored; the tap test shows it hidden on 1001 once that scene
        // is saved.
        assertTrue(shown(first, R.id.kv));
        assertTrue(shown(cell(home, 4), R.id.ku));
        assertTrue(shown(cell(home, 5), R.id.ku));

        RecyclerView grid = grid(home);
        // Scrolling near the end requests page two: 3 more scenes take the count from 7 to 10.
        grid.smoothScrollToPosition(6);
        Device.waitFor(() -> grid.getAdapter().getItemCount() == 10);
        grid.smoothScrollToPosition(9);
        // Past the last page, the wait ends when a view with kh appears, and the count staying at
        // 10 shows no further page was added.
        Device.waitFor(() -> home.findViewById(R.id.kh) != null);
        assertEquals(10, grid.getAdapter().getItemCount());

        pull((SwipeRefreshLayout) home.findViewById(R.id.gz));
        // The pull reloads from page one, so the count drops back to 7 rather than growing.
        Device.waitFor(() -> grid.getAdapter().getItemCount() == 7);
    }

    @Test
    public void unreachableServerShowsNoNetworkAndRetryLoadsTheGridOnceItIsBack() throws Exception {
        // The port is kept so the replacement server answers at the same base URL the screen
        // already uses.
        int port = server.getPort();
        server.stop();
        Panda home = home();
        Device.waitFor(() -> shown(home, R.id.kw));
        // With the server down the grid holds a single row.
        assertEquals(1, grid(home).getAdapter().getItemCount());

        server = new ContentServer(new File("stubs/content-data"));
        server.start(port);
        // kz is clicked only after the new server is up, so this one request loads page one and
        // the count reaches 7.
        home.findViewById(R.id.kz).performClick();
        Device.waitFor(() -> grid(home).getAdapter().getItemCount() == 7);
        assertFalse(shown(home, R.id.kw));
    }

    @Test
    public void tappingAStoreSceneDownloadsStoresMarksAndAppliesIt() throws Exception {
        Panda home = loaded();
        View scene = cell(home, 2);
        Device.waitFor(() -> ((ImageView) scene.findViewById(R.id.dh)).getDrawable() != null);
        scene.performClick();

        // The tap starts a service rather than downloading in place; the intent is captured here
        // and run below.
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(AlSRDS.class.getName(), download.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "files/scenes/1001.zip", download.getStringExtra("url"));
        // The overlay with the progress picture stays up until the service ends.
        assertTrue(shown(home, R.id.h6));
        assertNotNull(((SquareProgressBar) home.findViewById(R.id.h7)).getImageView().getDrawable());

        // create().handleIntent() runs the service's work on the test thread, so the download
        // finishes before the next line.
        Robolectric.buildIntentService(AlSRDS.class, download).create().handleIntent();
        Device.waitFor(() -> !shown(home, R.id.h6));
        // The stored name comes from the downloaded scene data, keyed by the scene id 1001.
        assertEquals("Harbor Night", DbManager.getInstance(home).getSceneRes(1001).getName());
        assertFalse(shown(cell(home, 2), R.id.kv));
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(Lion.class.getName(), camera.getComponent().getClassName());
        // A stored scene of this type opens Lion with action "scene" and the scene id in
        // store_user_res_id.
        assertEquals("scene", camera.getStringExtra("action"));
        assertEquals(1001L, camera.getLongExtra("store_user_res_id", 0));
    }

    @Test
    public void failedDownloadHidesTheOverlayAndSaysSo() throws Exception {
        Panda home = loaded();
        // Position 3 is scene 1002.
        cell(home, 3).performClick();
        Intent download = shadowOf(home).getNextStartedService();
        // The server stops after the intent is captured but before the service runs, so the
        // download fails.
        server.stop();

        Robolectric.buildIntentService(AlSRDS.class, download).create().handleIntent();
        Device.waitFor(() -> !shown(home, R.id.h6));
        assertEquals(home.getString(R.string.dj), ShadowToast.getTextOfLatestToast());
        // A failed download leaves no row, so the scene stays unstored.
        assertNull(DbManager.getInstance(home).getSceneRes(1002));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aFailureClosesOnlyItsOwnOverlayAndItsSceneDownloadsAgainOnTheNextTap() throws Exception {
        Panda home = loaded();
        cell(home, 3).performClick();
        Intent first = shadowOf(home).getNextStartedService();
        // Back closes the first overlay, so the second tap opens its own.
        back(home);
        cell(home, 4).performClick();
        Intent second = shadowOf(home).getNextStartedService();
        // Both captured downloads will now fail.
        server.stop();

        Robolectric.buildIntentService(AlSRDS.class, first).create().handleIntent();
        // The idle runs what the failure queued on the main looper before the overlay is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the overlay of the scene still loading stays", shown(home, R.id.h6));

        back(home);
        Robolectric.buildIntentService(AlSRDS.class, second).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the failed scene 1003 must start a new download; if the failure left it
        // marked as loading, no service would start.
        cell(home, 4).performClick();
        assertNotNull(shadowOf(home).getNextStartedService());
    }

    @Test
    public void storedScenesApplyWithoutDownload3dInThrLionOthersInTheCamera() throws Exception {
        // Rows saved before the screen loads: 1002 as type 2 and 1004 as type 4.
        for (long id : new long[]{1002, 1004}) {
            SceneRes stored = new SceneRes();
            stored.setId(id);
            stored.setName("stored " + id);
            stored.setType(id == 1004 ? 4 : 2);
            stored.setUpdatedAt(1000L);
            DbManager.getInstance(RuntimeEnvironment.getApplication()).saveSceneRes(stored);
        }
        Panda home = loaded();
        // The stored 1002 at position 3 shows no kv.
        assertFalse(shown(cell(home, 3), R.id.kv));

        // Position 5 is 1004, type 4, which opens ThrLion instead of the camera.
        cell(home, 5).performClick();
        Intent thr = shadowOf(home).getNextStartedActivity();
        assertEquals(ThrLion.class.getName(), thr.getComponent().getClassName());
        assertEquals(1004L, thr.getLongExtra("store_user_res_id", 0));

        cell(home, 3).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(Lion.class.getName(), camera.getComponent().getClassName());
        assertEquals("scene", camera.getStringExtra("action"));
        assertEquals(1002L, camera.getLongExtra("store_user_res_id", 0));
        // Neither stored scene starts a download.
        assertNull(shadowOf(home).getNextStartedService());
    }

    @Test
    public void entranceRowOpensTheFiveScreensAndTheMenuOpensAndClosesOnBack() throws Exception {
        // Set before the screen is built, so the entrance row shows its five buttons.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "show_topic_entry", true);
        Panda home = loaded();
        View entrance = cell(home, 0);
        // ids[i] opens screens[i]; both arrays must keep the same order.
        int[] ids = {R.id.ki, R.id.kl, R.id.km, R.id.kn, R.id.kj};
        Class<?>[] screens = {HeronLion.class, Lion.class, Carrot.class, Giraffe.class, ThrPk.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(entrance.findViewById(ids[i]).isShown());
            entrance.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.h1).performClick();
        // The menu opens through an animation, so the check polls.
        Device.waitFor(() -> home.slidingMenu.isOpened());
        back(home);
        Device.waitFor(() -> !home.menuView.isShown());
        // Back closes the menu without leaving the screen.
        assertFalse(home.isFinishing());
    }

    @Test
    public void backClosesOverlayThenMenuThenTwoPressesLeaveAndStoreTheTag() throws Exception {
        Panda home = loaded();
        // Position 2 (scene 1001) starts a download and shows its overlay, which the first back
        // closes.
        cell(home, 2).performClick();
        back(home);
        assertFalse(shown(home, R.id.h6));

        home.findViewById(R.id.h1).performClick();
        Device.waitFor(() -> home.slidingMenu.isOpened());
        back(home);
        Device.waitFor(() -> !home.menuView.isShown());
        // Closing the overlay and the menu shows no toast; only a back with nothing open does.
        assertNull(ShadowToast.getLatestToast());

        back(home);
        // The first bare back only warns with the h9 text.
        assertEquals(home.getString(R.string.h9), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The show_edit_result flag is still false after one press.
        assertFalse(PrefUtil.getBoolean(home, "show_edit_result", false));
        back(home);
        assertTrue(home.isFinishing());
        // The second back finishes the screen and sets the flag; the wait allows for a write that
        // lands after the press.
        Device.waitFor(() -> PrefUtil.getBoolean(home, "show_edit_result", false));
    }
}
