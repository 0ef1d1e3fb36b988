/*
 * Checks how the application's startActivity routes view links while the keyguard shadow is in
 * restricted input mode. A market link becomes a start of Ani, whose continue button starts the
 * original link and finishes. A web link started from outside an activity is held, not started,
 * until a user-present broadcast after unlocking, and then starts once. A market link marked with
 * EXTRA_OPEN_DIRECTLY and a link to Giraffe start at once.
 */
package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.photoinhole.editor.frame.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Link routing (BaseApplication.startActivity) and the gate before a market link on a locked device. */
@RunWith(RobolectricTestRunner.class)
public class AniTest {

    @Test
    public void lockedMarketLinkGoesThroughGateWhichStartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode is what KeyguardManager reports for a locked device.
        shadowOf(km).setinRestrictedInputMode(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));

        app.startActivity(market);
        // The shadow records started activities instead of launching them, and the recorded intent
        // names Ani, not the market link.
        Intent gate = shadowOf(app).getNextStartedActivity();
        assertEquals(Ani.class.getName(), gate.getComponent().getClassName());

        Ani ani = Robolectric.buildActivity(Ani.class, gate).setup().get();
        ani.findViewById(R.id.ani_continue).performClick();

        Intent started = shadowOf(ani).getNextStartedActivity();
        // The started intent carries the market uri, so the link survives the detour through Ani.
        assertEquals(market.getData(), started.getData());
        assertTrue(ani.isFinishing());
    }

    @Test
    public void webLinkOpensOnceOnUnlockWhileMarkedMarketLinksAndOthersPass() {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setinRestrictedInputMode(true);
        Uri web = Uri.parse("https://127.0.0.1/help");
        // from outside an activity, as the app's receivers start screens
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK;

        app.startActivity(new Intent(Intent.ACTION_VIEW, web).addFlags(newTask));
        // While the device is locked nothing is started; the link is held.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(km).setinRestrictedInputMode(false);
        // Two broadcasts, each followed by idling the looper: the held link must start once in
        // all, not once per broadcast.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(km).setinRestrictedInputMode(true);
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        app.startActivity(new Intent(Intent.ACTION_VIEW, market).putExtra("EXTRA_OPEN_DIRECTLY", true)
                .addFlags(newTask));
        assertEquals(market, shadowOf(app).getNextStartedActivity().getData());
        // A link to one of the app's own screens passes even while locked.
        app.startActivity(new Intent(app, Giraffe.class).addFlags(newTask));
        assertEquals(Giraffe.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
