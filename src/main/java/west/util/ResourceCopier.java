/*
 * Recursively copies an assets folder into a folder under external storage. copy() resolves the
 * target, and copyDir lists each asset folder and recurses into entries that have children.
 * copyFile streams every other entry into a file of the same name. The first failure ends the walk
 * with an IOException and leaves the files already copied in place.
 */
package west.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the app's assets, with its sub-folders, onto external storage.
 */
public class ResourceCopier {

    /**
     * @param assetDir folder inside the assets, e.g. "scene/649"
     * @param destRel  target folder relative to external storage, e.g. "PhotoInHole/.resource/scene/Place 2"
     * @throws IOException when an asset can't be read or a file can't be written
     */
    public static void copy(Context context, String assetDir, String destRel) throws IOException {
        File dest = new File(Environment.getExternalStorageDirectory(), destRel);
        copyDir(context.getAssets(), assetDir, dest);
    }

    private static void copyDir(AssetManager assets, String assetDir, File dest) throws IOException {
        // An empty or missing asset folder counts as an error, so a wrong assetDir fails at once
        // instead of copying nothing.
        String[] names = assets.list(assetDir);
        if (names == null || names.length == 0) {
            throw new IOException("no assets in " + assetDir);
        }
        // An existing folder is reused, and files in it with the same names are overwritten by
        // copyFile.
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("can't make " + dest);
        }
        for (String name : names) {
            String assetPath = assetDir + "/" + name;
            String[] children = assets.list(assetPath);
            // The asset list can't tell an empty folder from a file, so an entry without children
            // is copied as a file.
            if (children != null && children.length > 0) {
                copyDir(assets, assetPath, new File(dest, name));
            } else {
                copyFile(assets, assetPath, new File(dest, name));
            }
        }
    }

    private static void copyFile(AssetManager assets, String assetPath, File target) throws IOException {
        InputStream in = assets.open(assetPath);
        try {
            // If the target can't be opened, the outer finally still closes the asset stream;
            // otherwise out is closed before in.
            OutputStream out = new FileOutputStream(target);
            try {
                FileUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
