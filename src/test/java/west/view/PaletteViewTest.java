/*
 * Drives a 200×100 PaletteView with synthetic touch strokes and reads the alpha channel of its
 * mask bitmap. It checks that pen strokes paint the mask, eraser strokes clear it, undo removes
 * only the last stroke, and a tap leaves a dot. It also checks that the listener hears touch, hide
 * and undo-state changes in order. NATIVE graphics mode makes Robolectric really draw into
 * bitmaps, so pixels can be read back.
 */
package west.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The painting surface of the cut-out editors: strokes, eraser, undo and the mask they leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteViewTest {

    private PaletteView palette;
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        // The view is never attached to a window, so it is measured and laid out by hand. This
        // gives it the 200×100 size the mask is expected to match; alpha() asserts the width.
        palette = new PaletteView(RuntimeEnvironment.getApplication());
        palette.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        palette.layout(0, 0, 200, 100);
        // Pen and eraser both get size 20. The assertions below expect a point 6px off a stroke's
        // line to be covered and points 30px or more away not to be.
        palette.setPenRawSize(20);
        palette.setEraserSize(20);
        // Only hide, touch-state and undo-state callbacks are recorded, in the order they arrive;
        // motion callbacks are ignored.
        palette.setAddListener(new PaletteView.OnPaletteListener() {
            @Override public void onBrushMoved(float x, float y) { }
            @Override public void onMagnifierMoved(float x, float y) { }
            @Override public void onMagnifierHide() { told.add("hide"); }
            @Override public void onTouchStateChanged(boolean isTouching) { told.add("touching " + isTouching); }
            @Override public void onUndoEnableChanged(boolean canUndo) { told.add("undo " + canUndo); }
        });
    }

    /**
     * One gesture is a DOWN at the start, four MOVEs at quarter steps, then an UP at the end, 1ms
     * apart. For example, 20→180 moves through 60, 100, 140 and 180. Equal start and end points
     * make a tap.
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            palette.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private int alpha(int x, int y) {
        Bitmap mask = palette.getMaskBitmap();
        assertEquals(200, mask.getWidth());
        // The top byte of an ARGB pixel is alpha. The unsigned shift yields 0..255 rather than a
        // negative number for opaque pixels.
        return mask.getPixel(x, y) >>> 24;
    }

    @Test
    public void maskCoversThePenStrokeAndNotWhatTheEraserTookBack() {
        stroke(20, 50, 180, 50);
        // The stroke runs along y = 50. y = 56 is 6px off the line and must be painted; y = 80 and
        // y = 5 are 30 and 45px away and must stay clear.
        assertEquals(255, alpha(100, 50));
        assertEquals(255, alpha(100, 56));
        assertEquals(0, alpha(100, 80));
        assertEquals(0, alpha(100, 5));

        palette.setMode(PaletteView.Mode.ERASER);
        // A vertical erase through x = 100 crosses the pen line at (100, 50). That point must
        // clear while (40, 50), off the eraser's path, stays painted.
        stroke(100, 10, 100, 90);
        assertEquals(0, alpha(100, 50));
        assertEquals(255, alpha(40, 50));
        // The first four events come from the pen stroke alone: touch starts on DOWN, then hide,
        // touch ends, and undo becomes available.
        assertEquals(told.subList(0, 4), Arrays.asList("touching true", "hide", "touching false", "undo true"));
    }

    @Test
    public void undoTakesBackTheLastStrokeOnly() {
        stroke(20, 50, 180, 50);
        palette.setMode(PaletteView.Mode.ERASER);
        stroke(100, 10, 100, 90);

        // The first undo removes only the eraser stroke, repainting the crossing. One drawing
        // remains and undo stays enabled.
        palette.undo();
        assertEquals("the erased part is painted again", 255, alpha(100, 50));
        assertEquals(1, palette.getDrawingList().size());
        assertEquals("undo true", told.get(told.size() - 1));

        // The second undo removes the pen stroke, leaving an empty list, a clear mask and undo
        // disabled.
        palette.undo();
        assertEquals(0, alpha(40, 50));
        assertTrue(palette.getDrawingList().isEmpty());
        assertEquals("undo false", told.get(told.size() - 1));
    }

    @Test
    public void aTapLeavesADot() {
        // DOWN, MOVEs and UP all happen at (60, 40). The mask must be painted there and one
        // drawing recorded.
        stroke(60, 40, 60, 40);
        assertEquals(255, alpha(60, 40));
        assertFalse(palette.getDrawingList().isEmpty());
    }
}
