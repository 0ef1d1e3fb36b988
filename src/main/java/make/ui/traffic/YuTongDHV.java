/*
 * A plain FrameLayout with only the two constructors needed to build it in code or inflate it from
 * layout XML; it adds no drawing or layout of its own.
 */
package make.ui.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame of the editors' screens (Koala, HeronEd, ThrEd), bound beside their saving and
 * saved views. The editors call nothing on it and nothing in the app fills it, so it is an empty
 * frame; like the other frames of this package it most likely held an ad, a service that is not
 * part of this build.
 */
public class YuTongDHV extends FrameLayout {

    public YuTongDHV(Context context) {
        super(context);
    }

    public YuTongDHV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
