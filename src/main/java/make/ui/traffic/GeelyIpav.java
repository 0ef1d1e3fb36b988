/*
 * A FrameLayout with no behaviour of its own; its two constructors let it be built in code or
 * inflated from layout XML with attributes.
 */
package make.ui.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad shown as a row of the photo picker's grid (MediaAdapter's ad row). The ad
 * service it showed is not part of this build, so the row is an empty frame and shows no ad.
 */
public class GeelyIpav extends FrameLayout {

    public GeelyIpav(Context context) {
        super(context);
    }

    public GeelyIpav(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
