package west.util;

import android.content.Context;

import java.io.File;

/**
 * Prepares the west layer when the process starts: the app's folders on external storage that
 * the cameras, the cut-out editors and the scene store write into.
 */
public class WestBootstrap {

    private static final String[] DIRS = {"", ".temp", ".resource/scene", ".resource/extract"};

    /** @param context the application being started */
    public WestBootstrap(Context context) {
    }

    public void start() {
        for (String dir : DIRS) {
            File folder = new File(FileUtils.toAbsolute(dir));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }
}
