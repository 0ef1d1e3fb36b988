/*
 * Touch events go through findStickerAt to pick the top-most sticker, which becomes both the
 * selection and the sticker being moved; later moves change its MotionContext, and every redraw
 * rebuilds each sticker's matrix from that context and the view's current size before drawing it.
 * One finger moves the sticker by following its pointer id. A second finger switches to tracking
 * the midpoint, spacing and angle of the first two pointers, and lifting one of the two falls back
 * to a finger still down. The select listener hears on finger down, then move start; move end
 * comes on finger up or cancel.
 */
package team.uptech.motionviews.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.uptech.motionviews.widget.listener.MotionListener;
import team.uptech.motionviews.widget.sticker.ControlPoint;
import team.uptech.motionviews.widget.sticker.Sticker;

/**
 * A view that holds stickers over an optional background picture and under an optional foreground
 * picture (a frame). The user picks a sticker by touching it, moves it with one finger, and scales
 * and rotates it with two. Stickers are drawn in the order they were added; then every sticker's
 * overlay is drawn over all of them; then the foreground. {@link #renderBitmap()} draws the same
 * into a Bitmap, without the selection outline.
 */
public class MotionView extends FrameLayout {

    /** Told when the user touches a sticker (with the sticker) or empty space (with null). */
    public interface OnSelectListener {
        /**
         * Called from selectSticker every time, even when the same sticker or null is selected
         * again.
         */
        void onStickerSelected(Sticker sticker);
    }

    /**
     * Drawing order: the first is drawn first and the last lies on top, so hit tests walk the list
     * from the end.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Kept in step with the stickers' own selected flags by selectSticker, which clears the old
     * flag before setting the new one.
     */
    private Sticker selectedSticker;

    private Bitmap backgroundBitmap;
    private Bitmap foregroundBitmap;

    /**
     * Shared by the stickers, the background and the foreground; bitmap filtering smooths pictures
     * that are scaled or rotated.
     */
    private final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private MotionListener motionListener;
    private OnSelectListener onSelectListener;

    // the gesture in progress
    private Sticker movingSticker;
    /**
     * Id of the finger a one-finger drag follows; -1 until a gesture starts on a sticker. Ids,
     * unlike indices, stay the same while other fingers come and go.
     */
    private int activePointerId = -1;
    /**
     * Last position of the tracked finger, or of the two fingers' midpoint, in view pixels.
     */
    private float lastX, lastY;
    /**
     * Distance and angle in degrees between the first two pointers at the last event.
     */
    private float lastSpan, lastAngle;
    /**
     * True from the second finger going down until one of the two lifts.
     */
    private boolean twoFingers;

    public MotionView(Context context) {
        this(context, null);
    }

    public MotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips onDraw by default; without this the stickers would never be drawn on
        // screen.
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // 2 dp in pixels: on a screen with density 3 the outline is 6 px wide.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setMotionListener(MotionListener motionListener) {
        this.motionListener = motionListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /** The picture under every sticker, drawn fit-centre in the view; null for none. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        invalidate();
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    /** The picture over every sticker (e.g. a frame with a hole), drawn fit-centre; null for none. */
    public void setForegroundBitmap(Bitmap bitmap) {
        foregroundBitmap = bitmap;
        invalidate();
    }

    /** Adds the sticker on top of the others and selects it. */
    public void addSticker(Sticker sticker) {
        // Appended, so it is drawn last and found first by touches.
        stickers.add(sticker);
        selectSticker(sticker);
    }

    /** Takes the sticker out of the view and releases it. */
    public void removeSticker(Sticker sticker) {
        // remove returns false for a sticker that is not in the view, which is then neither
        // deselected nor released.
        if (stickers.remove(sticker)) {
            if (sticker == selectedSticker) {
                // Clears the selection and tells the select listener with null.
                selectSticker(null);
            }
            sticker.release();
            invalidate();
        }
    }

    public void deleteSelectedSticker() {
        if (selectedSticker != null) {
            removeSticker(selectedSticker);
        }
    }

