/*
 * Renders camera preview frames into a GLSurfaceView through a GpuFilter, and can also build a
 * still bitmap of the newest frame. Frames arrive in onPreviewFrame on the camera's thread. That
 * method keeps the frame for getFrameBitmap and queues a task that converts it to RGBA and uploads
 * it as a texture. onDrawFrame on the GL thread runs the queued tasks, then lets the filter draw
 * that texture. Rotation, flips, scale type, view size and image size all feed
 * updateVertexBuffers, which rewrites the vertex and texture coordinate buffers the filter draws
 * with.
 */
package jp.co.cyberagent.android.gpuimage.gpu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.texture.TexCoords;

/**
 * GLSurfaceView renderer that draws camera preview frames through a {@link GpuFilter}.
 */
@TargetApi(11)
public class PreviewRenderer implements Camera.PreviewCallback, GLSurfaceView.Renderer {

    /**
     * Full-screen quad in clip space as x,y pairs: bottom-left, bottom-right, top-left, top-right.
     * updateVertexBuffers relies on this order when it pairs even indices with horizontal values
     * and odd indices with vertical ones.
     */
    public static final float VERTEX_COORDS[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};

    /**
     * Notified at the end of every onSurfaceChanged, so a thread waiting on it wakes once the view
     * size is stored and the vertex buffers are rebuilt.
     */
    public final Object lock = new Object();

    // buffers to upload and transform OpenGL texture data
    private final FloatBuffer cubeBuffer;
    /**
     * Filled by updateVertexBuffers, first through the constructor's setRotationAndFlip call.
     * cubeBuffer starts as the plain quad.
     */
    private final FloatBuffer textureBuffer;

    // filters to process data
    private GpuFilter filter;

    // the render view result
    private int viewWidth, viewHeight;

    // the image to display
    private IntBuffer previewBuffer;
    private int imageWidth, imageHeight;
    /**
     * Texture holding the latest uploaded frame. Each upload passes it back in, and deleteTexture
     * resets it to NO_TEXTURE on the GL thread.
     */
    private int textureId = TextureUploader.NO_TEXTURE;

    /**
     * Tasks queued from any thread and run on the GL thread by onDrawFrame, before and after the
     * filter draws. Each queue object also serves as its own lock.
     */
    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    private SurfaceTexture surfaceTexture = null;
    /**
     * volatile because it is set on the GL thread and read by hasSurface from other threads.
     */
    private volatile boolean surfaceCreated;
    // the newest camera frame and its size, for a picture read while no GL surface draws
    private byte[] lastFrame;
    /**
     * lastFrame and lastFrameSize are written and read together under this renderer's monitor, so
     * getFrameBitmap never pairs one frame with another frame's size.
     */
    private Camera.Size lastFrameSize;

    private float backgroundRed = 0;
    private float backgroundGreen = 0;
    private float backgroundBlue = 0;

