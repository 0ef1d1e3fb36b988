/*
 * Base class that keeps a sticker's placement, drawing matrix and outline points in step.
 * MotionView calls updateMatrix with its current size before drawing or hit-testing, and draw,
 * contains and drawBorder all read the matrix and points that call left behind. Subclasses supply
 * the content size and the drawing, and may set baseScale and srcPoints; the selected flag is only
 * stored here for others to read.
 */
package team.uptech.motionviews.widget.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import team.uptech.motionviews.model.MotionContext;

/**
 * A thing drawn in a MotionView that the user can move, scale and rotate. Its model (a
 * MotionContext) says where it is; {@link #updateMatrix(int, int)} turns that into {@link #matrix},
 * which maps the sticker's own pixels (0..getWidth(), 0..getHeight()) onto the view.
 */
public abstract class Sticker {

    /**
     * Held by reference, so changes made through getModel move the sticker on the next
     * updateMatrix.
     */
    private final MotionContext model;

    /** The box the sticker was made to fit into, as passed to the constructor. */
    protected final int boxWidth;
    protected final int boxHeight;

    /** Scale that fits the sticker into its box; the model's scale applies on top of it. */
    protected float baseScale = 1f;

    /**
     * The sticker's corners in its own pixels as x,y pairs, clockwise from top-left, and the first
     * corner again at [8],[9] so the outline closes.
     */
    protected final float[] srcPoints = new float[10];

    /** srcPoints mapped through {@link #matrix}: the corners on the view. */
    protected final float[] destPoints = new float[10];

    /**
     * Maps sticker pixels to view pixels; it matches the model only after updateMatrix.
     */
    protected final Matrix matrix = new Matrix();

    /**
     * Reused by contains, so hit tests allocate no new matrix.
     */
    private final Matrix inverse = new Matrix();

    private boolean selected;

    public Sticker(MotionContext model, int width, int height) {
        this.model = model;
        this.boxWidth = width;
        this.boxHeight = height;
    }

    public MotionContext getModel() {
        return model;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds the matrix for a view of the given size: the sticker's centre goes to the origin, it is
     * scaled by baseScale times the model's scale, rotated by the model's rotation and moved to the
     * model's centre on the view.
     */
    public void updateMatrix(int viewWidth, int viewHeight) {
        float scale = baseScale * model.getScale();
        matrix.reset();
        // A 200x100 sticker with base scale 0.5 and model scale 2, unrotated and centred in a
        // 1000x800 view: corner (0,0) goes to (-100,-50), keeps scale 1, and lands at (400,350).
        // Translating first makes scale and rotation turn about the centre, not about the top-left
        // corner.
        matrix.postTranslate(-getWidth() / 2f, -getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(model.getRotationInDegrees());
        matrix.postTranslate(model.getX() * viewWidth, model.getY() * viewHeight);
        // Refreshes the corners that drawBorder joins.
        matrix.mapPoints(destPoints, srcPoints);
    }

    /** The sticker's centre on the view, for a view of the given size. */
    public PointF getCenter(int viewWidth, int viewHeight) {
        return new PointF(model.getX() * viewWidth, model.getY() * viewHeight);
    }

    /** Whether the view point (x, y) falls on the sticker, as placed by the last updateMatrix. */
    public boolean contains(float x, float y) {
        // A matrix that cannot be inverted, such as one with zero scale, hits nothing.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The view point is mapped back into sticker pixels and tested against the sticker's own
        // bounds: in the example above, view point (500,400) maps to (100,50), inside 200x100.
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }

    /** Draws the sticker's outline (its four corners joined) with the given paint. */
    public void drawBorder(Canvas canvas, Paint paint) {
        // i runs 0, 2, 4, 6; the last segment ends at [8],[9], the repeated first corner.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(destPoints[i], destPoints[i + 1], destPoints[i + 2], destPoints[i + 3], paint);
        }
    }

    /** Draws the sticker's content through {@link #matrix}. */
    public abstract void draw(Canvas canvas, Paint paint);

    /** Draws what lies over every sticker of the view (drawn after all of them). */
    public abstract void drawOverlay(Canvas canvas, Paint paint);

    public abstract int getWidth();

    public abstract int getHeight();

    /** Frees what the sticker holds; called when it leaves its view. */
    public abstract void release();
}
