package make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import west.db.DbManager;
import west.db.entity.SceneRes;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartInstallsThePresetScenesOnce() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        DbManager db = DbManager.getInstance(app);

        assertEquals(new HashSet<>(Arrays.asList(649L, 765L, 907L)), db.getResourceIds());
        SceneRes city = db.getSceneRes(649);
        assertEquals("City Center 3", city.getName());
        assertEquals(800, city.getWidth());
        assertEquals(534, city.getHeight());
        assertEquals(2, city.getType());
        assertEquals(4, db.getSceneRes(907).getType());
        assertEquals(740, db.getSceneRes(765).getHeight());
        for (long id : new long[]{649, 765, 907}) {
            File scene = new File(db.getSceneRes(id).getLocalPath(), "scene.webp");
            assertTrue(scene.getPath(), scene.isFile());
            assertTrue(new File(scene.getParent(), "icon.webp").isFile());
        }

        // a second start finds the install done and copies nothing again
        File icon = new File(city.getLocalPath(), "icon.webp");
        assertTrue(icon.delete());
        app.initPresetScenes();
        assertFalse(icon.exists());
    }

}
