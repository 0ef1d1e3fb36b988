/*
 * An empty FrameLayout that adds no behaviour; its two constructors let it be created in code or
 * inflated from layout XML with attributes.
 */
package make.ui.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad banner of the gallery screen (Carrot's banner row). The ad service it
 * showed is not part of this build, so the banner is an empty frame and shows no ad.
 */
public class GeelyGba extends FrameLayout {

    public GeelyGba(Context context) {
        super(context);
    }

    public GeelyGba(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
