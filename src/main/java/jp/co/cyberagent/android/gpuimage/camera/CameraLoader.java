/*
 * Opens the device camera for the requested facing, tunes it, and hands it to a GPUImage, which
 * draws the preview. The camera and the facing, flash and size choices are held as fields. Every
 * setter records its value first and applies it only while a camera is open. openCamera replays
 * the recorded choices on each (re)open, so they survive a camera switch.
 * GPUImage.setGLSurfaceView must be called before openCamera, because setUpCamera changes that
 * view's render mode.
 */
package jp.co.cyberagent.android.gpuimage.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.gpu.GPUImage;

/**
 * The camera loader of the camera screens: opens android.hardware.Camera with the chosen facing,
 * sets it up and hands its preview to a {@link GPUImage}; switches camera, sets the flash and
 * takes pictures; releases the camera.
 * <p>
 * Facing: 0 = back, 1 = front (the values of Camera.CameraInfo.facing). Flash: 0 = off, 1 = on,
 * 2 = auto. Size level: 0 = the smallest preview and picture size, 2 = the largest, 1 = between.
 */
public class CameraLoader {

    /** Gets the JPEG bytes of a picture taken with {@link CameraLoader#takePicture(PictureCallback)}. */
    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private static final String TAG = "CameraLoader";

