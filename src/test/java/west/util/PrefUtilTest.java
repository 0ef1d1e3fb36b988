/*
 * Checks that a boolean stored through PrefUtil with an activity's context is read back through
 * the application context. This only passes if both contexts reach the same preference store.
 */
package west.util;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {

    @Test
    public void aPreferenceWrittenFromAScreenIsReadFromTheApp() {
        // the home screen writes show_topic_entry, the app and the home list read it
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        PrefUtil.putBoolean(screen, "show_topic_entry", true);

        assertTrue(PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "show_topic_entry", false));
    }
}
