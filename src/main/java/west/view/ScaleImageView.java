/*
 * Sizes an ImageView to pixel dimensions set from outside and clips what it draws to a rounded
 * rectangle. setSize stores the size and the radius, converted from dp to pixels, then asks for a
 * new layout and a redraw. onMeasure reports the stored size instead of measuring the drawable,
 * and onDraw clips to the rounded bounds before ImageView draws.
 */
package west.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image of a list cell that takes the size its adapter gives it, in pixels, with rounded
 * corners. The cover and the overlay over it get the same size, so they cover each other.
 */
public class ScaleImageView extends ImageView {

    /**
     * Zero until setSize gives a size; while either dimension is zero or less, onMeasure falls
     * back to ImageView's own measuring.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Held in pixels, not dp.
     */
    private float cornerRadius;
    /**
     * Reused by every onDraw, so drawing allocates nothing.
     */
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param width        width in pixels
     * @param height       height in pixels
     * @param cornerRadius radius of the rounded corners in dp
     */
    public void setSize(int width, int height, int cornerRadius) {
        // For example, 8 dp at density 3 gives 24 px.
        float radius = cornerRadius * getResources().getDisplayMetrics().density;
        // An unchanged size and radius skip the layout pass, so rebinding a cell at the same size
        // costs nothing.
        if (width != targetWidth || height != targetHeight || radius != this.cornerRadius) {
            targetWidth = width;
            targetHeight = height;
            this.cornerRadius = radius;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetWidth > 0 && targetHeight > 0) {
            setMeasuredDimension(targetWidth, targetHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less draws without clipping.
        if (cornerRadius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clip.reset();
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            // save and restore keep the clip from outlasting this draw.
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
