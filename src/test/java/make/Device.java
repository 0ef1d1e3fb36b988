package make;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import west.api.ApiFactory;

/** Test helpers for the device around the app: its photos, the content server and the main looper. */
public final class Device {

    private Device() {
    }

    /**
     * The device's image table as the media scanner keeps it: every picture on shared storage, newest
     * first, its folder as its bucket.
     */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<File> files = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), files);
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
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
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

        private static void collect(File dir, List<File> out) {
            File[] children = dir.listFiles();
            if (children == null) return;
            for (File f : children) {
                String name = f.getName().toLowerCase();
                if (f.isDirectory() && !name.startsWith(".")) collect(f, out);
                else if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".webp")) out.add(f);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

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
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    }

    /** A picture file of the given bytes (a PNG or JPEG the test made, or any bytes). */
    public static File file(File dir, String name, byte[] bytes) throws Exception {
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
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.call());
    }

    /** Starts the content server from stubs/ on this machine and points the app at it. */
    public static ContentServer startServer() throws Exception {
        return startServer(new File("stubs/content-data"));
    }

    /** The same, serving another data folder (e.g. other settings over the same scenes). */
    public static ContentServer startServer(File dataDir) throws Exception {
        ContentServer server = new ContentServer(dataDir);
        server.start(0);
        System.setProperty(ApiFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }
}
