/*
 * Builds paths in the app's folder on external storage, makes folders on demand, names new files
 * by time stamp and unpacks downloaded zip packs. Two path bases are used. toAbsolute, getDirPath
 * and getZipFile work under the app folder, while getFile and createFileWithSuffix take folders
 * relative to the external storage root through makeDir. A scene pack's path comes from
 * getSceneFile and is later passed to unzip, which extracts it beside itself.
 */
package west.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Paths and files of the app. Everything lives under {@code <external storage>/PhotoInHole}:
 * photos taken in the app at its top, hidden working folders below it (".temp" for shots in
 * progress, ".resource/scene/<name>" for scene packs, ".resource/extract" for cut-outs).
 */
public class FileUtils {

    public static final String ROOT_DIR = "PhotoInHole";

    /**
     * All lower-case; isPhotoFile lower-cases the name first when asked to ignore case.
     */
    private static final String[] PHOTO_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

    /** Last time stamp handed out as a file name, so two files made in one millisecond differ. */
    private static long lastStamp;

    /** @return the app's folder on external storage, where its photos are saved */
    public static String getPhotoDir() {
        return new File(Environment.getExternalStorageDirectory(), ROOT_DIR).getAbsolutePath();
    }

    /**
     * @param rel a path inside the app's folder, e.g. ".resource/scene/Place 2"
     * @return {@code <external storage>/PhotoInHole/<rel>}
     */
    public static String toAbsolute(String rel) {
        return new File(getPhotoDir(), rel).getAbsolutePath();
    }

    /** Like {@link #toAbsolute(String)}, and makes the folder when it is missing. */
    public static String getDirPath(String rel) {
        File dir = new File(toAbsolute(rel));
        if (!dir.exists()) {
            // The path is returned whether or not the folder could be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getParentPath(String path) {
        // Null when the path has no parent part, for example a bare file name.
        return new File(path).getParent();
    }

    /** Null-safe: false for a null or empty path. */
    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * @param ignoreCase true to accept upper-case extensions such as ".JPG"
     * @return whether the name ends with a picture extension
     */
    public static boolean isPhotoFile(String name, boolean ignoreCase) {
        if (name == null) {
            return false;
        }
        // Locale.US keeps the lower-casing independent of the device language. With ignoreCase
        // false, "A.JPG" is not a photo.
        String n = ignoreCase ? name.toLowerCase(Locale.US) : name;
        for (String ext : PHOTO_EXTENSIONS) {
            if (n.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param dir  a folder relative to external storage, e.g. "PhotoInHole/.resource/extract"
     * @param name the file's name in it
     * @return that file; its folder is made when missing
     */
    public static File getFile(Context context, String dir, String name) {
        // dir is relative to the external storage root, not to the app folder, so it normally
        // starts with ROOT_DIR.
        return new File(makeDir(dir), name);
    }

    /**
     * @param dir    a folder relative to external storage
     * @param suffix the end of the name, e.g. ".png"
     * @return a file of that folder no other call has returned and that does not exist yet,
     * named after the current time
     */
    public static synchronized File createFileWithSuffix(Context context, String dir, String suffix) {
        File folder = makeDir(dir);
        File file;
        do {
            // Two calls in one millisecond at time 1000 get 1000 and 1001. The stamp never goes
            // back, even if the clock does.
            lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
            file = new File(folder, lastStamp + suffix);
        } while (file.exists());
        return file;
    }

    /** A new JPEG file in the folder (relative to external storage), as {@link #createFileWithSuffix}. */
    public static File createDefaultFile(Context context, String dir) {
        return createFileWithSuffix(context, dir, ".jpg");
    }

    /** @return where a scene pack named cateName is downloaded; null when its folder can't be made */
    public static File getSceneFile(Context context, String cateName) {
        return getZipFile(".resource/scene", cateName);
    }

    public static File getStickerFile(Context context, String cateName) {
        return getZipFile(".resource/sticker", cateName);
    }

    public static File getFilterFile(Context context, String cateName) {
        return getZipFile(".resource/filter", cateName);
    }

    private static File getZipFile(String rel, String cateName) {
        File dir = new File(toAbsolute(rel));
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, cateName + ".zip");
    }

    /**
     * Extracts a zip into the folder beside it that has its name without ".zip", e.g.
     * ".../scene/Place 2.zip" into ".../scene/Place 2/".
     *
     * @throws IOException when the zip can't be read or an entry points outside that folder
     */
    public static void unzip(String zipPath) throws IOException {
        File zip = new File(zipPath);
        String name = zip.getName();
        // The path must end in .zip, in any case. Otherwise target is the zip's own path, which
        // can't be made a folder, and an IOException follows.
        if (name.toLowerCase(Locale.US).endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        File target = new File(zip.getParentFile(), name);
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("can't make " + target);
        }
        // The separator is appended so that a sibling such as "Place 22" does not pass the prefix
        // test for "Place 2".
        String targetPath = target.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // For example, an entry "../x.png" resolves beside the folder and is refused
                // before it is written. Entries extracted before it stay on disk.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("zip entry outside its folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Made here as well, since an entry's folder need not appear as an entry of its
                // own.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // copy reads only to the end of the current entry and leaves in open for the
                    // next one.
                    copy(in, os);
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Closes neither stream; callers own both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Relative to the external storage root, unlike toAbsolute, which resolves under the app
     * folder.
     */
    private static File makeDir(String dirRelToExternal) {
        File folder = new File(Environment.getExternalStorageDirectory(), dirRelToExternal);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