    /** Removes and releases every sticker. */
    public void clearStickers() {
        // Every sticker is released before the list is emptied; selectSticker(null) then tells the
        // listener and redraws even when nothing was selected.
        for (Sticker sticker : stickers) {
            sticker.release();
        }
        stickers.clear();
        selectSticker(null);
    }

    public List<Sticker> getStickers() {
        // A read-only view of the live list: callers see later additions and removals but cannot
        // change the list.
        return Collections.unmodifiableList(stickers);
    }

    public Sticker getSelectedSticker() {
        return selectedSticker;
    }

    /** Selects the sticker (null: none) and tells the select listener. */
    public void selectSticker(Sticker sticker) {
        // The old flag is cleared first, so selecting the same sticker again leaves it selected.
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = sticker;
        if (sticker != null) {
            sticker.setSelected(true);
        }
        if (onSelectListener != null) {
            onSelectListener.onStickerSelected(sticker);
        }
        invalidate();
    }

    /** The stickers and pictures as the user sees them, at the view's size, without the outline. */
    public Bitmap renderBitmap() {
        return renderBitmap(getWidth(), getHeight());
    }

    /** Like {@link #renderBitmap()}, with the view's content stretched to width x height. */
    public Bitmap renderBitmap(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The layers are laid out for the view's own size and the canvas stretches them: a 540x960
        // view rendered at 1080x1920 is scaled by 2 both ways, and a different aspect ratio
        // distorts the picture.
        canvas.scale(width / (float) getWidth(), height / (float) getHeight());
        // false leaves out the selection outline.
        drawLayers(canvas, false);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLayers(canvas, true);
    }

    private void drawLayers(Canvas canvas, boolean withSelection) {
        // Background first, under everything.
        drawFitCenter(canvas, backgroundBitmap);
        for (Sticker sticker : stickers) {
            // The matrix is rebuilt on every draw from the model and the view's current size, so
            // model changes and resizes show without further calls.
            sticker.updateMatrix(getWidth(), getHeight());
            sticker.draw(canvas, stickerPaint);
        }
        // A second pass, so every overlay lies above every sticker, not only above the stickers
        // drawn before it.
        for (Sticker sticker : stickers) {
            sticker.drawOverlay(canvas, stickerPaint);
        }
        // The foreground covers stickers and overlays; only the outline is drawn above it.
        drawFitCenter(canvas, foregroundBitmap);
        if (withSelection && selectedSticker != null) {
            selectedSticker.drawBorder(canvas, borderPaint);
        }
    }

