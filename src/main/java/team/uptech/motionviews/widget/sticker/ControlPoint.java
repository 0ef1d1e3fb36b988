/*
 * A bitmap sticker that marks one numbered point, which can be hidden and which passes move start
 * and end events on to an optional listener. Through BitmapSticker, its bitmap is fitted into the
 * given width and height, and nothing is drawn while it is hidden. It holds a radius (default 30)
 * and a padding (default 10) for callers to read and change. The point index is fixed at
 * construction and appears in toString.
 */
package team.uptech.motionviews.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import team.uptech.motionviews.model.MotionContext;
import team.uptech.motionviews.widget.MotionView;
import team.uptech.motionviews.widget.listener.MotionListener;

public class ControlPoint extends BitmapSticker implements MotionListener {

    private boolean hidden;
    private float radius = 30;
    private float padding = 10;
    private MotionListener listener;
    private int pointIndex = 0;

    public ControlPoint(MotionContext context,
                        Bitmap bitmap, int pointIndex, int realWidth, int realHeight) {
        super(context, bitmap, realWidth, realHeight);
        this.pointIndex = pointIndex;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Hiding affects only draw. The inherited drawOverlay paints nothing because this
        // constructor leaves the overlay null.
        if (!hidden) {
            super.draw(canvas, paint);
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setListener(MotionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks pass the event on with the same arguments and do nothing when no listener has
     * been set.
     */
    @Override
    public void onMoveStart(MotionView motionView, Sticker sticker) {
        if (listener != null) {
            listener.onMoveStart(motionView, sticker);
        }
    }

    @Override
    public void onMoveEnd(MotionView motionView, Sticker sticker) {
        if (listener != null) {
            listener.onMoveEnd(motionView, sticker);
        }
    }

    public int getPointIndex() {
        return pointIndex;
    }

    @Override
    public String toString() {
        // The text joins the point index with the model's own string form.
        return "point " + pointIndex + " -->" + getModel().toString();
    }
}
