/*
 * Simulates the device around the app for Robolectric tests. A media content provider lists the
 * image files found on external storage. A shadow camera feeds NV21 preview frames and JPEG shots
 * of a two-coloured scene. Helpers start activities from intents and walk from the launcher to the
 * home screen, and a loop runs the main looper until a condition holds. Camera state lives in
 * static fields shared by every shadow camera, so useCameras resets it before camera use, and
 * startServer sets a system property that AppStartTest clears when done.
 */
package make;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import west.api.ApiFactory;

/** Test helpers for the device around the app: its photos, the content server and the main looper. */
public final class Device {

    /**
     * No instances; every helper is static.
     */
    private Device() {
    }

    /**
     * The device's image table as the media scanner keeps it: every picture on shared storage, newest
     * first, its folder as its bucket.
     */
    public static class Media extends ContentProvider {
        /**
         * Returning true tells the framework the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The selection, its arguments and the sort order are ignored, and every call rescans
         * storage, so files written since the last query show up.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<File> files = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), files);
            // Newest first by modification time; Collections.sort is stable, so files with equal
            // times keep their scan order.
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            if (projection == null) {
                // every column, as the media provider answers a query without a projection
                projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                // A requested column not matched below stays null.
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // _ID is the 1-based place in the sorted list, so ids shift when a newer file
                    // appears. BUCKET_ID hashes the parent path, so the files of one folder share
                    // a bucket. DATE_ADDED is seconds taken from the millisecond time, so 1500 ms
                    // gives 1. Every file is typed as JPEG, PNG and WebP alike.
                    if (column.equals(MediaStore.Images.Media._ID)) row[c] = i + 1;
                    else if (column.equals(MediaStore.Images.Media.DATA)) row[c] = f.getPath();
                    else if (column.equals(MediaStore.Images.Media.BUCKET_ID)) row[c] = f.getParent().hashCode();
                    else if (column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) row[c] = f.getParentFile().getName();
                    else if (column.equals(MediaStore.Images.Media.DATE_ADDED)) row[c] = f.lastModified() / 1000;
                    else if (column.equals(MediaStore.Images.Media.SIZE)) row[c] = f.length();
                    else if (column.equals(MediaStore.Images.Media.MIME_TYPE)) row[c] = "image/jpeg";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Walks the tree depth first; listFiles gives null for an unreadable folder, which ends
         * that branch.
         */
        private static void collect(File dir, List<File> out) {
            File[] children = dir.listFiles();
            if (children == null) return;
            for (File f : children) {
                String name = f.getName().toLowerCase();
                // Folders whose names start with a dot are skipped, and files are matched by
                // extension without regard to case.
                if (f.isDirectory() && !name.startsWith(".")) collect(f, out);
                else if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".webp")) out.add(f);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The table is read-only: writes return null or zero and change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers the image table; call it before the screen that reads the photos starts. */
    public static void useMediaStore() {
        // Registered under the media authority, so queries on MediaStore content URIs reach Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    }

    /** A picture file of the given bytes (a PNG or JPEG the test made, or any bytes). */
    public static File file(File dir, String name, byte[] bytes) throws Exception {
        // An existing file of the same name is overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /**
     * Runs the main looper while the app's background tasks finish, until done or 5 s pass; the
     * device's clock goes on as it waits (Picasso, for one, hands its results on after a delay).
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 250 passes of 20 ms each, 5000 ms in all. Each pass sleeps for real so worker
        // threads can run, then moves the looper clock by the same 20 ms so delayed posts fire.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // done is asked once more after the loop, so a condition met on the last pass still
        // passes.
        assertTrue("timed out", done.call());
    }

    /**
     * The phone's cameras over Robolectric's shadow camera: the one running shows the scene set
     * with {@link #cameraSees} as NV21 preview frames (one when it starts, one each time the scene
     * changes) and as the upright JPEG a shot gives. Use it with
     * {@code @Config(shadows = Device.Cameras.class)} after {@link #useCameras()}.
     */
    @Implements(Camera.class)
    public static class Cameras extends ShadowCamera {
        /**
         * Static, so only one camera counts as running across all shadows: the last one given a
         * non-null preview callback.
         */
        private static Cameras running;
        /**
         * The scene's colours, shared by every camera.
         */
        private static int top = Color.GRAY;
        private static int bottom = Color.GRAY;
        @RealObject
        private Camera camera;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            super.setPreviewCallback(callback);
            // A null callback on any camera clears running.
            running = callback != null ? this : null;
            if (running != null) {
                // A frame goes out at once, so the app sees the scene as soon as the preview
                // starts.
                invokePreviewCallback(frame());
            }
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            Camera.Size size = camera.getParameters().getPictureSize();
            // A rotation of 90 or 270 swaps width and height, so a 640x480 picture size gives a
            // picture 480 wide and 640 high.
            boolean turned = "90".equals(camera.getParameters().get("rotation"))
                    || "270".equals(camera.getParameters().get("rotation"));
            Bitmap picture = Bitmap.createBitmap(turned ? size.height : size.width,
                    turned ? size.width : size.height, Bitmap.Config.ARGB_8888);
            // The bottom colour fills everything, then the top half is painted over it, so the
            // shot is upright whatever the sensor's mounting.
            picture.eraseColor(bottom);
            Paint paint = new Paint();
            paint.setColor(top);
            new Canvas(picture).drawRect(0, 0, picture.getWidth(), picture.getHeight() / 2f, paint);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the JPEG callback is called; shutter and raw are never used.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }

        /** The scene as the sensor, mounted turned by its orientation, gives it (NV21). */
        private byte[] frame() {
            // The mounting is read for the last opened camera id, not taken from this instance.
            Camera.Size size = camera.getParameters().getPreviewSize();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(getLastOpenedCameraId(), info);
            int w = size.width;
            int h = size.height;
            // Luma for every pixel, then one V,U pair per 2x2 block: w * h * 3 / 2 bytes, which is
            // 12 for 4x2.
            byte[] nv21 = new byte[w * h * 3 / 2];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int[] yuv = yuv(x, y, w, h, info.orientation);
                    nv21[y * w + x] = (byte) yuv[0];
                    // Chroma comes from the top-left pixel of each block. For w=4 and h=2, the
                    // block at x=2 puts V at 8 + 0 + 2 = 10 and U at 11.
                    if (x % 2 == 0 && y % 2 == 0) {
                        nv21[w * h + y / 2 * w + x] = (byte) yuv[2];
                        nv21[w * h + y / 2 * w + x + 1] = (byte) yuv[1];
                    }
                }
            }
            return nv21;
        }

