/*
 * Checks, under Robolectric, that DialogHelper.showConfirm opens a ConfirmDialog whose confirm
 * button runs the given listener and leaves the dialog open. It also checks that the cancel
 * button, which is passed a null listener, still closes the dialog.
 */
package west.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import west.view.ConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void theConfirmButtonRunsItsListenerAndAButtonWithoutOneCloses() {
        // setup() takes the activity through create, start and resume, so it has a live window
        // that the dialog can show over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        // Each button is passed as a label resource followed by a listener. Cancel gets null; ok
        // gets a listener that records the clicked view's text.
        ConfirmDialog dialog = DialogHelper.showConfirm(activity, "Delete", "Delete 2 photos?",
                android.R.string.cancel, null, android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks.add(((TextView) v).getText().toString());
                    }
                });
        assertTrue(dialog.isShowing());
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        // This path assumes the content holds one layout whose second child is the button row,
        // with cancel at index 0 and confirm at index 1. Any change to ConfirmDialog's layout
        // breaks these indexes.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1);

        // The confirm click must run the listener exactly once without dismissing the dialog.
        buttons.getChildAt(1).performClick();
        assertEquals(1, clicks.size());
        assertTrue(dialog.isShowing());

        // Cancel has no listener of its own, yet clicking it is expected to dismiss the dialog.
        buttons.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }
}
