/*
 * Wraps a bitmap, plus an optional second overlay bitmap, as a sticker that is drawn through the
 * inherited transform matrix. Each constructor picks a base scale that fits the image inside the
 * given width and height. It also records the image corners as the source outline. draw paints the
 * main image, and drawOverlay paints the overlay only when one was passed in.
 */
package team.uptech.motionviews.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import team.uptech.motionviews.model.MotionContext;

public class BitmapSticker extends Sticker {

    protected final Bitmap image;
    protected final Bitmap overlay;

    public BitmapSticker(MotionContext context, Bitmap bitmap, int width, int height) {
        super(context, width, height);
        image = bitmap;
        overlay = null;

        float dx = bitmap.getWidth();
        float dy = bitmap.getHeight();

        // The smaller of the two ratios is used so the whole image fits the box. For example, a
        // 200x100 bitmap in a 100x100 box gives min(0.5, 1.0) = 0.5.
        baseScale = Math.min((float) width * 1.0f / dx, (float) height * 1.0f / dy);

        // The corners run clockwise from the top-left in image pixels: (0,0), (dx,0), (dx,dy),
        // (0,dy). The fifth pair repeats the first so the outline closes.
        srcPoints[0] = 0;
        srcPoints[1] = 0;
        srcPoints[2] = dx;
        srcPoints[3] = 0;
        srcPoints[4] = dx;
        srcPoints[5] = dy;
        srcPoints[6] = 0;
        srcPoints[7] = dy;
        srcPoints[8] = srcPoints[0];
        srcPoints[9] = srcPoints[1];
    }

    /**
     * Setup is the same as in the first constructor, except the overlay bitmap is kept for
     * drawOverlay.
     */
    public BitmapSticker(MotionContext context, Bitmap image, Bitmap overlay, int width, int height) {
        super(context, width, height);
        this.image = image;
        this.overlay = overlay;

        float dx = image.getWidth();
        float dy = image.getHeight();

        baseScale = Math.min((float) width * 1.0f / dx, (float) height * 1.0f / dy);

        srcPoints[0] = 0;
        srcPoints[1] = 0;
        srcPoints[2] = dx;
        srcPoints[3] = 0;
        srcPoints[4] = dx;
        srcPoints[5] = dy;
        srcPoints[6] = 0;
        srcPoints[7] = dy;
        srcPoints[8] = srcPoints[0];
        srcPoints[9] = srcPoints[1];
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(image, matrix, paint);
    }

    @Override
    public void drawOverlay(Canvas canvas, Paint paint) {
        if (overlay != null) {
            canvas.drawBitmap(overlay, matrix, paint);
        }
    }

    /**
     * Width and height report the bitmap's own pixel size, not the width and height passed to the
     * constructor.
     */
    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public void release() {
    }
}
