/*
 * Makes the app's storage folders at process start: start() checks the write-storage permission
 * and, when it is granted, makes each folder of DIRS that is missing.
 */
package west.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Prepares the west layer when the process starts: the app's folders on external storage that
 * the cameras, the cut-out editors and the scene store write into. Without the storage
 * permission nothing is made; the folders are then made when first written to.
 */
public class WestBootstrap {

    /**
     * Paths are relative, and FileUtils.toAbsolute resolves them; "" stands for the base folder
     * itself.
     */
    private static final String[] DIRS = {"", ".temp", ".resource/scene", ".resource/extract"};

    private final Context context;

    public WestBootstrap(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String dir : DIRS) {
            File folder = new File(FileUtils.toAbsolute(dir));
            if (!folder.exists()) {
                // mkdirs also makes missing parents. Its result is ignored, so a folder that can't
                // be made is left for its first writer.
                folder.mkdirs();
            }
        }
    }
}