    private void drawFitCenter(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The smaller of the two ratios makes the whole picture fit: a 500x500 picture in a
        // 1000x800 view gets min(2, 1.6) = 1.6, so it is drawn 800x800 at left 100, top 0.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        // A null source rectangle draws the whole bitmap into the destination rectangle.
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), stickerPaint);
    }

    /** The top-most sticker under the view point, or null. */
    public Sticker findStickerAt(float x, float y) {
        // From the end, so the sticker drawn on top wins where stickers overlap; the matrix is
        // refreshed first because contains relies on the last one built.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            sticker.updateMatrix(getWidth(), getHeight());
            if (sticker.contains(x, y) || hitsControlPoint(sticker, x, y)) {
                return sticker;
            }
        }
        return null;
    }

    /** A control point is small, so it is also hit within its radius plus padding of its centre. */
    private boolean hitsControlPoint(Sticker sticker, float x, float y) {
        if (!(sticker instanceof ControlPoint)) {
            return false;
        }
        ControlPoint point = (ControlPoint) sticker;
        // The control point's centre in view pixels, from its model's fractions.
        float dx = x - sticker.getModel().getX() * getWidth();
        float dy = y - sticker.getModel().getY() * getHeight();
        float reach = point.getRadius() + point.getPadding();
        // Squared distances avoid a square root: with radius 10 and padding 20, points within 30
        // px of the centre hit.
        return dx * dx + dy * dy <= reach * reach;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Sticker touched = findStickerAt(event.getX(), event.getY());
                // Touching empty space selects null, which clears the selection; true is still
                // returned so the view keeps receiving this gesture.
                selectSticker(touched);
                if (touched == null) {
                    return true;
                }
                movingSticker = touched;
                twoFingers = false;
                // From here on the drag follows the first pointer by its id.
                trackPointer(event, 0);
                notifyMoveStart(touched);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fresh baselines for span, angle and midpoint, so the first two-finger move
                // measures change from this moment and not from the one-finger values.
                if (movingSticker != null && event.getPointerCount() >= 2) {
                    twoFingers = true;
                    lastSpan = span(event);
                    lastAngle = angle(event);
                    lastX = midX(event);
                    lastY = midY(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (movingSticker != null) {
                    onMove(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (movingSticker != null && twoFingers) {
                    // back to one finger: follow one that stays down
                    twoFingers = false;
                    // If index 0 is lifting, track index 1, otherwise index 0; resetting lastX and
                    // lastY to that finger keeps the sticker from jumping from the midpoint to it.
                    int up = event.getActionIndex();
                    trackPointer(event, up == 0 ? 1 : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (movingSticker != null) {
                    // The gesture is cleared before the listeners are told, so moves arriving
                    // before the next finger down on a sticker are ignored.
                    Sticker moved = movingSticker;
                    movingSticker = null;
                    notifyMoveEnd(moved);
                }
                return true;
            default:
                // Any other action is left to FrameLayout's handling.
                return super.onTouchEvent(event);
        }
    }

    private void onMove(MotionEvent event) {
        // At least 1, so fractions are never divided by zero before layout.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        // With fewer than two pointers in the event this falls through to the one-finger path,
        // even while twoFingers is still set.
        if (twoFingers && event.getPointerCount() >= 2) {
            float span = span(event);
            float angle = angle(event);
            float x = midX(event);
            float y = midY(event);
            // A zero span, with both fingers on one point, would divide by zero, so scaling waits
            // for the next move; from 100 px to 150 px the factor is 1.5.
            if (lastSpan > 0) {
                movingSticker.getModel().postScale(span / lastSpan);
            }
            float turn = angle - lastAngle;
            // atan2 jumps from 180 to -180: take the short way round
            if (turn > 180) {
                turn -= 360;
            } else if (turn < -180) {
                turn += 360;
            }
            movingSticker.getModel().postRotate(turn);
            // The midpoint's movement in pixels becomes a fraction of the view: 54 px across a 540
            // px view moves the centre by 0.1.
            movingSticker.getModel().postTranslate((x - lastX) / width, (y - lastY) / height);
            lastSpan = span;
            lastAngle = angle;
            lastX = x;
            lastY = y;
        } else {
            // The tracked finger's index in this event, or -1 when it is not among the pointers,
            // in which case the move is skipped.
            int index = event.findPointerIndex(activePointerId);
            if (index < 0) {
                return;
            }
            float x = event.getX(index);
            float y = event.getY(index);
            movingSticker.getModel().postTranslate((x - lastX) / width, (y - lastY) / height);
            lastX = x;
            lastY = y;
        }
        invalidate();
    }

    private void trackPointer(MotionEvent event, int index) {
        // Records the pointer's id and position as the baseline for one-finger moves.
        activePointerId = event.getPointerId(index);
        lastX = event.getX(index);
        lastY = event.getY(index);
    }

    private void notifyMoveStart(Sticker sticker) {
        // A sticker that is itself a MotionListener hears first, then the view's listener.
        if (sticker instanceof MotionListener) {
            ((MotionListener) sticker).onMoveStart(this, sticker);
        }
        if (motionListener != null) {
            motionListener.onMoveStart(this, sticker);
        }
    }

    private void notifyMoveEnd(Sticker sticker) {
        // Same order as at the start of the move.
        if (sticker instanceof MotionListener) {
            ((MotionListener) sticker).onMoveEnd(this, sticker);
        }
        if (motionListener != null) {
            motionListener.onMoveEnd(this, sticker);
        }
    }

    private static float span(MotionEvent event) {
        // Span, angle and midpoint all use pointer indices 0 and 1, the first two pointers of the
        // event.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(MotionEvent event) {
        // atan2 gives -180 to 180 degrees; since screen y grows downward, a positive change turns
        // clockwise on screen, the same way the canvas rotates.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private static float midX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2f;
    }

    private static float midY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2f;
    }
}
