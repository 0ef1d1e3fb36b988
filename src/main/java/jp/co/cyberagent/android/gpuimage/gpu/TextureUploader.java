/*
 * Uploads a camera frame into a GL texture, creating the texture on the first call and overwriting
 * its pixels on later calls.
 */
package jp.co.cyberagent.android.gpuimage.gpu;

import android.hardware.Camera;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * Puts a converted camera frame (one RGBA pixel per int) into a GL texture. Runs on the GL thread.
 */
public class TextureUploader {

    public static final int NO_TEXTURE = -1;

    private TextureUploader() {
    }

    /**
     * With usedTexId -1 a new texture is made and filled; otherwise the frame replaces the pixels
     * of that texture, which must have the same size. Returns the texture id to use next time.
     */
    public static int upload(final IntBuffer data, final Camera.Size size, final int usedTexId) {
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            // The first frame creates the texture: linear filtering, edges clamped so sampling at
            // 0 or 1 does not wrap around, and storage of size.width by size.height.
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // Later frames reuse the storage; glTexSubImage2D writes into existing storage, so a
            // frame larger than the texture is not allowed.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, size.width, size.height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
            textures[0] = usedTexId;
        }
        // Callers keep this id and pass it back next time; passing NO_TEXTURE again creates
        // another texture.
        return textures[0];
    }
}
