/*
 * Checks that PrivatePhotoViewpager's onInterceptTouchEvent answers false, rather than throwing,
 * for a move whose only pointer id never went down.
 */
package make.ui.traffic;

import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivatePhotoViewpagerTest {

    /** A move whose pointer the pager never saw go down (a pinch's second finger). */
    private static MotionEvent strayMove() {
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.id = 1;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 50;
        at.y = 50;
        // One pointer, id 1, at (50, 50), with event time 10. Everything else is zero, and the
        // precision is 1.
        return MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{finger}, new MotionEvent.PointerCoords[]{at},
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aStrayPinchFingerIsDroppedInsteadOfThrown() {
        PrivatePhotoViewpager pager = new PrivatePhotoViewpager(RuntimeEnvironment.getApplication());
        // The simple obtain gives its single pointer id 0, so the later move's id 1 has no
        // matching down.
        pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(pager.onInterceptTouchEvent(strayMove()));
    }
}
