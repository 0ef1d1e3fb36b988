/*
 * Provides the four texture-coordinate pairs for the renderer's full-view quad, for each
 * quarter-turn rotation and optional mirroring. rotatedCoords picks one of the fixed tables and
 * copies it, then mirrors the copy. The returned array goes straight into the renderer's texture
 * buffer in the quad's corner order.
 */
package jp.co.cyberagent.android.gpuimage.texture;

import jp.co.cyberagent.android.gpuimage.gpu.Rotation;

/**
 * Texture coordinates for the full-view quad of PreviewRenderer, whose corners come in the order
 * bottom-left, bottom-right, top-left, top-right. Texture row 0 is the picture's top row, so the
 * bottom corners of the quad take t = 1.
 */
public class TexCoords {

    public static final float TEXTURE_COORDS[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    // The picture turned 90 degrees clockwise: its top-left corner shows at the top-right.
    private static final float TEXTURE_ROTATED_90[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    /**
     * Half a turn: each value is 1 minus the one in TEXTURE_COORDS, so the picture's top-left
     * shows at the bottom-right.
     */
    private static final float TEXTURE_ROTATED_180[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    /**
     * Three quarter turns clockwise: the picture's top-left corner (0,0) shows at the quad's
     * bottom-left.
     */
    private static final float TEXTURE_ROTATED_270[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TexCoords() {
    }

    /**
     * The coordinates for the rotation, then mirrored left-right and/or top-bottom. Every value is
     * exactly 0 or 1 (PreviewRenderer's crop relies on that).
     */
    public static float[] rotatedCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            case NORMAL:
            default:
                rotated = TEXTURE_COORDS;
                break;
        }
        // The table is copied before flipping, so the shared static tables are never changed.
        float[] result = rotated.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                // Mirroring maps 0 to 1 and 1 to 0. For NORMAL with flipHorizontal, {0,1, 1,1,
                // 0,0, 1,0} becomes {1,1, 0,1, 1,0, 0,0}.
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }
}
