package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.photoinhole.editor.frame.camera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import team.uptech.motionviews.widget.MotionView;

import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.SceneRes;
import west.util.FileUtils;

/** Each editor saves a picture whose pixels show the scene and the photo where the editor put them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sceneEditorSavesTheSceneOverThePhotoAtTheHead() throws Exception {
        // a red 100x80 scene with a hole where the head goes (15..45, 15..45)
        Bitmap scene = picture(100, 80, Color.RED, 15, 15, 45, 45, Color.TRANSPARENT);
        storeScene(5000L, 2, scene, 30, 30, 30, 30);
        // left half blue, right half yellow
        File photo = write(picture(20, 20, Color.BLUE, 10, 0, 20, 20, Color.YELLOW), "photo.png");

        Koala koala = Robolectric.buildActivity(Koala.class, Koala.createIntent(app, photo.getPath(), 5000L))
                .setup().get();
        Bitmap saved = save(koala, koala.motionView, 1);

        assertEquals(100, saved.getWidth());
        assertEquals(80, saved.getHeight());
        assertColor(Color.BLUE, saved, 20, 30);
        assertColor(Color.YELLOW, saved, 40, 30);
        assertColor(Color.RED, saved, 50, 30);
        assertColor(Color.RED, saved, 30, 60);
    }

    @Test
    public void backgroundEditorSavesTheCutOutWhereItWasDragged() throws Exception {
        File background = write(picture(100, 80, Color.GREEN, 0, 0, 0, 0, 0), "bg.png");
        // a red square (40..60, 30..50) on nothing
        File cutout = write(picture(100, 80, Color.TRANSPARENT, 40, 30, 60, 50, Color.RED), "cut.png");

        HeronEd editor = Robolectric.buildActivity(HeronEd.class,
                HeronEd.createIntent(app, background.getPath(), cutout.getPath(), false, "gallery", "10", null))
                .setup().get();
        waitUntil(() -> editor.motionView.getStickers().size() == 1 && !editor.motionView.isLayoutRequested());
        // a quarter of the width to the right
        MotionView view = editor.motionView;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + view.getWidth() / 4f, y);
        touch(view, MotionEvent.ACTION_UP, x + view.getWidth() / 4f, y);
        Bitmap saved = save(editor, view, 1);

        assertEquals(100, saved.getWidth());
        assertColor(Color.RED, saved, 75, 40);
        assertColor(Color.GREEN, saved, 50, 40);
        assertColor(Color.GREEN, saved, 10, 10);
    }

    @Test
    public void threeDEditorShowsThePhotoInTheWindowAndTheCutOutOverTheScene() throws Exception {
        // a green scene whose window is the head box (30..70, 20..60)
        storeScene(5001L, 4, picture(100, 80, Color.GREEN, 0, 0, 0, 0, 0), 50, 40, 40, 40);
        // a blue 40x80 photo; its cut-out is a red stripe down the middle (x 10..30)
        File photo = write(picture(40, 80, Color.BLUE, 0, 0, 0, 0, 0), "back.png");
        File cutout = write(picture(40, 80, Color.TRANSPARENT, 10, 0, 30, 80, Color.RED), "cut3d.png");

        ThrEd editor = Robolectric.buildActivity(ThrEd.class,
                ThrEd.createIntent(app, 5001L, cutout.getPath(), photo.getPath(), false, "camera", "1"))
                .setup().get();
        // the photo and the window's four control points
        Bitmap saved = save(editor, editor.motionView, 5);

        assertEquals(100, saved.getWidth());
        assertColor(Color.BLUE, saved, 35, 40);
        assertColor(Color.RED, saved, 50, 40);
        assertColor(Color.RED, saved, 50, 10);
        assertColor(Color.GREEN, saved, 35, 10);
        assertColor(Color.GREEN, saved, 10, 40);
    }

    /** Waits for the editor's stickers, taps apply and reads the picture the viewer is opened with. */
    private Bitmap save(final Elephant editor, final MotionView view, final int stickers) throws Exception {
        waitUntil(() -> view.getStickers().size() == stickers && view.getWidth() > 0 && !view.isLayoutRequested());
        editor.findViewById(R.id.fn).performClick();
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(TigerDisplay.class.getName(), viewer.getComponent().getClassName());
        PhotoResBean bean = viewer.getParcelableExtra(PhotoResBean.class.getSimpleName());
        assertTrue(bean.getPath().startsWith(FileUtils.getPhotoDir()));
        try (FileInputStream in = new FileInputStream(bean.getPath())) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertNotNull(saved);
            return saved;
        }
    }

    /** A stored scene with its head box centred on (x, y). */
    private void storeScene(long id, int type, Bitmap scene, int x, int y, int w, int h) throws Exception {
        File dir = new File(FileUtils.toAbsolute(".resource/scene/test" + id));
        write(scene, new File(dir, "scene.webp"));
        SceneRes res = new SceneRes();
        res.setId(id);
        res.setName("test" + id);
        res.setType(type);
        res.setWidth(100);
        res.setHeight(80);
        res.setHeadCenterX(x);
        res.setHeadCenterY(y);
        res.setHeadWidth(w);
        res.setHeadHeight(h);
        res.setLocalPath(dir.getPath());
        res.setUpdatedAt(3000L);
        DbManager.getInstance(app).saveSceneRes(res);
    }

    /** A picture of one colour with the rectangle (l, t, r, b) in another. */
    private static Bitmap picture(int w, int h, int color, int l, int t, int r, int b, int inner) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint();
        paint.setColor(inner);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(bitmap).drawRect(l, t, r, b, paint);
        return bitmap;
    }

    private File write(Bitmap bitmap, String name) throws Exception {
        return write(bitmap, new File(app.getCacheDir(), name));
    }

    private static File write(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void touch(MotionView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The pixel is about the colour (the saved picture is a JPEG). */
    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        String at = "pixel " + x + "," + y + ": " + Integer.toHexString(actual);
        assertTrue(at, Math.abs(Color.red(actual) - Color.red(expected)) < 60);
        assertTrue(at, Math.abs(Color.green(actual) - Color.green(expected)) < 60);
        assertTrue(at, Math.abs(Color.blue(actual) - Color.blue(expected)) < 60);
    }

    /** Lets the editor's background tasks and layout passes run until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }
}
