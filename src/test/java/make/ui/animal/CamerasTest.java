/*
 * Drives the camera screens and the photo picker end to end under Robolectric. Device supplies a
 * content server, a MediaStore, cameras whose picture is red above blue, and a wait helper.
 * Screens are reached through home, which waits for the home screen's list and taps an entrance,
 * or through applyScene, which taps a store cell and runs the AlSRDS download synchronously. Each
 * tap idles the main looper; started takes the next recorded activity intent, and build turns it
 * into the real activity, so a test walks from screen to screen. assertUpright reads saved
 * pictures back and checks their orientation.
 */
package make.ui.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import make.Device;
import make.ptoes.AlSRDS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import west.api.ApiFactory;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.CutoutRes;

/**
 * The photo picker and the three cameras, reached from the home screen; the cameras look at a
 * scene red above and blue below, and each picture they save shows it upright.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.Cameras.class)
public class CamerasTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // Granted up front, so the screens under test find the storage and camera permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Device.useMediaStore();
        Device.useCameras();
        // Every frame is red in its upper part and blue in its lower part, which is what
        // assertUpright relies on.
        Device.cameraSees(Color.RED, Color.BLUE);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the base url must not leak into the next test in the
        // same class loader.
        System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void pickerSendsThePhotoToTheSceneEditorViewsDeletesAndKeepsItsLimit() throws Exception {
        File[] photos = new File[11];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = Device.file(new File(Environment.getExternalStorageDirectory(), i < 5 ? "DCIM" : "Pictures"),
                    i + ".jpg", new byte[]{1});
            // Photo i gets (i + 1) * 1,000,000 ms, so photos[10] is newest at 11,000,000 and
            // photos[9] comes next at 10,000,000.
            photos[i].setLastModified(1000000L * (i + 1));
        }
        // The picker is reached from the screen that store cell 2 opens, so it carries that
        // scene's id, 1001.
        TigerPick picker = (TigerPick) build(started(applyScene(2), R.id.ff, TigerPick.class));
        RecyclerView grid = picker.findViewById(R.id.picker_photos);
        // More than nine children means that position 0 and at least nine photos are bound.
        Device.waitFor(() -> grid.getChildCount() > 9);
        tap(grid.getChildAt(0)); // the camera tile
        assertEquals(1001L, started(picker, Lion.class).getLongExtra("store_user_res_id", -1));
        tap(grid.getChildAt(1));
        Intent editor = started(picker, Koala.class);
        // Position 1 holds photos[10], the newest, so the grid lists photos newest first.
        assertEquals(photos[10].getPath(), editor.getStringExtra("store_user_img_path"));
        assertEquals(1001L, editor.getLongExtra("store_user_res_id", -1));
        assertEquals(1001L, started(picker, R.id.gx, Lion.class).getLongExtra("store_user_res_id", -1));

        // A long press on position 2, which is photos[9], opens a popup list: item 0 leads to
        // TigerDisplay and item 1 to a confirm dialog.
        grid.getChildAt(2).performLongClick();
        menu().performItemClick(null, 0, 0);
        assertEquals(photos[9].getPath(), started(picker, TigerDisplay.class)
                .<PhotoResBean>getParcelableExtra(PhotoResBean.class.getSimpleName()).getPath());
        grid.getChildAt(2).performLongClick();
        menu().performItemClick(null, 1, 1);
        ArrayList<View> ok = new ArrayList<>();
        // The dialog's button is found by the platform's OK text, not by id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(ok, app.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        tap(ok.get(0));
        Device.waitFor(() -> !photos[9].exists());

        // The album list opened here hides R.id.gx. The first back closes only the list and shows
        // R.id.gx again; the second back finishes the picker.
        tap(picker, R.id.gm);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.picker_albums).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.gx).getVisibility());
        back(picker);
        assertEquals(View.GONE, picker.findViewById(R.id.picker_albums).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.gx).getVisibility());
        back(picker);
        assertTrue(picker.isFinishing());

        // no screen asks for a collage yet: its picker takes 1 to 9 photos
        TigerPick collage = (TigerPick) build(TigerPick.newPhotoIntent(app, "collage", -1, -1L));
        RecyclerView cells = collage.findViewById(R.id.picker_photos);
        Device.waitFor(() -> cells.getChildCount() > 9);
        // Taps on positions 0 to 9 ask for ten photos, one over the limit. The last tap must bring
        // the toast formatted with 9, and the title must still count nine.
        for (int i = 0; i < 10; i++) {
            // Scrolling and idling first ensures a holder exists at position i before it is looked
            // up.
            cells.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            tap(cells.findViewHolderForAdapterPosition(i).itemView);
        }
        assertEquals(app.getString(R.string.bd, 9), ShadowToast.getTextOfLatestToast());
        assertEquals("9 " + app.getString(R.string.f2), collage.mSelectedTitle.getText().toString());
        // Back with a selection doesn't finish the picker; the title goes back to the f6 text with
        // the range 1 to 9.
        back(collage);
        assertEquals(app.getString(R.string.f6, "1", "9"), collage.mSelectedTitle.getText().toString());
        assertFalse(collage.isFinishing());
    }

    @Test
    public void cameraSwitchesAndRemembersFlashAndFacingAndItsShotOpensTheViewer() throws Exception {
        Lion lion = (Lion) home(R.id.kl);
        // Lion opens camera 1 first, with the flash icon hidden.
        assertEquals("front first", 1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, lion.mFlashIcon.getVisibility());
        tap(lion, R.id.fh);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, lion.mFlashIcon.getVisibility());
        // Flash is cycled twice: the first tap must give off (after auto, as the message says) and
        // the second on.
        tap(lion, R.id.et);
        assertEquals("auto, then off", "off", Device.camera().getParameters().getFlashMode());
        tap(lion, R.id.et);
        // A second Lion built from the same intent must come back with camera 0 and flash on, so
        // both facing and flash outlive the screen.
        Lion again = (Lion) build(lion.getIntent());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("on", Device.camera().getParameters().getFlashMode());
        assertEquals(View.VISIBLE, again.mFlashIcon.getVisibility());

        Intent viewer = started(again, R.id.fg, TigerDisplay.class);
        String path = viewer.<PhotoResBean>getParcelableExtra(PhotoResBean.class.getSimpleName()).getPath();
        // The shot is saved as a JPEG under a PhotoInHole folder and read back to check its
        // orientation.
        assertTrue(path, path.contains("/PhotoInHole/") && path.endsWith(".jpg"));
        assertUpright(read(path));
        // The camera screen finishes once it has handed the shot to the viewer.
        assertTrue(again.isFinishing());
        // The first Lion, still alive, leads to Carrot as well.
        started(lion, R.id.ff, Carrot.class);
    }

    @Test
    public void sceneCameraLaysTheSceneWindowOverThePreviewAndItsShotOpensTheSceneEditor() throws Exception {
        Lion lion = (Lion) applyScene(2);
        // Both views are filled after loading, which is why the test polls for them instead of
        // checking at once.
        Device.waitFor(() -> lion.mWindowBolder.getVisibility() == View.VISIBLE && lion.mFramePreview.getDrawable() != null);
        assertEquals(View.GONE, lion.mFaceContour.getVisibility());
        assertEquals(View.GONE, lion.mFrameImageView.getVisibility());
        // the head of scene 1001 is 180 x 220
        android.view.ViewGroup.LayoutParams window = lion.mWindowBolder.getLayoutParams();
        // A 180 by 220 head gives width / height of about 0.818, and the window must match within
        // 0.01.
        assertEquals(180 / 220f, window.width / (float) window.height, 0.01f);

        Intent editor = started(lion, R.id.fg, Koala.class);
        assertEquals(1001L, editor.getLongExtra("store_user_res_id", -1));
        String path = editor.getStringExtra("store_user_img_path");
        // For a scene the shot goes to a fixed .temp/photo.jpg, and the scene id 1001 is passed on
        // with it.
        assertTrue(path, path.endsWith("/.temp/photo.jpg"));
        assertUpright(read(path));
        assertEquals("scene", started(lion, R.id.ff, TigerPick.class).getStringExtra("action"));
    }

    @Test
    public void anotherAppGetsTheShotInItsFileOrInline() throws Exception {
        File out = new File(app.getExternalCacheDir(), "asked.jpg");
        Intent ask = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // The activity that answers ACTION_IMAGE_CAPTURE is looked up through the package manager,
        // as another app would find it, and its class is set on the intent.
        Activity lion = build(ask.setClassName(app, app.getPackageManager().resolveActivity(ask, 0).activityInfo.name));
        tap(lion, R.id.fg);
        assertEquals(Activity.RESULT_OK, shadowOf(lion).getResultCode());
        assertUpright(read(out.getPath()));
        assertTrue(lion.isFinishing());

        // Without EXTRA_OUTPUT the bitmap must come back inline, in the result's "data" extra.
        ask.removeExtra(MediaStore.EXTRA_OUTPUT);
        lion = build(ask);
        assertEquals(View.GONE, lion.findViewById(R.id.ff).getVisibility());
        tap(lion, R.id.fg);
        assertUpright(shadowOf(lion).getResultIntent().<Bitmap>getParcelableExtra("data"));

        // a file that can't be written gives no success
        lion = build(ask.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(out.getParent(), "no-such-folder/asked.jpg"))));
        tap(lion, R.id.fg);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lion).getResultCode());
        assertTrue(lion.isFinishing());
    }

    @Test
    public void backgroundCameraGuidesOnceAndOpensTheBackgroundPainterOnItsShot() throws Exception {
        HeronLion camera = (HeronLion) home(R.id.ki);
        // The guide shows on the first opening only; a second HeronLion from the same intent finds
        // no fragment tagged guide_dialog.
        assertTrue(guideShown(camera));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        camera = (HeronLion) build(camera.getIntent());
        assertFalse(guideShown(camera));

        Intent painter = started(camera, R.id.fg, HeronEx.class);
        String path = painter.getStringExtra("store_user_img_path");
        // The shot goes to .temp/tempLevOri.jpg, and the painter gets action_path 9, while the
        // picker opened from here gets action lev and path 10.
        assertTrue(path, path.endsWith("/.temp/tempLevOri.jpg"));
        assertEquals("9", painter.getStringExtra("action_path"));
        assertUpright(read(path));

        Intent picker = started(camera, R.id.ff, TigerPick.class);
        assertEquals("lev", picker.getStringExtra("action"));
        assertEquals("10", picker.getStringExtra("action_path"));
        // its picker offers no camera, also after the folder list
        Activity photos = build(picker);
        tap(photos, R.id.gn);
        back(photos);
        assertEquals(View.GONE, photos.findViewById(R.id.gx).getVisibility());
    }

    @Test
    public void threeDCameraCutsTheFaceOutIntoNewFilesForTheEditorAndTheBackCameraFeedsThePainter() throws Exception {
        // Store cell 5 opens ThrLion, which must start on camera 1 with the face frame shown and
        // the flash icon hidden.
        ThrLion camera = (ThrLion) applyScene(5);
        assertTrue(guideShown(camera));
        assertEquals("front, with the face frame", 1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.mViewFaceFrame.getVisibility());
        assertEquals(View.GONE, camera.mFlashIcon.getVisibility());

        // Two shots in a row must give two rows with distinct files, so no shot overwrites the one
        // before.
        CutoutRes first = cutOut(camera);
        CutoutRes second = cutOut(camera);
        assertNotEquals(first.getPath(), second.getPath());
        assertNotEquals(first.getExtra(), second.getExtra());
        Bitmap face = read(second.getPath());
        // the face oval keeps the photo, the rest is taken away
        assertRed(face.getPixel(face.getWidth() / 2, face.getHeight() * 2 / 5));
        assertEquals(0, face.getPixel(2, 2) >>> 24);
        // The extra file holds the whole photo, upright.
        assertUpright(read(second.getExtra()));

        tap(camera, R.id.fh);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // On camera 0 the face frame goes away, and shots go to ThrEx with action_path 5 instead
        // of to ThrEd.
        assertEquals(View.GONE, camera.mViewFaceFrame.getVisibility());
        Intent painter = started(camera, R.id.fg, ThrEx.class);
        assertEquals("5", painter.getStringExtra("action_path"));
        assertUpright(read(painter.getStringExtra("store_user_img_path")));

        Intent picker = started(camera, R.id.ff, TigerPick.class);
        assertEquals("3D", picker.getStringExtra("action"));
        assertEquals("6", picker.getStringExtra("action_path"));
    }

    /** A shot with the front camera: the 3D editor gets the newest cut-out row's PNG and JPEG. */
    private CutoutRes cutOut(ThrLion camera) throws Exception {
        Intent editor = started(camera, R.id.fg, ThrEd.class);
        assertEquals("4", editor.getStringExtra("action_path"));
        // The first row returned by getCutoutRes(10) must be the one just written, since both of
        // its paths must match the editor's intent.
        CutoutRes row = DbManager.getInstance(app).getCutoutRes(10).get(0);
        assertEquals(row.getPath(), editor.getStringExtra("image_path"));
        assertEquals(row.getExtra(), editor.getStringExtra("image_back_path"));
        return row;
    }

    /** The home screen's store cell tapped, its download run as the system runs the service: the screen it opens. */
    private Activity applyScene(int position) throws Exception {
        Activity panda = home(0);
        RecyclerView grid = panda.findViewById(R.id.h0);
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap only records a start of AlSRDS. Running that intent on this thread downloads the
        // scene before the next screen is built from the panda's recorded start.
        tap(grid.findViewHolderForAdapterPosition(position).itemView);
        Robolectric.buildIntentService(AlSRDS.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        return build(started(panda));
    }

    /** The home screen as the launcher starts it, or the screen its entrance button opens. */
    private Activity home(int button) throws Exception {
        Activity panda = Device.home();
        RecyclerView list = panda.findViewById(R.id.h0);
        // Waits for more than two items and a bound R.id.ki view, so that the entrance buttons can
        // be found in the list.
        Device.waitFor(() -> list.getAdapter().getItemCount() > 2 && list.findViewById(R.id.ki) != null);
        // 0 means the home screen itself; any other value is the id of a view in its list to tap.
        if (button != 0) {
            tap(list.findViewById(button));
            panda = build(started(panda));
        }
        return panda;
    }

    private ListView menu() {
        // The latest popup's content is a ListView, and performItemClick on it picks an entry by
        // position.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static boolean guideShown(Activity screen) {
        // The guide is looked up by its tag in the platform fragment manager.
        return screen.getFragmentManager().findFragmentByTag("guide_dialog") != null;
    }

    /** Red above, blue below (through a JPEG). */
    private static void assertUpright(Bitmap picture) {
        // Samples at one fifth and four fifths of the height on the middle column, so a flipped
        // picture swaps the colours. The loose bounds (over 200, under 60) absorb JPEG error.
        assertRed(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 5));
        int bottom = picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 4 / 5);
        assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    private static void assertRed(int pixel) {
        // Full alpha 0xff is required too, so a transparent pixel with a red channel doesn't pass.
        assertTrue(Integer.toHexString(pixel), pixel >>> 24 == 0xff && Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    private static Bitmap read(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void back(Activity screen) {
        // Both key down and key up are sent, because an Activity handles back on the up of a
        // tracked press; the looper is then idled so the effect shows.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    private static Intent started(Activity screen) throws Exception {
        // Polls until a start is recorded. getNextStartedActivity then removes it, so the next
        // call sees the following start.
        Device.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent started(Activity screen, Class<? extends Activity> next) throws Exception {
        Intent intent = started(screen);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the view and returns the intent of the screen it starts. */
    private static Intent started(Activity screen, int id, Class<? extends Activity> next) throws Exception {
        tap(screen, id);
        return started(screen, next);
    }

    private static Activity build(Intent intent) throws Exception {
        // Builds whichever activity class the intent's component names, taking it through setup's
        // create, start, resume and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
