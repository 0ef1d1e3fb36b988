/*
 * Checks how FileUtils names new files, where ResourceCopier puts bundled scenes, and how
 * FileUtils.unzip extracts a scene zip. It also checks that unzip throws IOException when an
 * entry's name climbs out of its folder. The assertions tie both paths together: a path given as
 * "PhotoInHole/x" must equal FileUtils.toAbsolute("x"), which in turn lies under the external
 * storage directory.
 */
package west.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewFileFromASuffixIsUnique() {
        // Two calls with the same folder and suffix must still give two different files, each
        // ending in the suffix and placed in toAbsolute of the folder without its "PhotoInHole/"
        // prefix.
        File first = FileUtils.createFileWithSuffix(context, "PhotoInHole/.resource/extract", ".png");
        File second = FileUtils.createFileWithSuffix(context, "PhotoInHole/.resource/extract", ".png");

        assertNotEquals(first, second);
        assertTrue(first.getName().endsWith(".png"));
        assertEquals(FileUtils.toAbsolute(".resource/extract"), second.getParent());
        // createDefaultFile, given only the base folder, is expected to produce a ".jpg" name.
        assertTrue(FileUtils.createDefaultFile(context, "PhotoInHole").getName().endsWith(".jpg"));
    }

    @Test
    public void presetScenesAreCopiedWhereTheirPathPoints() throws Exception {
        // The target path starts with "PhotoInHole/", so the copy must land in external storage at
        // .resource/scene/City Center 3, holding both scene.webp and icon.webp.
        ResourceCopier.copy(context, "scene/649", "PhotoInHole/.resource/scene/City Center 3");

        File dir = new File(FileUtils.toAbsolute(".resource/scene/City Center 3"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoInHole/.resource/scene/City Center 3"), dir);
        assertTrue(new File(dir, "scene.webp").isFile());
        assertTrue(new File(dir, "icon.webp").isFile());
    }

    @Test
    public void aDownloadedSceneZipIsExtractedIntoItsSceneFolder() throws Exception {
        // getSceneFile gives the zip's location for a scene name. After unzip, the entries must
        // appear under .resource/scene/<name>, with entry folders such as "art/" kept as
        // subfolders.
        File zip = FileUtils.getSceneFile(context, "Place 2");
        writeZip(zip, "scene.webp", "art/icon.webp");

        FileUtils.unzip(zip.getPath());

        File dir = new File(FileUtils.toAbsolute(".resource/scene/Place 2"));
        assertTrue(new File(dir, "scene.webp").isFile());
        assertTrue(new File(dir, "art/icon.webp").isFile());
    }

    @Test
    public void anEntryLeavingItsFolderIsRefused() throws Exception {
        File zip = FileUtils.getSceneFile(context, "Bad");
        // The single entry's name starts with "../". The test requires unzip to throw IOException
        // and no escaped.webp to appear in the zip's own folder.
        writeZip(zip, "../escaped.webp");

        try {
            FileUtils.unzip(zip.getPath());
            fail();
        } catch (IOException expected) {
            assertFalse(new File(zip.getParentFile(), "escaped.webp").exists());
        }
    }

    /**
     * Writes each entry with its own name, in UTF-8, as its content, so every extracted file is
     * non-empty. A name containing "/" becomes a nested entry. Calling close() writes the zip's
     * central directory, without which the archive cannot be read back.
     */
    private static void writeZip(File zip, String... names) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }
}
