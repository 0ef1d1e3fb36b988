/*
 * Runs each editor from the screen that opens it to its saved picture, then checks that picture
 * pixel by pixel against bitmaps the test drew. Scenes are stored directly by storeScene, which
 * writes the scene image and a SceneRes row. Photos and cut-outs are drawn by picture and written
 * as PNGs. save waits for the editor's stickers and layout, taps R.id.fn, follows the recorded
 * start of TigerDisplay and decodes the file it names in the works folder. waitUntil lets
 * background loading and layout finish by driving the main looper in 20 ms steps.
 */
package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import make.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import team.uptech.motionviews.widget.MotionView;

import west.api.ApiFactory;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.SceneRes;
import west.util.FileUtils;

/** Each editor saves a picture whose pixels show the scene and the photo where the editor put them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // Only the 3D test starts a server, so the property and the server are reset only when
            // one was started.
            System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void sceneEditorFromTheViewerSavesTheSceneOverThePhotoIntoTheWorksTab() throws Exception {
        // a red 100x80 scene with a hole where the head goes (15..45, 15..45), the first stored
        Bitmap scene = picture(100, 80, Color.RED, 15, 15, 45, 45, Color.TRANSPARENT);
        // Type 2 with a 30 by 30 head box centred on (30, 30), which spans exactly the hole at
        // 15..45.
        storeScene(5000L, 2, scene, 30, 30, 30, 30);
        // a photo of the camera: left half blue, right half yellow
        File photo = write(picture(20, 20, Color.BLUE, 10, 0, 20, 20, Color.YELLOW),
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.png"));

        TigerDisplay viewer = Robolectric.buildActivity(TigerDisplay.class, TigerDisplay.newListIntent(
                app, PhotoResBean.fromPath(photo.getPath()), null, false)).setup().get();
        viewer.findViewById(R.id.gl).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.m_).performClick();
        Koala koala = Robolectric.buildActivity(Koala.class, shadowOf(viewer).getNextStartedActivity())
                .setup().get();
        // Koala must hold a single sticker before the save.
        Bitmap saved = save(koala, koala.motionView, 1);

        assertEquals(100, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // The 20 by 20 photo is scaled into the 30 by 30 hole: x 15..30 blue, x 30..45 yellow. At
        // x 50, and at y 60 below the hole, the scene's red stays.
        assertColor(Color.BLUE, saved, 20, 30);
        assertColor(Color.YELLOW, saved, 40, 30);
        assertColor(Color.RED, saved, 50, 30);
        assertColor(Color.RED, saved, 30, 60);

        // the works tab lists the picture, and not the camera's photo
        Device.useMediaStore();
        Giraffe giraffe = Robolectric.buildActivity(Giraffe.class).setup().get();
        RecyclerView works = (RecyclerView) giraffe.findViewById(R.id.d0);
        // Exactly one item, the saved picture, although the camera's photo also lies on storage.
        Device.waitFor(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 1);
    }

    @Test
    public void backgroundEditorFromThePickerSavesTheCutOutWhereItWasDraggedAndClosesTheFlow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Device.useMediaStore();
        write(picture(100, 80, Color.GREEN, 0, 0, 0, 0, 0),
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/bg.png"));
        // a red square (40..60, 30..50) on nothing, as the painter (HeronEx) hands it on
        File cutout = write(picture(100, 80, Color.TRANSPARENT, 40, 30, 60, 50, Color.RED), "cut.png");

        HeronPk picker = Robolectric.buildActivity(HeronPk.class,
                HeronPk.start(app, cutout.getPath(), false, "gallery", "10")).setup().get();
        // the local photos' tab: the background photo
        RecyclerView photos = (RecyclerView) picker.findViewById(R.id.picker_photos);
        waitUntil(() -> laidOut(photos).findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        HeronEd editor = Robolectric.buildActivity(HeronEd.class, shadowOf(picker).getNextStartedActivity())
                .setup().get();
        // Waits until the cut-out is the only sticker and layout has settled, so the touch
        // coordinates match what is drawn.
        waitUntil(() -> editor.motionView.getStickers().size() == 1 && !editor.motionView.isLayoutRequested());
        // a quarter of the width to the right
        MotionView view = editor.motionView;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A quarter of the view width is 25 pixels of the 100-wide picture, moving the square's
        // centre from x 50 to x 75.
        touch(view, MotionEvent.ACTION_MOVE, x + view.getWidth() / 4f, y);
        touch(view, MotionEvent.ACTION_UP, x + view.getWidth() / 4f, y);
        Bitmap saved = save(editor, view, 1);

        assertEquals(100, saved.getWidth());
        assertColor(Color.RED, saved, 75, 40);
        // x 50, where the square was before the drag, now shows the green background.
        assertColor(Color.GREEN, saved, 50, 40);
        assertColor(Color.GREEN, saved, 10, 10);
        // The picker is finishing too, so the whole flow closes after the save.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void threeDEditorFromTheScenePickerShowsThePhotoInTheWindowAndTheCutOutOverTheScene() throws Exception {
        server = Device.startServer();
        // the server's first 3D scene, stored: green, its window the head box (30..70, 20..60)
        storeScene(1004L, 4, picture(100, 80, Color.GREEN, 0, 0, 0, 0, 0), 50, 40, 40, 40);
        // a blue 40x80 photo; its cut-out is a red stripe down the middle (x 10..30)
        File photo = write(picture(40, 80, Color.BLUE, 0, 0, 0, 0, 0), "back.png");
        File cutout = write(picture(40, 80, Color.TRANSPARENT, 10, 0, 30, 80, Color.RED), "cut3d.png");

        // as the painter (ThrEx) opens the picker for a cut-out without a scene
        ThrPk picker = Robolectric.buildActivity(ThrPk.class, ThrPk.newIntentWithImages(
                app, cutout.getPath(), photo.getPath(), false, "gallery", "3")).setup().get();
        RecyclerView scenes = (RecyclerView) picker.findViewById(R.id.h0);
        // the scenes, then the loading row
        waitUntil(() -> scenes.getAdapter().getItemCount() > 1 && laidOut(scenes).findViewHolderForAdapterPosition(0) != null);
        scenes.findViewHolderForAdapterPosition(0).itemView.performClick();
        ThrEd editor = Robolectric.buildActivity(ThrEd.class, shadowOf(picker).getNextStartedActivity())
                .setup().get();
        // the photo and the window's four control points
        Bitmap saved = save(editor, editor.motionView, 5);

        assertEquals(100, saved.getWidth());
        // The blue photo shows in the window at (35, 40). The red stripe, scaled to x 40..60,
        // covers x 50 both inside the window and at y 10 above it, so the cut-out lies over the
        // scene, while green stays at (35, 10) and (10, 40).
        assertColor(Color.BLUE, saved, 35, 40);
        assertColor(Color.RED, saved, 50, 40);
        assertColor(Color.RED, saved, 50, 10);
        assertColor(Color.GREEN, saved, 35, 10);
        assertColor(Color.GREEN, saved, 10, 40);
    }

    /** Waits for the editor's stickers, taps apply and reads the picture the viewer is opened with. */
    private Bitmap save(final Elephant editor, final MotionView view, final int stickers) throws Exception {
        // Also waits for a non-zero width and no pending layout, so the editor saves its final
        // geometry.
        waitUntil(() -> view.getStickers().size() == stickers && view.getWidth() > 0 && !view.isLayoutRequested());
        editor.findViewById(R.id.fn).performClick();
        // The start of TigerDisplay may come after background work, so the test polls for it.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(TigerDisplay.class.getName(), viewer.getComponent().getClassName());
        PhotoResBean bean = viewer.getParcelableExtra(PhotoResBean.class.getSimpleName());
        // For every editor the file must lie directly inside Koala.WORKS_DIR under external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Koala.WORKS_DIR),
                new File(bean.getPath()).getParentFile());
        try (FileInputStream in = new FileInputStream(bean.getPath())) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertNotNull(saved);
            return saved;
        }
    }

    /** A stored scene with its head box centred on (x, y). */
    private void storeScene(long id, int type, Bitmap scene, int x, int y, int w, int h) throws Exception {
        // Placed under .resource/scene, as a downloaded scene is, in a folder named test plus the
        // id.
        File dir = new File(FileUtils.toAbsolute(".resource/scene/test" + id));
        write(scene, new File(dir, "scene.webp"));
        SceneRes res = new SceneRes();
        res.setId(id);
        res.setName("test" + id);
        res.setType(type);
        // Always 100 by 80, matching every scene bitmap these tests draw.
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
        // SRC replaces the pixels in the rectangle, alpha included, so a TRANSPARENT inner colour
        // cuts a real hole instead of drawing nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // The rectangle (0, 0, 0, 0) is empty, which gives a plain one-colour picture.
        new Canvas(bitmap).drawRect(l, t, r, b, paint);
        return bitmap;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 by 1920 measure and layout lets the RecyclerView bind its holders without
        // a window's layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private File write(Bitmap bitmap, String name) throws Exception {
        return write(bitmap, new File(app.getCacheDir(), name));
    }

    private static File write(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps alpha, so the transparent parts of cut-outs survive; the quality of 100
            // has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void touch(MotionView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current uptime as both its down time and its event time, and is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The pixel is about the colour (the saved picture is a JPEG). */
    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        String at = "pixel " + x + "," + y + ": " + Integer.toHexString(actual);
        // Each channel must lie within 60 of the expected value, wide enough for JPEG error at
        // colour edges.
        assertTrue(at, Math.abs(Color.red(actual) - Color.red(expected)) < 60);
        assertTrue(at, Math.abs(Color.green(actual) - Color.green(expected)) < 60);
        assertTrue(at, Math.abs(Color.blue(actual) - Color.blue(expected)) < 60);
    }

    /** Lets the editor's background tasks and layout passes run until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds, each a 10 ms sleep plus 20 ms of looper time; if the condition never
        // holds, the final assert fails.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }
}
