/*
 * Holds a sticker's placement as plain numbers that MotionView's gestures change through the post
 * methods and that Sticker.updateMatrix reads to build its drawing matrix. Scale changes made
 * through postScale are clamped and rotation is wrapped within one turn, while translation has no
 * bound, so a sticker can be dragged partly or wholly past the view's edges.
 */
package team.uptech.motionviews.model;

/**
 * Where a sticker sits in its MotionView: its centre as a fraction of the view's width and height
 * (0.5, 0.5 is the middle), its scale on top of the sticker's base scale, and its rotation in
 * degrees. Keeping the centre as a fraction lets the sticker stay in place when the view is
 * resized.
 */
public class MotionContext {

    /**
     * Lower bound of postScale; the matrix uses this times the sticker's base scale.
     */
    public static final float MIN_SCALE = 0.1f;
    public static final float MAX_SCALE = 8f;

    private float x;
    private float y;
    private float scale;
    private float rotationInDegrees;

    public MotionContext() {
        reset();
    }

    /**
     * The centre of the view, scale 1 so only the base scale applies, and no rotation; the
     * constructor calls it so a new context starts here too.
     */
    public void reset() {
        x = 0.5f;
        y = 0.5f;
        scale = 1f;
        rotationInDegrees = 0f;
    }

    /**
     * dx and dy are fractions of the view size, not pixels: MotionView divides finger movement by
     * the view's width and height, so 0.1 moves the centre a tenth of the way across.
     */
    public void postTranslate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * Multiplies the scale by the factor, kept between MIN_SCALE and MAX_SCALE so the sticker can
     * neither vanish (its matrix could not be inverted for touches) nor grow without end.
     */
    public void postScale(float factor) {
        // From 6, a factor of 2 gives 12 and is held at 8; from 0.1, a factor of 0.5 gives 0.05
        // and is held at 0.1.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
    }

    public void postRotate(float degrees) {
        // Java's % keeps the sign, so the angle stays strictly between -360 and 360: 350 + 20
        // gives 10, and -350 - 20 gives -10.
        rotationInDegrees = (rotationInDegrees + degrees) % 360f;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotationInDegrees() {
        return rotationInDegrees;
    }

    public void setRotationInDegrees(float rotationInDegrees) {
        this.rotationInDegrees = rotationInDegrees;
    }

    @Override
    public String toString() {
        return "MotionContext{x=" + x + ", y=" + y + ", scale=" + scale
                + ", rotation=" + rotationInDegrees + "}";
    }
}
