/*
 * Links a GLSurfaceView, a PreviewRenderer and a GpuFilter so camera frames are drawn on the GL
 * thread. The view is set up once with setGLSurfaceView and redraws only on request. setUpCamera
 * switches it to drawing continuously and passes the camera and its orientation to the renderer.
 * capture reads back what is on screen, either through a one-shot hook that runs on the GL thread
 * after a draw, or from the renderer's newest frame while no GL surface exists.
 */
package jp.co.cyberagent.android.gpuimage.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shows the camera preview on a GLSurfaceView through a {@link PreviewRenderer} and reads the
 * picture shown back as a Bitmap.
 */
public class GPUImage {

    /** How the camera picture fills the view: cropped to fill it, or whole inside it. */
    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    /** How long {@link #capture()} waits for the GL thread to draw and read a frame. */
    private static final long READ_TIMEOUT_MS = 3000;

    /**
     * One filter, built here and shared with the renderer, which initialises it and draws through
     * it on the GL thread.
     */
    private final GpuFilter filter;
    private final PreviewRenderer renderer;
    private GLSurfaceView glSurfaceView;

    public GPUImage(Context context) {
        filter = new GpuFilter();
        renderer = new PreviewRenderer(filter);
    }

    /** Makes the view an OpenGL ES 2 surface drawn by this GPUImage's renderer. */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        glSurfaceView.setEGLContextClientVersion(2);
        // 8 bits per RGBA channel with a 16-bit depth buffer, matching the RGBA_8888 holder format
        // set next. This keeps glReadPixels output at 4 bytes per pixel.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(renderer);
        // Until a camera is set up, frames are drawn only on requestRender; the request here draws
        // the first, empty frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    /**
     * Starts the camera's preview into the renderer. degrees is how far the picture must turn
     * clockwise to stand upright; flipHorizontal mirrors it (the front camera).
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // glSurfaceView must already be set, or this throws. Rotation.fromInt throws for degrees
        // that are not 0, 90, 180 or 270.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        renderer.setUpSurface(camera);
        renderer.setRotationWithFlip(Rotation.fromInt(degrees), flipHorizontal, flipVertical);
    }

    /** Frees the texture of the last frame, e.g. when the camera is released. */
    public void deleteImage() {
        renderer.deleteTexture();
        if (glSurfaceView != null) {
            // A redraw after the texture is gone shows the cleared background instead of the stale
            // frame.
            glSurfaceView.requestRender();
        }
    }

    /**
     * The picture the view shows now, as an ARGB Bitmap of the view's size. Call it off the GL
     * thread: it asks the GL thread to draw a frame, reads the pixels after the draw and waits for
     * them. While no GL surface exists (nothing draws, as on a host without GL) the newest camera
     * frame is converted and laid out here as the renderer would draw it. Throws
     * IllegalStateException when no view is set or no frame comes within 3 seconds.
     */
    public Bitmap capture() {
        if (glSurfaceView == null) {
            throw new IllegalStateException("no GLSurfaceView set");
        }
        if (!renderer.hasSurface()) {
            Bitmap frame = renderer.getFrameBitmap(glSurfaceView.getWidth(), glSurfaceView.getHeight());
            if (frame == null) {
                throw new IllegalStateException("no frame was drawn");
            }
            return frame;
        }
        // A one-element array lets the GL-thread Runnable hand its bitmap back to this thread; the
        // latch's countDown and await make the write visible here.
        final Bitmap[] result = new Bitmap[1];
        final CountDownLatch drawn = new CountDownLatch(1);
        renderer.runOnDrawEnd(new Runnable() {
            @Override
            public void run() {
                int[] viewport = new int[4];
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
                // The viewport's width and height (indexes 2 and 3) are the size the frame was
                // drawn at, so the read covers exactly the drawn area.
                result[0] = readPixels(viewport[2], viewport[3]);
                drawn.countDown();
            }
        });
        // The request makes sure a draw happens even in RENDERMODE_WHEN_DIRTY, so the hook runs.
        glSurfaceView.requestRender();
        try {
            if (!drawn.await(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("no frame was drawn");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before converting to an unchecked exception, so
            // callers up the stack can still see the interrupt.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting for a frame", e);
        }
        return result[0];
    }

    /** Reads the bound frame buffer; GL rows run bottom-up and its bytes are R,G,B,A. */
    private static Bitmap readPixels(int width, int height) {
        // A heap IntBuffer is backed by an array, so array() below returns the pixels glReadPixels
        // wrote.
        IntBuffer buffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = buffer.array();
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            int from = row * width;
            // GL row 0 is the bottom; with height 3, source row 0 goes to bitmap row 2.
            int to = (height - 1 - row) * width;
            for (int col = 0; col < width; col++) {
                int pixel = rgba[from + col];
                // A B G R in the int (little-endian R,G,B,A bytes) to A R G B
                argb[to + col] = (pixel & 0xff00ff00) | ((pixel & 0xff) << 16) | ((pixel >> 16) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