    /**
     * Buffers are direct and in native byte order because GL reads them from native memory; the
     * size is 4 bytes per float.
     */
    public PreviewRenderer(GpuFilter filter) {
        this.filter = filter;
        this.runOnDraw = new LinkedList<>();
        this.runOnDrawEnd = new LinkedList<>();

        // create image buffers
        ByteOrder byteOrder = ByteOrder.nativeOrder();
        cubeBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4).order(byteOrder).asFloatBuffer();
        cubeBuffer.put(VERTEX_COORDS).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TexCoords.TEXTURE_COORDS.length * 4)
                .order(byteOrder).asFloatBuffer();
        setRotationAndFlip(Rotation.NORMAL, false, false);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The flag is set before filter.onInit, which needs the GL context that was just created.
        surfaceCreated = true;
        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.onInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onSizeChanged(width, height);
        // The crop and letterbox ratios depend on the view size, so the coordinates are rebuilt on
        // every size change.
        updateVertexBuffers();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // clear
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks, such as a frame upload, run before the filter draws, so the draw uses the
        // newest texture.
        runAll(runOnDraw);
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
        runAll(runOnDrawEnd);

        // The SurfaceTexture only gives the camera a preview target. What is drawn comes from
        // textureId, which is filled from callback data.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    /**
     * Drains the queue in FIFO order while holding its lock. Other threads adding tasks block
     * until the drain ends, while a task queued from within this drain runs in the same pass.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Runs on the camera thread; the preview size is read again for every frame.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        synchronized (this) {
            lastFrame = data;
            lastFrameSize = size;
        }
        // The buffer holds width * height ints; a camera with another preview size gets a new one.
        if (previewBuffer == null || previewBuffer.capacity() != size.width * size.height) {
            previewBuffer = IntBuffer.allocate(size.width * size.height);
        }

        // At most one upload is pending at a time. A frame that arrives while a task is still
        // queued is not drawn, but it is still stored as lastFrame above.
        if (runOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // Converts into previewBuffer's backing array, uploads it into the same
                    // texture id, and then returns the byte buffer to the camera with
                    // addCallbackBuffer.
                    GPUImageNativeLibrary.YUVtoRBGA(data, size.width, size.height, previewBuffer.array());
                    textureId = TextureUploader.upload(previewBuffer, size, textureId);
                    camera.addCallbackBuffer(data);

                    // Only a change of width triggers a rebuild of the coordinates; the height is
                    // stored alongside it.
                    if (imageWidth != size.width) {
                        imageWidth = size.width;
                        imageHeight = size.height;
                        updateVertexBuffers();
                    }
                }
            });
        }
    }

    /**
     * Sets the preview callback at once. Texture creation and the preview start are queued,
     * because glGenTextures needs the GL thread's context.
     */
    public void setUpSurface(final Camera camera) {
        // Frames reach onPreviewFrame from the camera's first one, before a GL surface exists.
        if (camera != null) {
            camera.setPreviewCallback(PreviewRenderer.this);
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);

                surfaceTexture = new SurfaceTexture(textures[0]);
                try {
                    if (camera != null) {
                        camera.setPreviewTexture(surfaceTexture);
                        camera.startPreview();
                    }
                } catch (IOException ioe) {
                    // An IOException from setPreviewTexture is printed; the preview is then not
                    // started and the texture stays allocated.
                    ioe.printStackTrace();
                } catch (Exception e) {
                    // ignore this error
                }
            }
        });
    }

    /**
     * lastFrame is cleared now, so getFrameBitmap returns null at once, while the GL texture is
     * freed on the next draw.
     */
    public void deleteTexture() {
        synchronized (this) {
            lastFrame = null;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = TextureUploader.NO_TEXTURE;
            }
        });
    }

    /** Whether a GL surface was created, so onDrawFrame runs. */
    public boolean hasSurface() {
        return surfaceCreated;
    }

    /**
     * The newest camera frame as onDrawFrame draws it: converted from NV21, mirrored and turned
     * as set, and cropped to fill width x height (the turned frame's size when either is 0). Null
     * before the first frame. Runs on the calling thread, with no GL.
     */
    public Bitmap getFrameBitmap(int width, int height) {
        byte[] data;
        Camera.Size size;
        synchronized (this) {
            data = lastFrame;
            size = lastFrameSize;
        }
        if (data == null) {
            return null;
        }
        // Uses the same native conversion as the upload path, then swaps bytes so Bitmap gets ARGB
        // ints.
        int[] pixels = new int[size.width * size.height];
        GPUImageNativeLibrary.YUVtoRBGA(data, size.width, size.height, pixels);
        for (int i = 0; i < pixels.length; i++) {
            // A B G R in the int (R,G,B,A bytes for a GL texture) to A R G B
            int pixel = pixels[i];
            // Example: 0xFF332211 (A=FF, B=33, G=22, R=11) becomes 0xFF112233, with R and B
            // swapped and A and G kept in place.
            pixels[i] = (pixel & 0xff00ff00) | ((pixel & 0xff) << 16) | ((pixel >> 16) & 0xff);
        }
        Bitmap frame = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);

        // The rotation's ordinal times 90 gives the turn in degrees; odd quarter turns swap width
        // and height.
        int degrees = rotation.ordinal() * 90;
        boolean turned = degrees % 180 != 0;
        float turnedWidth = turned ? size.height : size.width;
        float turnedHeight = turned ? size.width : size.height;
        if (width <= 0 || height <= 0) {
            width = (int) turnedWidth;
            height = (int) turnedHeight;
        }
        // Example: a 640x480 frame at 90 degrees turns to 480x640. For a 1080x1920 request the
        // scale is max(2.25, 3) = 3, giving 1440x1920, so 180 pixels are cut from each side.
        float scale = Math.max(width / turnedWidth, height / turnedHeight);
        // the flips work on the frame as the camera gives it (texture space), before the turn
        Matrix matrix = new Matrix();
        // The steps move the frame's centre to the origin, flip it, turn it, scale it, then centre
        // it in the output. Parts outside width x height are cropped.
        matrix.postTranslate(-size.width / 2f, -size.height / 2f);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawBitmap(frame, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The full-size intermediate bitmap is freed at once; only the cropped picture is
        // returned.
        frame.recycle();
        return picture;
    }

    /**
     * Swaps the view's width and height for quarter turns so the ratios compare the image against
     * the view in the image's own orientation.
     */
    private void updateVertexBuffers() {
        int w = viewWidth;
        int h = viewHeight;

        // portrait
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            w = viewHeight;
            h = viewWidth;
        }

        // The larger ratio makes the image cover the view. Example: a 1080x1920 view at 90 degrees
        // gives w=1920 and h=1080; with a 640x480 image, ratio = max(3, 2.25) = 3, so the image
        // becomes 1920x1440, ratioWidth = 1 and ratioHeight is about 1.333.
        float vRatio = w / (float) imageWidth;
        float hRatio = h / (float) imageHeight;
        float ratio = Math.max(vRatio, hRatio);

        int imageWidthNew = Math.round(imageWidth * ratio);
        int imageHeightNew = Math.round(imageHeight * ratio);

        float ratioWidth = imageWidthNew / (float) w;
        float ratioHeight = imageHeightNew / (float) h;

        float[] cube = VERTEX_COORDS;
        float[] textureCords = TexCoords.rotatedCoords(rotation, flipHorizontal, flipVertical);

        if (scaleType == GPUImage.ScaleType.CENTER_CROP) {
            // CENTER_CROP trims the texture instead of the quad. In the example above,
            // distVertical = (1 - 0.75) / 2 = 0.125, so v runs from 0.125 to 0.875 and the
            // horizontal range stays 0 to 1.
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    flipCoordinate(textureCords[0], distHorizontal),
                    flipCoordinate(textureCords[1], distVertical),
                    flipCoordinate(textureCords[2], distHorizontal),
                    flipCoordinate(textureCords[3], distVertical),
                    flipCoordinate(textureCords[4], distHorizontal),
                    flipCoordinate(textureCords[5], distVertical),
                    flipCoordinate(textureCords[6], distHorizontal),
                    flipCoordinate(textureCords[7], distVertical)
            };
        } else {
            // The other scale types keep the whole texture and shrink the quad, dividing x by
            // ratioHeight and y by ratioWidth. The area left uncovered shows the clear colour.
            cube = new float[]{
                    VERTEX_COORDS[0] / ratioHeight, VERTEX_COORDS[1] / ratioWidth,
                    VERTEX_COORDS[2] / ratioHeight, VERTEX_COORDS[3] / ratioWidth,
                    VERTEX_COORDS[4] / ratioHeight, VERTEX_COORDS[5] / ratioWidth,
                    VERTEX_COORDS[6] / ratioHeight, VERTEX_COORDS[7] / ratioWidth,
            };
        }

        // position(0) after put makes the filter read both buffers from their first value.
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    /**
     * Maps a 0 texture edge inward to distance and any other value to 1 - distance, so the values
     * are expected to be 0 or 1.
     */
    private float flipCoordinate(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    public void setRotationWithFlip(
            final Rotation rotation, final boolean horizontalFlip, final boolean verticalFlip) {
        setRotationAndFlip(rotation, verticalFlip, horizontalFlip);
    }

    /**
     * The buffers are rebuilt on the caller's thread, not through the draw queue.
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        updateVertexBuffers();
    }

    public void setRotationAndFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * Safe to call from any thread; the task runs on the next onDrawFrame.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (runOnDrawEnd) {
            runOnDrawEnd.add(runnable);
        }
    }
}