        /** Y, U, V (BT.601 video range) at the sensor pixel: the scene's top turns with the sensor. */
        private static int[] yuv(int x, int y, int w, int h, int orientation) {
            // The scene's upper half lands where the mounting turns it: the left half of the
            // columns at 90 degrees, the lower rows at 180, the right half at 270, and otherwise
            // the upper rows. For w=4 at 90 degrees, columns 0 and 1 show the top colour.
            boolean upper = orientation == 90 ? x < w / 2 : orientation == 180 ? y >= h / 2
                    : orientation == 270 ? x >= w / 2 : y < h / 2;
            int c = upper ? top : bottom;
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            // Luma weights sum to 219, so white gives 16 + 219 = 235. For any grey the U weights
            // cancel (-37.797 - 74.203 + 112 = 0), as do the V weights (112 - 93.786 - 18.214 =
            // 0), leaving both at 128.
            return new int[]{Math.round(16 + (65.481f * r + 128.553f * g + 24.966f * b) / 255),
                    Math.round(128 + (-37.797f * r - 74.203f * g + 112f * b) / 255),
                    Math.round(128 + (112f * r - 93.786f * g - 18.214f * b) / 255)};
        }
    }

    /** A back camera (id 0, mounted turned 90 degrees) and a front one (id 1, 270), as phones have. */
    public static void useCameras() {
        // Id 0 faces back at 90 degrees and id 1 faces front at 270.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Reset so that no camera from an earlier use still counts as running.
        Cameras.running = null;
        // Starts every use from a plain grey scene.
        cameraSees(Color.GRAY, Color.GRAY);
    }

    /** The camera running now (its preview frames going to the app), or null. */
    public static Camera camera() {
        return Cameras.running == null ? null : Cameras.running.camera;
    }

    /** The cameras look at a scene: its upper half one colour, its lower half another. */
    public static void cameraSees(int top, int bottom) {
        Cameras.top = top;
        Cameras.bottom = bottom;
        // A scene change sends a fresh frame only while a camera runs; otherwise the next preview
        // start sends it.
        if (Cameras.running != null) {
            Cameras.running.invokePreviewCallback(Cameras.running.frame());
        }
    }

    /** Builds and shows the screen the intent names, as the system starts it. */
    public static android.app.Activity start(android.content.Intent intent) throws Exception {
        // The intent must name a component; setup creates, starts, resumes and shows the activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), intent).setup().get();
    }

    /**
     * The home screen as a user reaches it from the launcher: the launcher's screen (the first-run
     * guide), its start button where the guide shows, then the screen it hands on to.
     */
    public static android.app.Activity home() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.Activity guide = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // On a later launch the guide finishes itself and has already started the next screen, so
        // the tap is needed only on a first launch.
        if (!guide.isFinishing()) {
            tap(guide.findViewById(com.photoinhole.editor.frame.camera.R.id.sheep_guide_start));
        }
        return start(shadowOf(guide).getNextStartedActivity());
    }

    /** The home screen as the launcher starts it, then the screen its entrance button with this id opens. */
    public static android.app.Activity entrance(int button) throws Exception {
        android.app.Activity home = home();
        android.view.View list = home.findViewById(com.photoinhole.editor.frame.camera.R.id.h0);
        // The entrance row is bound after the list loads, so its button may not exist yet.
        waitFor(() -> list.findViewById(button) != null);
        tap(list.findViewById(button));
        return start(shadowOf(home).getNextStartedActivity());
    }

    /** A click, then the main looper runs (bound buttons take one click per pass of it). */
    public static void tap(android.view.View view) {
        view.performClick();
        // idle runs what is already due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the content server from stubs/ on this machine and points the app at it. */
    public static ContentServer startServer() throws Exception {
        // A path relative to the working directory.
        return startServer(new File("stubs/content-data"));
    }

    /** The same, serving another data folder (e.g. other settings over the same scenes). */
    public static ContentServer startServer(File dataDir) throws Exception {
        ContentServer server = new ContentServer(dataDir);
        server.start(0);
        // Set only after start, so it carries the address the running server reports; AppStartTest
        // clears it again when it stops the server.
        System.setProperty(ApiFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }
}
