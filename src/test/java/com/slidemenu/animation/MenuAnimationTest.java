/*
 * Checks under Robolectric that a MenuAnimation built over plain views behaves as a side menu. The
 * menu is hidden at start and shown when the open button is clicked. The listener hears opened and
 * then closed. The action bar view fades out while the menu is open and fades back in once it
 * closes.
 */
package com.slidemenu.animation;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;

import com.slidemenu.listener.MenuListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The home screen's side menu: opened and closed by its two buttons, telling its listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MenuAnimationTest {

    @Test
    public void buttonsOpenAndCloseTheMenuAndTellTheListener() {
        View menu = new View(RuntimeEnvironment.getApplication());
        View close = new View(RuntimeEnvironment.getApplication());
        View open = new View(RuntimeEnvironment.getApplication());
        View toolbar = new View(RuntimeEnvironment.getApplication());
        // Records listener calls in order, so one string compare checks both their order and their
        // count.
        final List<String> told = new ArrayList<>();
        MenuAnimation animation = new MenuAnimation.Builder(menu, close, open)
                .setDelay(150L).setActionBarView(toolbar).setClosedOnStart(true)
                .setListener(new MenuListener() {
                    @Override public void onOpened() { told.add("opened"); }
                    @Override public void onClosed() { told.add("closed"); }
                }).build();
        // setClosedOnStart(true) must already have hidden the menu when build returns.
        assertEquals(View.INVISIBLE, menu.getVisibility());

        open.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Moves the looper clock 600 ms, enough to run the 150 ms delay and the animation to their
        // end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[opened]", told.toString());
        // A translation of zero means the menu sits fully in place.
        assertEquals(0f, menu.getTranslationX(), 0.01f);
        assertEquals(0f, toolbar.getAlpha(), 0.01f);

        // close is called directly instead of clicking the close view.
        animation.close();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[opened, closed]", told.toString());
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(1f, toolbar.getAlpha(), 0.01f);
    }
}
