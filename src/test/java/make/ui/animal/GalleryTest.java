/*
 * Drives the gallery, the photo viewer, sharing and the notification receiver under Robolectric,
 * through their views and intents as a user would. Each test writes small PNGs into folders on
 * emulated external storage, starts from the gallery entrance, and reads the outcome from view
 * text, visibility, started intents and the files left on disk. The helpers chain together:
 * viewer() opens the gallery, cameraFolder() switches it to the Camera folder, cell() picks a
 * laid-out row, and the intent a tap started is built into the next screen. Each asynchronous step
 * is followed by a main-looper idle or a wait on a condition, because loading, deleting and
 * decoding finish after the call that starts them.
 */
package make.ui.animal;

import static make.Device.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import make.Device;
import make.ptoer.nt.NiNBR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import west.api.ApiFactory;
import west.bean.PhotoResBean;
import west.notification.NotificationPrefs;

/** The gallery (Carrot), the photo viewer (TigerDisplay), sharing and the new-photo notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The application Robolectric runs for each test; granted permissions, broadcasts, started
     * activities and popups are all read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the gallery lists as "Camera"; tests put their photos here unless they need a
     * second folder to choose between.
     */
    private final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    /**
     * A new server per test, started in device() and stopped in stopServer().
     */
    private ContentServer server;

    @Before
    public void device() throws Exception {
        // Server, then permissions, then the media store, all before a test builds its first
        // screen.
        server = Device.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.useMediaStore();
    }

    @After
    public void stopServer() {
        // Clears the API base URL property so a later test does not start with this test's server
        // address; the server is stopped afterwards.
        System.clearProperty(ApiFactory.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void galleryShowsFoldersThenAFoldersPhotosAndDeletesTheSelectedAfterAsking() throws Exception {
        // a and b go into Camera, and c into a second folder, so the folder list has more than one
        // entry and cameraFolder must really pick Camera; the Camera list then holds exactly 2
        // photos.
        File a = photo(camera, "a.png");
        File b = photo(camera, "b.png");
        photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip"), "c.png");
        Activity carrot = Device.entrance(R.id.km);
        RecyclerView photos = cameraFolder(carrot);
        assertEquals("Camera", text(carrot, R.id.gm));
        assertEquals(2, photos.getAdapter().getItemCount());

        // a tap opens the viewer over the folder's photos
        cell(photos, 0).performClick();
        // getNextStartedActivity consumes the intent, so each later call sees only what the next
        // tap started; all_pic carries both of the folder's photos.
        Intent view = shadowOf(carrot).getNextStartedActivity();
        assertEquals(TigerDisplay.class.getName(), view.getComponent().getClassName());
        assertEquals(2, view.getParcelableArrayListExtra("all_pic").size());

        // A long click enters selection with that photo picked, and a plain click then toggles a
        // photo: 1 selected, then 2, then 1 again.
        cell(photos, 0).performLongClick();
        assertEquals(View.VISIBLE, carrot.findViewById(R.id.g_).getVisibility());
        assertEquals("1 selected", text(carrot, R.id.gb));
        cell(photos, 1).performClick();
        assertEquals("2 selected", text(carrot, R.id.gb));
        cell(photos, 1).performClick();
        assertEquals("1 selected", text(carrot, R.id.gb));
        // Leaving selection hides its bar and must give plain taps back their viewing meaning, as
        // the next click checks.
        tap(carrot.findViewById(R.id.ga));
        assertEquals(View.GONE, carrot.findViewById(R.id.g_).getVisibility());
        // taps open photos again
        cell(photos, 0).performClick();
        // Only the components are compared, because each tap starts its own intent object.
        assertEquals(view.getComponent(), shadowOf(carrot).getNextStartedActivity().getComponent());

        cell(photos, 1).performLongClick();
        tap(carrot.findViewById(R.id.gc));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.j5).performClick();
        // Exactly one of a and b must be gone; the check does not name which one, because that
        // depends on the gallery's ordering. The list then holds one photo, and selection mode has
        // ended.
        Device.waitFor(() -> a.exists() != b.exists() && photos.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, carrot.findViewById(R.id.g_).getVisibility());
    }

    @Test
    public void viewerSwipesHidesItsBarsOffersTheEditorsAndDeletesUntilTheLastPhoto() throws Exception {
        photo(camera, "a.png");
        photo(camera, "b.png");
        photo(camera, "c.png");
        TigerDisplay viewer = viewer();
        // Titles read as one-based position over count, so page index 1 of three photos reads
        // "2/3".
        assertEquals("1/3", text(viewer, R.id.title));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.gf);
        pager.setCurrentItem(1);
        assertEquals("2/3", text(viewer, R.id.title));
        ArrayList<PhotoResBean> all = viewer.getIntent().getParcelableArrayListExtra("all_pic");
        // The path of the page now shown, taken from the list the viewer was given; each editor
        // intent and the deletion below are checked against it.
        String second = all.get(1).getPath();

        // The first tap hides both bars and the second shows them again.
        tapPhoto(viewer);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.gg).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.gi).getVisibility());
        tapPhoto(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.gg).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.gi).getVisibility());

        // Each of the three edit choices must hand the shown photo's path to its own editor.
        assertEquals(second, edit(viewer, R.id.m_, Koala.class).getStringExtra("store_user_img_path"));
        assertEquals(second, edit(viewer, R.id.ma, ThrEx.class).getStringExtra(ThrEx.KEY_STORE_USER_IMG_PATH));
        assertEquals(second, edit(viewer, R.id.g6, HeronEx.class).getStringExtra("store_user_img_path"));

        // Deleting page 2 of 3 leaves 2 photos and the viewer on the last, "2/2"; the next
        // deletion leaves "1/1"; deleting the only photo left finishes the viewer and leaves the
        // folder empty.
        delete(viewer);
        Device.waitFor(() -> "2/2".equals(text(viewer, R.id.title)) && pager.getAdapter().getCount() == 2);
        assertFalse(new File(second).exists());
        delete(viewer);
        Device.waitFor(() -> "1/1".equals(text(viewer, R.id.title)));
        delete(viewer);
        Device.waitFor(viewer::isFinishing);
        assertEquals(0, camera.list().length);
    }

    @Test
    public void anImageOpenedFromAnotherAppShows() throws Exception {
        // photo() makes b a second older than a, so a is the newest and is shown first: "1/2".
        File shot = photo(camera, "a.png");
        photo(camera, "b.png");
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shot), "image/png");
        // resolveActivity finds whichever activity the manifest registers for viewing a PNG;
        // naming it makes the intent explicit for Device.start.
        open.setClassName(app, app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        TigerDisplay viewer = (TigerDisplay) Device.start(open);
        // the newest of its folder's two photos
        assertEquals("1/2", text(viewer, R.id.title));
        // A drawable on the shown page shows that the file behind the Uri was decoded.
        Device.waitFor(() -> page(viewer).getDrawable() != null);
    }

    @Test
    public void shareFromTheViewerHandsThePictureToOtherApps() throws Exception {
        File shot = photo(camera, "a.png");
        TigerDisplay viewer = viewer();
        tap(viewer.findViewById(R.id.gk));
        // The share button starts a separate screen, which is built here so that its send button
        // can be pressed.
        Activity share = Device.start(shadowOf(viewer).getNextStartedActivity());
        share.findViewById(R.id.tiger_share_send).performClick();
        // The send button starts an activity whose EXTRA_INTENT wraps the ACTION_SEND that other
        // apps receive.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the other app reads the picture through the content Uri it is given
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy read through the content resolver must match the file on disk byte for byte.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            byte[] bytes = new byte[(int) shot.length()];
            assertEquals(bytes.length, in.read(bytes));
            assertArrayEquals(Files.readAllBytes(shot.toPath()), bytes);
        }
    }

    @Test
    public void notificationActionsShareOrDeleteThePictureOrClearTheirFlag() throws Exception {
        File shot = photo(camera, "a.png");
        // The share action copies image_path onto the activity it starts, and that screen stays
        // open.
        notify(new Intent("new_pic_share").putExtra("image_path", shot.getPath()));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(shot.getPath(), share.getStringExtra("image_path"));
        assertFalse(Device.start(share).isFinishing());

        // The delete action passes the file as a PhotoResBean, and the screen it opens shows that
        // photo alone: "1/1".
        notify(new Intent("new_pic_delete").putExtra("image_path", shot.getPath()));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(shot.getPath(), ((PhotoResBean) delete.getParcelableExtra("PhotoResBean")).getPath());
        assertEquals("1/1", text(Device.start(delete), R.id.title));

        // Marks notification 7 as showing. getBoolean defaults to true below, so reading false
        // proves the cancel broadcast wrote false under "mhp".
        NotificationPrefs.setNotificationShowing(app, 7, true);
        notify(new Intent("notification_cancelled").putExtra("notification_id", 7));
        assertFalse(app.getSharedPreferences("mhp", 0).getBoolean("is_showing_notification_7", true));
    }

    /** The broadcast a notification's button sends. */
    private void notify(Intent action) {
        // Setting the class makes the broadcast explicit, so only NiNBR receives it; idling runs
        // its onReceive and anything it posted before the caller checks.
        app.sendBroadcast(action.setClass(app, NiNBR.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Goes from the gallery's photos to its folder list and opens the folder "Camera". */
    private static RecyclerView cameraFolder(Activity carrot) throws Exception {
        RecyclerView photos = (RecyclerView) carrot.findViewById(R.id.picker_photos);
        // A non-empty photo list means the gallery has finished its first listing; opening the
        // folders before then could show no rows.
        Device.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0);
        carrot.findViewById(R.id.gm).performClick();
        RecyclerView albums = (RecyclerView) carrot.findViewById(R.id.picker_albums);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // Idles so the album rows are laid out before they are counted; the loop clicks every row
        // named Camera and does not stop at the first.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < albums.getChildCount(); i++) {
            if ("Camera".equals(text(albums.getChildAt(i), R.id.picker_album_name))) {
                albums.getChildAt(i).performClick();
            }
        }
        assertEquals(View.VISIBLE, photos.getVisibility());
        return photos;
    }

    /** The viewer as the gallery opens it on the folder's first photo. */
    private static TigerDisplay viewer() throws Exception {
        // Opens the first photo of Camera and builds the viewer from the intent that the tap
        // started.
        Activity carrot = Device.entrance(R.id.km);
        cell(cameraFolder(carrot), 0).performClick();
        return (TigerDisplay) Device.start(shadowOf(carrot).getNextStartedActivity());
    }

    private static View cell(RecyclerView list, int position) {
        // Idles first so pending layout binds view holders; without it
        // findViewHolderForAdapterPosition can return null for freshly loaded rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on the middle of the screen, where the photo is; then the bars' animation. */
    private static void tapPhoto(Activity viewer) throws Exception {
        // Waits for the photo to be decoded so that the tap lands on a loaded page.
        Device.waitFor(() -> page(viewer).getDrawable() != null);
        View screen = viewer.getWindow().getDecorView();
        // Down and up at the same centre point, 50 ms apart, so the viewer sees a tap and not a
        // drag.
        float x = screen.getWidth() / 2f, y = screen.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two separate idles advance the clock 800 ms in total, which also gives work posted
        // during the first stretch time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The photo of the page shown. */
    private static ImageView page(Activity viewer) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.gf);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen; for
            // example, with pages w wide and scrollX = w, that is the page whose left edge is at
            // w.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i).findViewById(R.id.js);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps edit, then the popup's choice, and returns the editor's intent. */
    private Intent edit(TigerDisplay viewer, int choice, Class<?> editor) {
        // The edit button opens a popup, and the choice is looked up inside that popup's content
        // view.
        tap(viewer.findViewById(R.id.gl));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps delete and confirms in the dialog. */
    private void delete(TigerDisplay viewer) {
        tap(viewer.findViewById(R.id.gj));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ArrayList<View> ok = new ArrayList<>();
        // The dialog's OK button is found by the platform's OK label, and the first match is
        // clicked.
        ask.getWindow().getDecorView().findViewsWithText(ok, app.getString(android.R.string.ok),
                View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A small PNG picture, a second older than the one made before it in its folder. */
    private static File photo(File dir, String name) throws Exception {
        // mkdirs also covers nested folders such as Pictures/Trip.
        dir.mkdirs();
        File f = new File(dir, name);
        // A 40x30 RGB image, all black, written as PNG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        // dir.list() already counts the new file, so the first file in an empty folder gets 1e12 -
        // 1000 ms and the next one 1e12 - 2000 ms.
        f.setLastModified(1_000_000_000_000L - 1000L * dir.list().length);
        return f;
    }
}
