/*
 * Lays out a 400x400 MotionView, adds BitmapSticker and ControlPoint instances, and sends
 * synthetic one- and two-finger events through dispatchTouchEvent. setUp installs a MotionListener
 * that records the sticker width at each move start and end. A counter gives every event a later
 * time than the one before. The tests check where a dragged sticker lands and renders, and the
 * scale, rotation and centre after a pinch-and-turn. They also check which sticker findStickerAt
 * picks by stacking order and by a control point's reach.
 */
package team.uptech.motionviews.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import team.uptech.motionviews.model.MotionContext;
import team.uptech.motionviews.widget.listener.MotionListener;
import team.uptech.motionviews.widget.sticker.BitmapSticker;
import team.uptech.motionviews.widget.sticker.ControlPoint;
import team.uptech.motionviews.widget.sticker.Sticker;

/** The sticker view of the editors: picking, dragging, pinching and rendering stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class MotionViewTest {

    private MotionView view;
    /**
     * Holds the view listener's "start"/"end" entries in call order.
     */
    private final List<String> told = new ArrayList<>();
    /**
     * The next event time, in ms. It grows by one per event.
     */
    private long time;

    @Before
    public void setUp() {
        view = new MotionView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setMotionListener(new MotionListener() {
            @Override public void onMoveStart(MotionView v, Sticker s) { told.add("start " + s.getWidth()); }
            @Override public void onMoveEnd(MotionView v, Sticker s) { told.add("end " + s.getWidth()); }
        });
        time = SystemClock.uptimeMillis();
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void touch(int action, float x, float y) {
        // Both time arguments get the counter's current value, since the post-increment takes
        // effect only after it is read. The counter then moves on by one.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time++, action, x, y, 0));
    }

    private void touch2(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        // Two pointers, ids 0 and 1. Meta and button state are 0, precision is 1, and device, edge
        // flags, source and flags are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time++, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    @Test
    public void draggedStickerLandsWhereItWasDraggedAndRendersThere() {
        // 100x50 fitted into a 200x200 box: base scale 2, shown 200x100 around the centre
        BitmapSticker sticker = new BitmapSticker(new MotionContext(), filled(100, 50, Color.RED), 200, 200);
        // The sticker spans x 100..300 and y 150..250 of the view.
        view.addSticker(sticker);

        // The press at (250, 220) lies inside the sticker. The moves total (+60, -130), taking the
        // centre from (200, 200) to (260, 70).
        touch(MotionEvent.ACTION_DOWN, 250, 220);
        touch(MotionEvent.ACTION_MOVE, 280, 150);
        touch(MotionEvent.ACTION_MOVE, 310, 90);
        touch(MotionEvent.ACTION_UP, 310, 90);

        // The model keeps the position as a fraction of the 400 px view, so x times 400 gives
        // pixels.
        assertEquals(260f, sticker.getModel().getX() * 400, 0.01f);
        assertEquals(70f, sticker.getModel().getY() * 400, 0.01f);
        // One start and one end. The width reported is the bitmap's 100, not the shown 200.
        assertEquals("[start 100, end 100]", told.toString());

        Bitmap out = view.renderBitmap();
        assertEquals(Color.RED, out.getPixel(260, 70));
        // (359, 110) is (260 + 99, 70 + 40), just inside the 200x100 area around the new centre.
        assertEquals(Color.RED, out.getPixel(359, 110));
        // The old centre is now transparent, since the sticker moved away.
        assertEquals(0, out.getPixel(200, 200));
    }

    @Test
    public void twoFingersScaleAndRotateTheSticker() {
        // 100x100 in a 200x200 box: shown 200x200 around (200, 200).
        BitmapSticker sticker = new BitmapSticker(new MotionContext(), filled(100, 100, Color.BLUE), 200, 200);
        view.addSticker(sticker);

        touch(MotionEvent.ACTION_DOWN, 150, 200);
        // The pointer index 1 is placed in the action's pointer-index bits, so this marks the
        // second finger going down.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200);
        // span 100 -> 200, the line between the fingers turns from 0 to 90 degrees, midpoint kept
        touch2(MotionEvent.ACTION_MOVE, 200, 100, 200, 300);
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 200, 300);
        touch(MotionEvent.ACTION_UP, 200, 100);

        // The span ratio is 200 / 100 = 2, so the model's scale goes from 1 to 2.
        assertEquals(2f, sticker.getModel().getScale(), 0.001f);
        assertEquals(90f, sticker.getModel().getRotationInDegrees(), 0.001f);
        // The fingers' midpoint stays at (200, 200), so x stays 200 / 400 = 0.5.
        assertEquals(0.5f, sticker.getModel().getX(), 0.001f);
    }

    @Test
    public void touchPicksTheTopStickerOrAControlPointNearItsCentre() {
        // Shown 200x200 over 100..300.
        BitmapSticker below = new BitmapSticker(new MotionContext(), filled(100, 100, Color.RED), 200, 200);
        // Shown 100x100 over 150..250, added later so it lies on top.
        BitmapSticker above = new BitmapSticker(new MotionContext(), filled(100, 100, Color.BLUE), 100, 100);
        view.addSticker(below);
        view.addSticker(above);

        // (200, 200) lies in both stickers, and the topmost one wins.
        assertSame(above, view.findStickerAt(200, 200));
        // (120, 120) lies only in the lower sticker.
        assertSame(below, view.findStickerAt(120, 120));
        assertEquals(null, view.findStickerAt(10, 10));

        // a 10x10 handle: reached within radius 30 + padding 10 of its centre, itself a listener
        MotionContext at = new MotionContext();
        // 0.1 of 400 puts the handle's centre at (40, 40).
        at.setX(0.1f);
        at.setY(0.1f);
        ControlPoint handle = new ControlPoint(at, filled(10, 10, Color.GREEN), 2, 10, 10);
        final List<String> handleTold = new ArrayList<>();
        handle.setListener(new MotionListener() {
            @Override public void onMoveStart(MotionView v, Sticker s) { handleTold.add("start"); }
            @Override public void onMoveEnd(MotionView v, Sticker s) { handleTold.add("end"); }
        });
        view.addSticker(handle);
        // (70, 40) is 30 px from the centre, within reach.
        assertSame(handle, view.findStickerAt(70, 40));
        // (40, 90) is 50 px away, out of reach.
        assertEquals(null, view.findStickerAt(40, 90));

        // A tap on the handle selects it and calls the handle's own listener.
        touch(MotionEvent.ACTION_DOWN, 70, 40);
        touch(MotionEvent.ACTION_UP, 70, 40);
        assertSame(handle, view.getSelectedSticker());
        assertEquals("[start, end]", handleTold.toString());
    }
}
