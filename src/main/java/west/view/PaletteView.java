/*
 * Records finger strokes as paths into a mask bitmap and shows that mask tinted over the photo.
 * onTouchEvent draws each stroke live into the buffer, stores it as a DrawingInfo on lift and
 * reports to the OnPaletteListener. Undo and resizes rebuild the buffer by replaying the stored
 * strokes through preparePaint. Mode and sizes apply only to strokes drawn after they are set.
 */
package west.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The painting surface of the cut-out editors. It lies over the photo; the pen paints the part to
 * keep and the eraser takes paint away. The paint is kept as a mask the size of this view, one
 * view pixel a mask pixel (alpha 255 where painted, 0 elsewhere), so the photo has to be drawn
 * unscaled from this view's top-left corner for getMaskBitmap to line up with it. The mask is
 * shown tinted, so the photo stays visible under it. Every finished stroke is kept, and undo
 * takes back the last one.
 */
public class PaletteView extends View {

    public enum Mode {
        DRAW, ERASER
    }

    /**
     * What the palette tells its painter. Points are in this view's coordinates.
     */
    public interface OnPaletteListener {
        /** The finger went down or moved: the brush circle follows it. */
        void onBrushMoved(float x, float y);

        /** The finger went down or moved: the magnifier shows what lies under it. */
        void onMagnifierMoved(float x, float y);

        /** The finger went up: the magnifier goes away. */
        void onMagnifierHide();

        /** True while a finger paints, false once it is lifted. */
        void onTouchStateChanged(boolean isTouching);

        /** Whether there is a stroke left to undo. */
        void onUndoEnableChanged(boolean canUndo);

        /** The finger went down; a painter that hid its brush circle shows it again. Painters that
         *  keep the circle shown need not answer. */
        default void onBrushShow() {
        }

        /** A finished stroke was added to the drawing list. Painters that don't count strokes need
         *  not answer. */
        default void onPathAdded() {
        }
    }

    /**
     * One finished stroke: its path in view coordinates, the tool and the stroke width.
     */
    public static class DrawingInfo {
        /**
         * Kept as given, not copied; the stored path is replayed at every rebuild.
         */
        private final Path path;
        private final Mode mode;
        private final float size;

        DrawingInfo(Path path, Mode mode, float size) {
            this.path = path;
            this.mode = mode;
            this.size = size;
        }

        void draw(Canvas canvas, Paint paint) {
            // Each stroke sets the shared paint again, since strokes differ in tool and width.
            preparePaint(paint, mode, size);
            canvas.drawPath(path, paint);
        }
    }

    /** The pen's red, half transparent, so the photo shows through the painted part. */
    private static final int MASK_TINT = 0x80A80D0D;
    /** The editors open with both tools at 40 (their size bar at 30, plus 10). */
    private static final float DEFAULT_SIZE = 40;

    /**
     * The live list that getDrawingList hands out; undo removes from its end.
     */
    private final List<DrawingInfo> mDrawingList = new ArrayList<>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the mask through the tint filter that init sets.
     */
    private final Paint tintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * The mask; mBufferCanvas draws into it and is replaced together with it.
     */
    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;

    private Mode mMode = Mode.DRAW;
    private float mDrawSize = DEFAULT_SIZE;
    private float mEraserSize = DEFAULT_SIZE;

    private Path currentPath;
    /**
     * The previous touch sample, used as the control point of the next curve piece.
     */
    private float lastX, lastY;

    private OnPaletteListener listener;

    public PaletteView(Context context) {
        super(context);
        init();
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // SRC_IN keeps the mask's alpha and takes the tint's colour. A painted pixel shows as the
        // tint at half opacity, and an unpainted one stays clear.
        tintPaint.setColorFilter(new PorterDuffColorFilter(MASK_TINT, PorterDuff.Mode.SRC_IN));
    }

