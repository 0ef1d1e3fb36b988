/*
 * Walks each cut-out painter and the picker it leads to from the home screen, taking the same taps
 * and drags a user would, against a local content server. setUp stores one blue JPEG, which every
 * gallery then offers as its first cell; the painters paint over it and their outputs are checked
 * pixel by pixel, in the cut-out table and in the intents passed on. Screens are chained by
 * tapping a view, waiting for the intent it started and building that activity with Robolectric.
 * Scene downloads run by hand: a picker queues an AlSRDS service intent, and download() runs it on
 * the test thread and then idles the main looper so the results arrive.
 */
package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

import make.Device;
import make.ptoes.AlSRDS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import west.api.ApiFactory;
import west.db.DbManager;
import west.db.entity.CutoutRes;
import west.view.GuideDialog;
import west.view.PaletteView;

/**
 * The cut-out painters and the pickers after them, each reached from the home screen as a user
 * reaches it, against the content server in stubs/ (3D scenes 1004, 1006, 1007; background 1003).
 */
@RunWith(RobolectricTestRunner.class)
public class PaintersTest {

    /**
     * The Robolectric application, whose shadow supplies granted permissions, started activities
     * and services, broadcasts and popups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in the paging test when the server restarts, so tearDown stops whichever one is
     * running.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // The camera permission is granted as well, because the painters are reached through
        // camera screens.
        server = Device.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Device.useMediaStore();
        // a blue photo on the device, 160x100
        Bitmap photo = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Device.file(new File(Environment.getExternalStorageDirectory(), "DCIM"), "shot.jpg", jpeg.toByteArray());
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundPainterSavesThePaintedPartAndOpensTheBackgroundPicker() throws Exception {
        HeronEx ex = backgroundPainter();
        // Waits for the photo to load before any painting.
        Device.waitFor(() -> ex.mBackImg.getDrawable() != null);
        assertEquals(View.VISIBLE, ex.mGuideLayout.getVisibility());
        // After l3 dismisses the guide, a fresh HeronEx built from the same intent keeps it
        // hidden, so the dismissal outlives the instance.
        tap(ex, R.id.l3);
        assertEquals(View.GONE, ex.mGuideLayout.getVisibility());
        assertEquals(View.GONE, Robolectric.buildActivity(HeronEx.class, ex.getIntent()).setup().get()
                .mGuideLayout.getVisibility());
        tap(ex, R.id.fj);
        assertTrue(((GuideDialog) ex.getFragmentManager().findFragmentByTag("guide_dialog")).getDialog().isShowing());

        // Progress 10 gives a draw size of 20 and a brush radius of 10: the size is twice the
        // progress, and the radius equals it.
        ex.sbWidth.setProgress(10);
        assertEquals(20, ex.mPaletteView.getDrawSize(), 0);
        assertEquals(10, ex.mBrushImg.radius, 0);
        // Two pen strokes, at y 50 and y 150; the undo removes the later one and leaves a single
        // drawing.
        drag(ex.mPaletteView, 20, 50, 200, 50);
        drag(ex.mPaletteView, 20, 150, 200, 150);
        tap(ex, R.id.fy);
        assertEquals(1, ex.mPaletteView.getDrawingList().size());
        // Switching to the eraser brings back a separate width of 30; the eraser then crosses the
        // remaining stroke at x 100, and switching back to the pen restores 10.
        tap(ex, R.id.g1);
        assertEquals("the eraser keeps its own size", 30, ex.sbWidth.getProgress());
        drag(ex.mPaletteView, 100, 0, 100, 100);
        tap(ex, R.id.g0);
        assertEquals(10, ex.sbWidth.getProgress());

        // The preview must already show the cut-out that will be saved.
        tap(ex, R.id.g2);
        assertCutOut(((BitmapDrawable) ex.mPreView.getDrawable()).getBitmap());
        tap(ex, R.id.fn);
        // Apply saves the cut-out as a PNG and passes its path to the picker.
        Intent picker = started(ex, HeronPk.class);
        String png = picker.getStringExtra("image_path");
        assertTrue(png.contains("PhotoInHole/.resource/extract/"));
        assertCutOut(read(png));
        // The newest cut-out row holds that PNG. Its extra decodes to a picture that is still blue
        // at (60, 150), where the cut-out is empty, so the extra is the unpainted photo.
        CutoutRes row = DbManager.getInstance(app).getCutoutRes(10).get(0);
        assertEquals(png, row.getPath());
        assertBlue(read(row.getExtra()).getPixel(60, 150));
        // The first broadcast sent asks for the cut-out list to be refreshed.
        assertEquals("my.action.ACTION_REFRESH_CUT_LIST", shadowOf(app).getBroadcastIntents().get(0).getAction());

        tap(ex, R.id.fl);
        assertTrue(ex.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundPickerOffersServerBackgroundsAndDevicePhotosForTheCutOut() throws Exception {
        HeronEx ex = backgroundPainter();
        HeronPk pk = (HeronPk) build(paintAndApply(ex, ex.mPaletteView));
        String cutOut = pk.getIntent().getStringExtra("image_path");
        Device.waitFor(() -> pk.mSelPreView.getDrawable() != null);
        // Exactly two tabs: the server's backgrounds and the device's photos.
        assertEquals(2, pk.mTabLayout.getTabCount());
        // the tabs' labels read whole, each on one line between the tabs' margins
        shadowOf(Looper.getMainLooper()).idle();
        // The tab strip is the TabLayout's first child, and child 1 of each tab view is the label
        // checked here.
        ViewGroup tabs = (ViewGroup) pk.mTabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(1, ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getLineCount());
        }

        // online: the server's background 1003, from its cover
        tap(firstCell(pk, R.id.resource_list));
        // The first online cell is background 1003; the editor gets the server URL of its cover,
        // the cut-out's path and the resource id.
        Intent editor = started(pk, HeronEd.class);
        assertEquals(server.getBaseUrl() + "files/scenes/1003/cover.webp", editor.getStringExtra("background_path"));
        assertEquals(cutOut, editor.getStringExtra("image_path"));
        assertEquals(1003L, editor.getLongExtra("resource_id", -1));

        // g7 moves the pager to page 1, where the first device photo is shot.jpg.
        tap(pk, R.id.g7);
        assertEquals(1, pk.mViewPager.getCurrentItem());
        tap(firstCell(pk, R.id.picker_photos));
        editor = started(pk, HeronEd.class);
        assertTrue(editor.getStringExtra("background_path").endsWith("DCIM/shot.jpg"));
        assertEquals(cutOut, editor.getStringExtra("image_path"));

        // g9 opens HeronLion, and fl finishes the picker.
        tap(pk, R.id.g9);
        started(pk, HeronLion.class);
        tap(pk, R.id.fl);
        assertTrue(pk.isFinishing());
    }

    @Test
    public void threeDPickerPagesRetriesDownloadsAndOpensTheCamera() throws Exception {
        // home(0) returns the home screen itself.
        Activity panda = home(0);
        tap(panda.findViewById(R.id.kj));
        Intent intent = started(panda);
        // The server stops before the picker is built, so its first load fails and the no-network
        // view appears.
        server.stop();
        ThrPk pk = (ThrPk) build(intent);
        Device.waitFor(() -> pk.mNoNetworkView.getVisibility() == View.VISIBLE);

        // the server is back, two scenes a page
        File data = new File(app.getCacheDir(), "paged");
        Device.file(data, "content.properties", "pageSize=2".getBytes());
        Files.createSymbolicLink(new File(data, "scenes").toPath(), new File("stubs/content-data/scenes").getAbsoluteFile().toPath());
        server = Device.startServer(data);
        tap(pk, R.id.kz);
        RecyclerView grid = pk.mRecyclerView;
        // Three scenes at two a page give 2 scenes plus one more row, 3 items; the upward drag
        // loads the last scene, 4; the next drag finds no further page.
        Device.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        drag(grid, 150, 300, 150, 100);
        Device.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        drag(grid, 150, 300, 150, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull("no more pages", grid.findViewById(R.id.kh));

        // a download that fails after back closed its overlay starts again on the next tap
        tap(grid.getChildAt(0));
        pk.popBackStackOrFinish();
        Intent failing = shadowOf(app).getNextStartedService();
        failing.putExtra("url", server.getBaseUrl() + "files/scenes/9999.zip");
        Robolectric.buildIntentService(AlSRDS.class, failing).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // 1004 is not stored: it downloads with the overlay, is stored and opens the 3D camera
        tap(grid.getChildAt(0));
        // After the failure the same tap starts a new download with its overlay; download() runs
        // this new, real intent.
        assertEquals(View.VISIBLE, pk.downloadViewContainer.getVisibility());
        download();
        assertEquals(View.GONE, pk.downloadViewContainer.getVisibility());
        // The stored row takes its name from the stub scene's data.
        assertEquals("Floating Cube", DbManager.getInstance(app).getSceneRes(1004).getName());
        Intent camera = started(pk, ThrLion.class);
        assertEquals(1004L, camera.getLongExtra("store_user_res_id", -1));
        assertEquals("enter_3dm", camera.getStringExtra("action_path"));

        // stored now: it opens at once
        tap(grid.getChildAt(0));
        assertEquals(1004L, started(pk).getLongExtra("store_user_res_id", -1));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void threeDPainterOpensTheEditorForItsSceneElseThePickerWithBothPictures() throws Exception {
        // home -> 3D picker -> scene 1004 downloaded -> 3D camera -> its gallery -> the photo
        ThrPk scenes = (ThrPk) home(R.id.kj);
        tap(firstScene(scenes));
        download();
        // After the download, the picker's started intent is the 3D camera; ff opens its gallery,
        // whose first cell is shot.jpg.
        Activity gallery = open(build(started(scenes)), R.id.ff);
        ThrEx ex = (ThrEx) open(gallery, firstCell(gallery, R.id.picker_photos));
        assertEquals(1004L, ex.getIntent().getLongExtra("store_user_res_id", -1));
        assertEditorWithTheCutOut(paintAndApply(ex, ex.mPaletteView));

        // home -> album -> the photo -> its edit menu -> 3D: no scene yet
        Activity album = home(R.id.km);
        Activity photo = open(album, firstCell(album, R.id.picker_photos));
        tap(photo, R.id.gl);
        ex = (ThrEx) open(photo, shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ma));
        ThrPk pk = (ThrPk) build(paintAndApply(ex, ex.mPaletteView));
        assertEquals(View.VISIBLE, pk.mPreviewView.getVisibility());
        // the stored scene opens at once, in the 3D editor with both pictures
        tap(firstScene(pk));
        assertEditorWithTheCutOut(started(pk));
    }

    /** ThrEd for scene 1004 with the newest cut-out row: a new PNG and the photo's JPEG. */
    private void assertEditorWithTheCutOut(Intent editor) {
        // Both of the editor's paths must match the newest cut-out row: the PNG as its path and
        // the photo's JPEG as its extra.
        assertEquals(ThrEd.class.getName(), editor.getComponent().getClassName());
        assertEquals(1004L, editor.getLongExtra("store_user_res_id", -1));
        String png = editor.getStringExtra("image_path");
        String jpg = editor.getStringExtra("image_back_path");
        assertTrue(png.endsWith(".png") && new File(png).isFile() && jpg.endsWith(".jpg") && new File(jpg).isFile());
        CutoutRes row = DbManager.getInstance(app).getCutoutRes(10).get(0);
        assertEquals(png, row.getPath());
        assertEquals(jpg, row.getExtra());
    }

