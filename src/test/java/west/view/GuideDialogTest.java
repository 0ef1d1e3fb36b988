/*
 * Shows a GuideDialog fragment with three text pages over a resumed activity and checks four
 * things: its ViewPager shows the pages in order, back does not close it, its close button does
 * close it and calls the OnCloseListener once, and dismiss() after the activity is destroyed
 * leaves no dialog. show() builds the guide the same way for every test and runs the main looper,
 * so the fragment transaction and first layout have finished before any assertion.
 */
package west.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The first-run guide: its pages in order, and how it closes. */
@RunWith(RobolectricTestRunner.class)
public class GuideDialogTest {

    private static final String[] PAGES = {"first", "second", "third"};

    /**
     * One activity per test instance, already resumed by setup(), supplies the FragmentManager;
     * the last test destroys it.
     */
    private final ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
    /**
     * Counts OnCloseListener calls. It starts at 0 in every test because JUnit makes a new
     * instance for each test method.
     */
    private int closes;

    private GuideDialog show() {
        // Auto-play is off so the pager moves only when the test sets its item. Cancel-outside is
        // off and the indicator is on.
        GuideDialog guide = new GuideDialog()
                .setGuides(PAGES)
                .setCancelableOutside(false)
                .setShowIndicator(true)
                .setAutoPlay(false)
                .setItemProvider(new GuideItemProvider())
                .setOnCloseListener(new GuideDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        closes++;
                    }
                })
                .show(screen.get().getFragmentManager());
        // The show() call only commits a fragment transaction; idling the main looper runs it, so
        // the dialog and its views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    /**
     * Depth-first search: it tests the view itself first, then children in index order, and
     * returns the first match or null. The tests rely on the first ImageButton found being the
     * close button.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the page the pager shows, the one lying at its scroll position. */
    private static String shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager keeps neighbouring pages as children, so the shown page is the one whose
            // left edge equals the scroll offset. For example, with 300px pages at item 1 the
            // scroll is 300 and page two sits at left 300. The cast assumes GuideItemProvider
            // makes TextView pages.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void showsItsPagesInOrder() {
        GuideDialog guide = show();
        View content = guide.getDialog().getWindow().getDecorView();
        ViewPager pager = find(content, ViewPager.class);

        assertEquals("first", shownPage(pager));
        for (int i = 1; i < PAGES.length; i++) {
            // Passing false jumps straight to the item instead of animating, and idling lets the
            // new layout settle before the page is read.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PAGES[i], shownPage(pager));
        }
        // The adapter must hold exactly one page per guide string, so no extra pages exist beyond
        // the three checked.
        assertEquals(PAGES.length, pager.getAdapter().getCount());
    }

    @Test
    public void backDoesNotCloseItButTheCloseButtonDoesAndTellsTheScreen() {
        GuideDialog guide = show();
        // After back is pressed and the looper is idled, the dialog must still show and the
        // listener must not have been called.
        guide.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.getDialog().isShowing());
        assertEquals(0, closes);

        // The close click must call the listener exactly once and remove the fragment from its
        // manager.
        find(guide.getDialog().getWindow().getDecorView(), ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes);
        assertFalse(guide.isAdded());
    }

    @Test
    public void dismissAfterTheScreenIsGoneDoesNothing() {
        GuideDialog guide = show();
        // Destroying the activity takes its fragments down, so the later dismiss() must not throw,
        // and getDialog() is then null.
        screen.pause().stop().destroy();
        guide.dismiss();
        assertNull(guide.getDialog());
    }
}
