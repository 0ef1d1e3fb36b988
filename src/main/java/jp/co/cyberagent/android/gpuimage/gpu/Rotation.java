/*
 * Turns a degree count into one of four quarter turns, which TexCoords uses to pick texture
 * coordinates.
 */
package jp.co.cyberagent.android.gpuimage.gpu;

/**
 * How far the camera picture is turned clockwise to show upright on the screen.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** The rotation for 0, 90, 180 or 270 degrees; any other value throws. */
    public static Rotation fromInt(int degrees) {
        // Only exact multiples of 90 in 0..270 are accepted; 360 or -90 throw, so callers must
        // reduce angles with % 360 first.
        switch (degrees) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalStateException(degrees + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
        }
    }
}
