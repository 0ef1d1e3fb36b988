/*
 * Tests the GPUImage camera pieces on Robolectric's shadow camera. The native NV21-to-RGBA
 * conversion runs on a tiny frame. A CameraLoader opens the camera of a chosen facing, switches to
 * the other one, takes a picture and releases. A PreviewRenderer is fed frames whose preview size
 * grows between draws.
 */
package jp.co.cyberagent.android.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import jp.co.cyberagent.android.gpuimage.camera.CameraLoader;
import jp.co.cyberagent.android.gpuimage.gpu.GPUImage;
import jp.co.cyberagent.android.gpuimage.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.gpu.PreviewRenderer;

/** The camera loader and the GL preview of the camera screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraPreviewTest {

    /**
     * Registers a shadow camera of the given facing under this id, mounted at 90 degrees.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Alpha sits in the top byte and must be opaque; red, green and blue are read from the lowest
     * byte upwards, each allowed to be off by one.
     */
    private static void assertPixel(int pixel, int r, int g, int b) {
        assertEquals(0xff, pixel >>> 24);
        assertEquals("red", r, pixel & 0xff, 1);
        assertEquals("green", g, (pixel >> 8) & 0xff, 1);
        assertEquals("blue", b, (pixel >> 16) & 0xff, 1);
    }

    @Test
    public void convertsAnNv21FrameToRgbaPixels() {
        // 4x2: luma rows, then one V,U pair per 2x2 block: grey for the left block, red for the right
        byte[] frame = {
                (byte) 235, 16, 81, 41,
                (byte) 235, 16, 81, 41,
                (byte) 128, (byte) 128, (byte) 240, 90};
        // One int per pixel, so 4 by 2 gives 8. The frame has 12 bytes: 8 luma bytes plus 4 chroma
        // bytes, that is w * h * 3 / 2.
        int[] out = new int[8];
        GPUImageNativeLibrary.YUVtoRBGA(frame, 4, 2, out);
        // Both rows expect the same colours because each 2x2 block shares one chroma pair across
        // its two rows.
        for (int row = 0; row < 2; row++) {
            assertPixel(out[row * 4], 255, 255, 255);
            assertPixel(out[row * 4 + 1], 0, 0, 0);
            assertPixel(out[row * 4 + 2], 254, 0, 0);
            assertPixel(out[row * 4 + 3], 208, 0, 0);
        }
    }

    @Test
    public void opensTheChosenFacingAndSwitches() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLSurfaceView view = new GLSurfaceView(activity);
        activity.setContentView(view);
        GPUImage gpuImage = new GPUImage(activity);
        gpuImage.setGLSurfaceView(view);
        CameraLoader loader = new CameraLoader(activity, gpuImage);

        // Facing 1 is the front camera registered under id 1 above.
        loader.setCameraFacing(1);
        loader.openCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(loader.isFrontFacing());

        // switchCamera returns the id it opened, here the back camera 0.
        assertEquals(0, loader.switchCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(loader.isFrontFacing());

        // A one-element array lets the anonymous callback hand its bytes out.
        final byte[][] taken = new byte[1][];
        loader.takePicture(new CameraLoader.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data) {
                taken[0] = data;
            }
        });
        // Checked right after takePicture returns, so the callback must already have run.
        assertTrue(taken[0] != null);

        // GL draws nothing here, so reading the picture back must fail, not hang
        try {
            gpuImage.capture();
            fail();
        } catch (IllegalStateException expected) {
        }
        loader.releaseCamera();
    }

    @Test
    public void aLargerPreviewSizeAfterTheFirstFrameIsDrawn() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Opened straight through Camera rather than a loader, so the test sets each preview size
        // itself.
        Camera camera = Camera.open(0);
        PreviewRenderer renderer = new PreviewRenderer(new GpuFilter());
        // as the GL thread runs the renderer: one frame of each size, each drawn
        for (int width : new int[]{4, 8}) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, 2);
            camera.setParameters(parameters);
            // The buffer is width * 3 bytes, which is w * h * 3 / 2 for a height of 2: 12 bytes at
            // width 4 and 24 at width 8.
            renderer.onPreviewFrame(new byte[width * 3], camera);
            // Null is passed for the GL object; the test holds if neither draw throws.
            renderer.onDrawFrame(null);
        }
        camera.release();
    }
}
