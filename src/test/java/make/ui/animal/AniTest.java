package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.photoinhole.editor.frame.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gate before a market link on a locked device. */
@RunWith(RobolectricTestRunner.class)
public class AniTest {

    @Test
    public void lockedMarketLinkGoesThroughGateWhichStartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setinRestrictedInputMode(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));

        app.startActivity(market);
        Intent gate = shadowOf(app).getNextStartedActivity();
        assertEquals(Ani.class.getName(), gate.getComponent().getClassName());

        Ani ani = Robolectric.buildActivity(Ani.class, gate).setup().get();
        ani.findViewById(R.id.ani_continue).performClick();

        Intent started = shadowOf(ani).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
        assertTrue(ani.isFinishing());
    }
}
