/*
 * Stateless picture helpers built on BitmapFactory, ExifInterface, Matrix and
 * MediaScannerConnection. A typical path reads the EXIF rotation, decodes within a pixel budget,
 * rotates by that angle, saves with saveBitmap and hands the file to scanFile. The reading helpers
 * return 0 or null rather than throw, while saveBitmap throws IOException.
 */
package west.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;
import android.media.MediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Picture helpers: sizes and EXIF rotation of picture files, decoding, rotating and saving
 * bitmaps, and telling the gallery about a new photo.
 */
public class ImageUtils {

    /**
     * @return {width, height} of the picture file, read without decoding it; {0, 0} or less when
     * it can't be read. Never null.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bounds only, so no pixel memory is allocated and large files are cheap to
        // measure.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** @return the clockwise rotation in degrees (0, 90, 180, 270) the file's EXIF asks for */
    public static int getExifRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }

    /** @return the clockwise rotation in degrees the EXIF of these JPEG bytes asks for */
    public static int getExifRotation(byte[] jpeg) {
        try {
            return toDegrees(new ExifInterface(new ByteArrayInputStream(jpeg)));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Mirrored and transposed orientations fall to the default and give 0.
     */
    private static int toDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Decodes encoded picture bytes, scaled down by powers of two until the bitmap has at most
     * maxPixels pixels.
     *
     * @return the bitmap, or null when the bytes can't be decoded
     */
    public static Bitmap decodeBitmap(byte[] data, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // data must not be null. Undecodable bytes leave outWidth negative, so the loop is skipped
        // and the second decode returns null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth > 0 && options.outHeight > 0
                && (long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** @return the bitmap turned clockwise by degrees; the same bitmap for 0 or a null bitmap */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Also returns the input for 360, -360 and so on. Negative degrees turn counter-clockwise.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new, filtered bitmap. The input is not recycled here, so the caller still owns
        // it.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to the file at full quality, as PNG when the name ends in ".png" and as
     * JPEG otherwise. The file's folder is made when missing.
     */
    public static void saveBitmap(File file, Bitmap bitmap) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Lower-cased with Locale.US, so "A.PNG" is saved as PNG too.
        Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is ignored for PNG, which is lossless. A failed encode throws after the
            // file was opened, so a partial file may remain.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("can't encode " + file);
            }
            out.flush();
        } finally {
            // The stream is closed on every path, including a failed encode.
            out.close();
        }
    }

    /** Tells the media store about a new photo, so galleries show it. */
    public static void scanFile(Context context, File file) {
        // Null MIME types let the scanner infer the type from the extension. No callback is given,
        // so the scan finishes unobserved.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
