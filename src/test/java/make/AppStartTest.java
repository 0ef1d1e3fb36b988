/*
 * Checks the app's start against its database, its launcher flow and the content server. The
 * preset scenes are installed once. The first-run guide leads to the home screen, and later
 * launches skip it. The home grid is filled from the server's first page.
 */
package make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import make.ui.animal.Panda;
import make.ui.animal.SheepGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.http.parcelable.Resource;

import west.api.ApiFactory;
import west.db.DbManager;
import west.db.entity.SceneRes;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartInstallsThePresetScenesOnce() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The presets are already in place when the test begins, so the application's start must
        // have installed them.
        DbManager db = DbManager.getInstance(app);

        // Exactly these three preset scene ids, nothing more.
        assertEquals(new HashSet<>(Arrays.asList(649L, 765L, 907L)), db.getResourceIds());
        SceneRes city = db.getSceneRes(649);
        assertEquals("City Center 3", city.getName());
        assertEquals(800, city.getWidth());
        assertEquals(534, city.getHeight());
        assertEquals(2, city.getType());
        assertEquals(4, db.getSceneRes(907).getType());
        assertEquals(740, db.getSceneRes(765).getHeight());
        for (long id : new long[]{649, 765, 907}) {
            // Each preset has its own folder holding scene.webp and icon.webp.
            File scene = new File(db.getSceneRes(id).getLocalPath(), "scene.webp");
            assertTrue(scene.getPath(), scene.isFile());
            assertTrue(new File(scene.getParent(), "icon.webp").isFile());
        }

        // a second start finds the install done and copies nothing again
        File icon = new File(city.getLocalPath(), "icon.webp");
        // Deleting one copied file makes a second copy visible: if initPresetScenes copied again,
        // the icon would come back.
        assertTrue(icon.delete());
        app.initPresetScenes();
        assertFalse(icon.exists());
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseStartOpensHomeAndLaterLaunchesGoStraightHome() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = Device.start(launch);
        assertTrue(guide instanceof SheepGuide);
        assertFalse(guide.isFinishing());
        assertTrue(guide.findViewById(R.id.sheep_guide_start).isShown());

        Device.tap(guide.findViewById(R.id.sheep_guide_start));
        // The start button both finishes the guide and starts the next screen.
        assertTrue(guide.isFinishing());
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(Panda.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("guide_page", false));

        // The same launcher intent in the same app now finishes at once and forwards straight to
        // Panda, so the first start must have stored that the guide was seen.
        Activity again = Device.start(launch);
        assertTrue(again.isFinishing());
        assertEquals(Panda.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherIntentShowsTheHomeScreenWithTheServersScenesInItsGrid() throws Exception {
        ContentServer server = Device.startServer();
        try {
            Activity screen = Device.home();
            assertTrue(screen instanceof Panda);

            RecyclerView grid = screen.findViewById(R.id.h0);
            // The adapter counts 7 while items holds six, two leading rows and four scenes, so the
            // count runs one past the list.
            Device.waitFor(() -> grid.getAdapter().getItemCount() == 7);
            // rows 0 and 1 are the entrance and the heading; the server's first page follows
            List<Resource> items = ReflectionHelpers.getField(grid.getAdapter(), "items");
            List<Long> ids = new ArrayList<>();
            for (Resource scene : items.subList(2, items.size())) {
                ids.add(scene.getId());
            }
            assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L), ids);
            assertEquals("Harbor Night", items.get(2).getName());
            // A view holder exists only for rows that were laid out, so this also shows the first
            // scene is on screen.
            assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.isShown());
        } finally {
            // Cleared so a later test does not send requests to a stopped server.
            System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}
