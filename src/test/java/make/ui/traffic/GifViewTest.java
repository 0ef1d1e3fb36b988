/*
 * Loads a drawable into a GifView, lays it out at 100x100, draws it into a bitmap and checks that
 * the centre pixel isn't fully transparent.
 */
package make.ui.traffic;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.photoinhole.editor.frame.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing write real pixels into the Bitmap, which the final check
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewTest {

    @Test
    public void showsTheGifOfTheEditorsGuide() {
        GifView gif = new GifView(RuntimeEnvironment.getApplication());
        gif.setGifResource(R.drawable.hf);
        // Without an exact measure and layout the view would have no size to draw into.
        gif.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        gif.layout(0, 0, 100, 100);
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        gif.draw(new Canvas(shot));
        // Shifting right by 24 leaves the alpha byte of the ARGB pixel. Anything above zero means
        // something was painted at (50, 50).
        assertTrue("the frame is drawn in the middle", (shot.getPixel(50, 50) >>> 24) > 0);
    }
}