    /** home -> background camera -> its gallery -> the photo */
    private HeronEx backgroundPainter() throws Exception {
        Activity gallery = open(home(R.id.ki), R.id.ff);
        return (HeronEx) open(gallery, firstCell(gallery, R.id.picker_photos));
    }

    /** Runs the scene download the picker started, as the system runs its service. */
    private void download() {
        // getNextStartedService consumes the queued intent, and handleIntent runs the download on
        // the test thread; the idle then delivers whatever it posted to the main thread.
        Robolectric.buildIntentService(AlSRDS.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Kept where the pen went (y 40..60), gone where the eraser went (x 85..115) and the undone stroke. */
    private static void assertCutOut(Bitmap cut) {
        // >>> 24 gives the alpha as 0..255; >> would turn an alpha of 0xFF into -1. The points
        // checked are on the pen stroke (60,50), under the eraser (100,50), on the undone stroke
        // (60,150) and between the strokes (60,80).
        assertBlue(cut.getPixel(60, 50));
        assertEquals(0, cut.getPixel(100, 50) >>> 24);
        assertEquals(0, cut.getPixel(60, 150) >>> 24);
        assertEquals(0, cut.getPixel(60, 80) >>> 24);
    }

    /** Decodes a saved picture (decodeFile needs java.io opened to the test's graphics). */
    private static Bitmap read(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** About the photo's blue (it went through a JPEG). */
    private static void assertBlue(int pixel) {
        // JPEG shifts the channels slightly, so opaque, with blue above 200 and red below 60,
        // counts as blue.
        assertTrue(Integer.toHexString(pixel), pixel >>> 24 == 0xFF && Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    /** The home screen as the launcher starts it, then the screen its entrance button opens. */
    private Activity home(int button) throws Exception {
        Activity panda = Device.home();
        RecyclerView list = (RecyclerView) panda.findViewById(R.id.h0);
        // The ki entrance appearing means the home list has been bound; a button of 0 returns the
        // home screen without tapping anything.
        Device.waitFor(() -> list.findViewById(R.id.ki) != null);
        return button == 0 ? panda : open(panda, list.findViewById(button));
    }

    private static View firstCell(Activity screen, int listId) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // Waits until the list has laid out at least one row.
        Device.waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** The first scene of the picker's grid, once the server's scenes are in. */
    private static View firstScene(ThrPk pk) throws Exception {
        // More than one item and child: a single row alone does not show that the server's scenes
        // have arrived.
        Device.waitFor(() -> pk.mRecyclerView.getAdapter().getItemCount() > 1 && pk.mRecyclerView.getChildCount() > 1);
        return pk.mRecyclerView.getChildAt(0);
    }

    private static void tap(View view) {
        // performClick runs the listener at once, and the idle runs what it posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps the view and builds the screen from the intent its screen starts. */
    private static Activity open(Activity screen, View view) throws Exception {
        tap(view);
        return build(started(screen));
    }

    private static Activity open(Activity screen, int id) throws Exception {
        return open(screen, screen.findViewById(id));
    }

    private static Intent started(Activity screen) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so the wait can poll;
        // getNextStartedActivity then consumes it.
        Device.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent started(Activity screen, Class<? extends Activity> next) throws Exception {
        Intent intent = started(screen);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Activity build(Intent intent) throws Exception {
        // Loads the activity class named by the intent's component and takes it through setup to
        // resumed and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Paints a stroke, taps apply and returns the intent the painter then starts. */
    private static Intent paintAndApply(Activity painter, PaletteView palette) throws Exception {
        // The same pen stroke at y 50 that assertCutOut checks, followed by apply.
        drag(palette, 20, 50, 200, 50);
        tap(painter, R.id.fn);
        return started(painter);
    }

    /** A finger going down at (x0, y0) and up at (x1, y1). */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Five events: DOWN at i = 0, MOVEs at 1 to 3, UP at 4, each 10 ms apart; for example, x
        // from 20 to 200 passes 20, 65, 110, 155, 200.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