    /**
     * Indexed by the flash mode number 0..2, so the order here defines which number means off, on
     * and auto.
     */
    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_AUTO};

    private final Activity activity;
    private final GPUImage gpuImage;

    private Camera camera;
    /**
     * Starts at back. After an open it holds the facing of the camera actually opened, which can
     * differ from the one asked for.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Degrees the sensor image must turn clockwise to be upright in the device's natural
     * orientation, copied from CameraInfo at each open.
     */
    private int cameraOrientation;
    /**
     * Auto until set; after 2, nextFlashMode wraps to 0.
     */
    private int flashMode = 2;
    /**
     * -1 means no size level was chosen yet, so openCamera leaves the camera's default preview and
     * picture sizes alone.
     */
    private int sizeLevel = -1;

    public CameraLoader(Activity activity, GPUImage gpuImage) {
        this.activity = activity;
        this.gpuImage = gpuImage;
    }

    /** Chooses the camera to use: 0 back, 1 front. An open camera is reopened with it. */
    public void setCameraFacing(int facing) {
        cameraFacing = facing;
        if (camera != null) {
            // Reopening releases the current camera, finds the new id and runs the whole setup
            // again.
            openCamera();
        }
    }

    /** Opens the chosen camera (releasing one already open) and starts its preview. */
    public void openCamera() {
        // Releasing first also covers being called while a camera is open, since Camera.open on an
        // id that is held fails.
        releaseCamera();
        int id = findCameraId(cameraFacing);
        if (id < 0) {
            Log.w(TAG, "no camera on this device");
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera is held by another app or is
            // disabled; camera then stays null and all later calls do nothing.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + id + " can't be opened", e);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Overwritten with the real facing, because findCameraId falls back to camera 0 when no
        // camera has the wanted facing; isFrontFacing and switchCamera then report what is really
        // open.
        cameraFacing = info.facing;
        cameraOrientation = info.orientation;

        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Focus is committed on its own before the size and flash helpers, which each read the
        // parameters again and commit their own change.
        camera.setParameters(parameters);
        if (sizeLevel >= 0) {
            applySizeLevel();
        }
        applyFlashMode();

        int degrees = displayOrientation();
        boolean front = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        gpuImage.setUpCamera(camera, degrees, front, false);
    }

    /** Stops the preview and releases the camera. */
    public void releaseCamera() {
        if (camera != null) {
            // Clearing the preview callback before stopping keeps frames from being delivered to
            // the renderer after the camera is gone; deleteImage then drops the last frame's
            // texture.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            gpuImage.deleteImage();
        }
    }

    /** Switches between the back and the front camera; returns the new facing (0/1). */
    public int switchCamera() {
        // Asks for the opposite facing. On a device with one camera the fallback reopens that same
        // camera, so the returned facing can be unchanged.
        setCameraFacing(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        return cameraFacing;
    }

    /** Whether the camera in use faces the user. */
    public boolean isFrontFacing() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Moves to the next flash mode (off, on, auto, off ...) and returns it. */
    public int nextFlashMode() {
        // From auto (2): (2 + 1) % 3 = 0, off.
        setFlashMode((flashMode + 1) % FLASH_MODES.length);
        return flashMode;
    }

    /** Sets the flash mode: 0 off, 1 on, 2 auto. A camera without that mode keeps its own. */
    public void setFlashMode(int mode) {
        // mode must be 0..2, since applyFlashMode indexes FLASH_MODES with it.
        flashMode = mode;
        applyFlashMode();
    }

    /** Sets the size level of the preview and the picture: 0 smallest, 1 middle, 2 largest. */
    public void setSizeLevel(int level) {
        sizeLevel = level;
        applySizeLevel();
    }

    /**
     * Takes a picture with the camera in use and hands its JPEG to the callback. The JPEG is
     * tagged with the rotation that makes it upright. Without an open camera nothing happens.
     */
    public void takePicture(final PictureCallback callback) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Rotation is set just before each shot, so the JPEG follows how the device is held at
        // that moment rather than at open time.
        parameters.setRotation(pictureRotation());
        camera.setParameters(parameters);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                callback.onPictureTaken(data);
            }
        });
    }

    private void applyFlashMode() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Modes the camera does not list are skipped, not committed, so the camera keeps its
        // current flash mode. A null list means the camera has no flash.
        String mode = FLASH_MODES[flashMode];
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void applySizeLevel() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = pick(parameters.getSupportedPreviewSizes(), sizeLevel);
        Camera.Size picture = pick(parameters.getSupportedPictureSizes(), sizeLevel);
        // Both lists empty or null: nothing to change, and the preview is not interrupted.
        if (preview == null && picture == null) {
            return;
        }
        // The preview is stopped and restarted only when its size changes; a picture-size change
        // alone is committed without touching the preview.
        boolean previewing = preview != null;
        if (previewing) {
            // the preview size can only change while the preview is stopped
            camera.stopPreview();
            parameters.setPreviewSize(preview.width, preview.height);
        }
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }
        camera.setParameters(parameters);
        if (previewing) {
            camera.startPreview();
        }
    }

    /** The size at level 0..2 among the sizes ordered by area, or null when there are none. */
    static Camera.Size pick(List<Camera.Size> sizes, int level) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        List<Camera.Size> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                // Areas are multiplied as long, so width times height cannot overflow int, even
                // for very large sizes.
                return Long.compare((long) s1.width * s1.height, (long) s2.width * s2.height);
            }
        });
        // Out-of-range levels are clamped, e.g. -1 becomes 0 and 5 becomes 2.
        int clamped = Math.max(0, Math.min(2, level));
        // The level is mapped to an index. With 5 sizes: level 0 gives 0, level 1 gives 1*4/2 = 2
        // (middle), level 2 gives 4. With 4 sizes, level 1 gives 3/2 = 1, the lower middle. With
        // one size every level gives index 0.
        return sorted.get(clamped * (sorted.size() - 1) / 2);
    }

    /** The camera with the facing, else the first camera; -1 when there is none. */
    private static int findCameraId(int facing) {
        int count = Camera.getNumberOfCameras();
        // One CameraInfo is reused for each id; getCameraInfo fills it in place.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /** How far the preview must turn clockwise to stand upright on the screen as it is held. */
    private int displayOrientation() {
        // Example: back sensor at 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0; front
        // sensor at 270 with the screen at 0 gives 270.
        int degrees = screenDegrees();
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front picture is mirrored afterwards, so it turns the other way
            return (cameraOrientation + degrees) % 360;
        }
        return (cameraOrientation - degrees + 360) % 360;
    }

    /** The rotation to put in the JPEG so it stands upright. */
    private int pictureRotation() {
        // the device turned one way turns the screen content the other way
        int degrees = (360 - screenDegrees()) % 360;
        // Example: screen at 90 gives degrees 270, so a back sensor at 90 yields (90 + 270) % 360
        // = 0. With the screen at 0, that same sensor yields 90.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraOrientation - degrees + 360) % 360;
        }
        return (cameraOrientation + degrees) % 360;
    }

    private int screenDegrees() {
        // Maps the display's rotation constant to degrees; unknown values count as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }
}
