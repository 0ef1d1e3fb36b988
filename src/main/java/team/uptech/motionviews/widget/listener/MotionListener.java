/*
 * Callbacks that MotionView sends for a drag; a sticker that implements this interface hears them
 * as well as the listener set on the view.
 */
package team.uptech.motionviews.widget.listener;

import team.uptech.motionviews.widget.MotionView;
import team.uptech.motionviews.widget.sticker.Sticker;

/**
 * Told when the user starts and ends moving a sticker in a MotionView (finger down on the sticker,
 * and finger up or the gesture cancelled).
 */
public interface MotionListener {

    void onMoveStart(MotionView motionView, Sticker sticker);

    void onMoveEnd(MotionView motionView, Sticker sticker);
}
