/*
 * Both of ViewPager's touch entry points pass straight to the superclass, and only these two
 * exception types are caught and turned into a false return.
 */
package make.ui.traffic;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the photo screens. Its pages hold zoomable photos, and a pinch that lifts one
 * finger while the pager tracks the other makes ViewPager throw ("pointerIndex out of range": an
 * IllegalArgumentException on devices, an IllegalStateException under Robolectric); such a touch
 * is dropped instead of ending the screen.
 */
public class PrivatePhotoViewpager extends ViewPager {

    public PrivatePhotoViewpager(Context context) {
        super(context);
    }

    public PrivatePhotoViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Returning false leaves the event with the page's own views instead of letting the
            // pager take it over.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Returning false reports the event as not consumed.
            return false;
        }
    }
}