    public void setAddListener(OnPaletteListener listener) {
        this.listener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Pen stroke width in pixels, as the size bar gives it. */
    public void setPenRawSize(float size) {
        mDrawSize = size;
    }

    public void setEraserSize(float size) {
        mEraserSize = size;
    }

    public float getDrawSize() {
        return mDrawSize;
    }

    public float getEraserSize() {
        return mEraserSize;
    }

    /** The finished strokes, oldest first. */
    public List<DrawingInfo> getDrawingList() {
        return mDrawingList;
    }

    /** Takes back the last stroke, pen or eraser. */
    public void undo() {
        if (mDrawingList.isEmpty()) {
            return;
        }
        mDrawingList.remove(mDrawingList.size() - 1);
        // Replays all kept strokes onto a cleared mask, since pixels an eraser cleared can't be
        // put back one stroke at a time.
        redrawBuffer();
        invalidate();
        if (listener != null) {
            // Tells the painter whether another undo is possible.
            listener.onUndoEnableChanged(!mDrawingList.isEmpty());
        }
    }

    /**
     * A copy of the mask as it stands: this view's size, alpha 255 where painted and 0 where
     * nothing is painted or the eraser went.
     */
    public Bitmap getMaskBitmap() {
        ensureBuffer();
        // An immutable copy, so later strokes don't change the caller's bitmap.
        return mBufferBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the buffer forces one of the new size; the kept strokes are replayed at their
        // old view coordinates.
        mBufferBitmap = null;
        ensureBuffer();
    }

    private void ensureBuffer() {
        // A bitmap can't be 0 wide or high, so before layout the mask is 1 by 1.
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        if (mBufferBitmap == null || mBufferBitmap.getWidth() != w || mBufferBitmap.getHeight() != h) {
            mBufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBufferBitmap);
            redrawBuffer();
        }
    }

    /** Paints the mask again from the kept strokes, so it never holds an undone one. */
    private void redrawBuffer() {
        if (mBufferCanvas == null) {
            return;
        }
        // Clears every pixel to alpha 0 before replaying.
        mBufferBitmap.eraseColor(0);
        for (DrawingInfo info : mDrawingList) {
            info.draw(mBufferCanvas, strokePaint);
        }
    }

    static void preparePaint(Paint paint, Mode mode, float size) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        // Only alpha matters in the mask, so the colour is opaque black.
        paint.setColor(0xFF000000);
        // CLEAR sets the pixels under the eraser to alpha 0, and null gives the pen normal
        // drawing. The shared paint needs this reset, or a pen stroke after an eraser stroke would
        // keep clearing.
        paint.setXfermode(mode == Mode.ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBufferBitmap != null) {
            // Drawn at 0,0 and unscaled, so each mask pixel covers the view pixel of the same
            // coordinates.
            canvas.drawBitmap(mBufferBitmap, 0, 0, tintPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Makes sure the buffer and its canvas exist before ACTION_MOVE draws into them.
                ensureBuffer();
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onTouchStateChanged(true);
                    listener.onBrushShow();
                    listener.onBrushMoved(x, y);
                    listener.onMagnifierMoved(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves without a preceding down are declined.
                if (currentPath == null) {
                    return false;
                }
                // Smooth the stroke: a curve through the midpoints of the finger's samples.
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                // E.g. after a down at (0,0), a move to (10,4) adds a curve with control point
                // (0,0) ending at (5,2); (10,4) becomes the last sample.
                lastX = x;
                lastY = y;
                // The whole stroke so far is drawn into the mask at each move, with the current
                // tool and width, so it shows at once; it joins the list only on lift.
                preparePaint(strokePaint, mMode, currentSize());
                mBufferCanvas.drawPath(currentPath, strokePaint);
                invalidate();
                if (listener != null) {
                    listener.onBrushMoved(x, y);
                    listener.onMagnifierMoved(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath == null) {
                    return false;
                }
                // The stroke ends where the finger left; a tap leaves a dot.
                currentPath.lineTo(x, y);
                // Stored with the tool and width in force at lift.
                mDrawingList.add(new DrawingInfo(currentPath, mMode, currentSize()));
                currentPath = null;
                // The rebuild from the list puts the stroke into the mask the same way undo and
                // resizes will replay it.
                redrawBuffer();
                invalidate();
                if (listener != null) {
                    listener.onMagnifierHide();
                    listener.onTouchStateChanged(false);
                    listener.onPathAdded();
                    // A stroke was just added, so undo is always possible at this point.
                    listener.onUndoEnableChanged(true);
                }
                return true;
            default:
                // Other actions, such as a second finger going down, go to View; only the first
                // finger's coordinates are used.
                return super.onTouchEvent(event);
        }
    }

    private float currentSize() {
        return mMode == Mode.ERASER ? mEraserSize : mDrawSize;
    }
}
