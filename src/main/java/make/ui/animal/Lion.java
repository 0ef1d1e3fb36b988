/*
 * Runs a camera screen in which GPUImage and CameraLoader drive a GLSurfaceView preview, and the
 * flash, camera-switch, shutter, gallery and back controls are all dispatched through onViewClick.
 * onCreate reads the launch intent into mode fields (image-capture request, return mode, action,
 * resource id and type), sets up the camera, and then starts background tasks that load an
 * optional scene overlay from the database and the newest gallery image as a thumbnail. The camera
 * opens in onResume and is released in onPause. A shutter press either hands the picture straight
 * back to an image-capture caller or saves the GPU-rendered frame in SavePhotoTask, and then opens
 * a follow-up screen chosen by action and isReturnMode. Flash and facing choices persist in
 * preferences between launches.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.joooonho.SelectableRoundedImageView;
import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;
import com.yz.common.util.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.camera.CameraLoader;
import jp.co.cyberagent.android.gpuimage.gpu.GPUImage;

import west.analytics.Analytics;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.SceneRes;
import west.model.CloseEvent;
import west.task.DeletePhotoTask;
import west.util.FileUtils;
import west.util.ImageUtils;
import west.util.PrefUtil;

public class Lion extends ElephantPicture {

    /**
     * These are null until ButterKnife.bind runs in onCreate, so nothing may touch them before
     * that.
     */
    @BindView(R.id.fd)
    GLSurfaceView mGLSurfaceView;
    @BindView(R.id.jz)
    View mFaceContour;
    @BindView(R.id.k0)
    ImageView mWindowBolder;
    @BindView(R.id.eu)
    ImageView mFramePreview;
    @BindView(R.id.k1)
    ImageView mFrameImageView;
    @BindView(R.id.jy)
    View mCameraLayout;
    @BindView(R.id.et)
    ImageView mFlashIcon;
    @BindView(R.id.ff)
    SelectableRoundedImageView mGalleryPreview;

    /**
     * Held so that onDestroy can cancel whichever task is still running.
     */
    private LoadGalleryThumbnailTask galleryTask;
    private LoadSceneTask sceneTask;

    /**
     * -1 means no resource. readIntentExtras overwrites both from the intent, and the gallery
     * button and scene loading check them.
     */
    private long resourceId = -1;
    private int sceneType;
    private int resourceType = -1;
    /**
     * Defaults to edit and is replaced only by a non-empty action extra; it is compared against
     * edit and scene to choose the save location and the follow-up screen.
     */
    private String action = "edit";
    private boolean is4MyDay = false;
    private int screenWidth, screenHeight;

    private GPUImage gpuImage;
    private CameraLoader cameraLoader;
    /**
     * Set when the intent action is ACTION_IMAGE_CAPTURE. The shutter then returns the picture to
     * the caller instead of saving it, and back finishes at once.
     */
    private boolean imageCaptureMode = false;
    private int cameraFacing;
    private int flashMode;
    /**
     * Stays null until the first save. SavePhotoTask writes it on its worker thread, and the main
     * thread later reads it to open or delete the photo.
     */
    private String savedPhotoPath;
    private boolean isReturnMode;
    /**
     * Holds the EXTRA_OUTPUT of a capture request; when it is null, the result carries a decoded
     * bitmap instead.
     */
    private Uri outputUri = null;
    /**
     * Lets onResume apply the size level and flash mode only on the first resume of this instance,
     * while openCamera still runs on every resume.
     */
    boolean configApplied;

    /**
     * Both factories write the same extra keys that readIntentExtras reads. createResourceIntent
     * sets no action, so the screen falls back to edit.
     */
    public static Intent createActionIntent(Context context, String action, int resourceType, long resourceId) {
        Intent intent = new Intent(context, Lion.class);
        intent.putExtra("action", action);
        intent.putExtra("store_user_res_id", resourceId);
        intent.putExtra("store_user_res_type", resourceType);
        return intent;
    }

    public static Intent createResourceIntent(Context context, long resId, int resType) {
        Intent intent = new Intent(context, Lion.class);
        intent.putExtra("store_user_res_id", resId);
        intent.putExtra("store_user_res_type", resType);
        return intent;
    }

    /**
     * One handler serves all five controls and branches on the view id; these are the same ids
     * that Lion_ViewBinding wires to this method.
     */
    @OnClick({R.id.es, R.id.et, R.id.ff, R.id.fg, R.id.fh})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.es:
                // While the camera layout is hidden, back restores it and discards the saved photo
                // instead of leaving the screen.
                if (mCameraLayout.getVisibility() == View.GONE) {
                    showCameraLayout();
                    deleteSavedPhoto(false);
                } else {
                    finish();
                }
                break;
            case R.id.ff:
                // The picker opens with the current values for an edit action that has both a
                // resource id and a type, or for any scene action; every other case opens Carrot.
                // Example: action edit with id 5 and type -1 goes to Carrot.
                if (("edit".equals(action) && resourceId != -1 && resourceType != -1)
                        || ("scene").equals(action)) {
                    startActivity(TigerPick.newPhotoIntent(this, action, resourceType, resourceId));
                } else {
                    startActivity(Carrot.createIntent(this));
                }
                Analytics.logEvent(this.getApplicationContext(), "camerapage", "gallery");
                break;
            case R.id.et:
                // Codes 0, 1 and 2 map to the same icons as flashIconRes. Any other code leaves
                // flashMode unchanged but still stores it for getFlashSetting.
                switch (cameraLoader.nextFlashMode()) {
                    case 0:
                        mFlashIcon.setImageResource(R.drawable.hu);
                        flashMode = 0;
                        break;
                    case 1:
                        mFlashIcon.setImageResource(R.drawable.hv);
                        flashMode = 1;
                        break;
                    case 2:
                        mFlashIcon.setImageResource(R.drawable.ht);
                        flashMode = 2;
                        break;
                }
                // Stored on every tap so that initCamera and onResume pick the same setting up on
                // the next launch.
                PrefUtil.putInt(this, "flash_setting", flashMode);
                Analytics.logEvent(this, "camerapage", "flash");
                break;
            case R.id.fh:
                // switchCamera returns the new facing. On 0 the flash icon reappears with the
                // stored setting's icon, on 1 it is hidden, and any other value stores the
                // previous cameraFacing unchanged.
                switch (cameraLoader.switchCamera()) {
                    case 0:
                        cameraFacing = 0;
                        mFlashIcon.setVisibility(View.VISIBLE);
                        mFlashIcon.setImageResource(flashIconRes());
                        break;
                    case 1:
                        cameraFacing = 1;
                        mFlashIcon.setVisibility(View.GONE);
                        break;
                }
                PrefUtil.putInt(this, "camera_facing", cameraFacing);
                Analytics.logEvent(this, "camerapage", "switch");
                break;
            case R.id.fg:
                cameraLoader.takePicture(new CameraLoader.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data) {
                        // In capture mode the activity finishes right after the result is set,
                        // whichever branch ran.
                        if (imageCaptureMode) {
                            if (outputUri != null){
                                // A failed write leaves the result cancelled.
                                try {
                                    OutputStream outputStream = getContentResolver().openOutputStream(outputUri);
                                    try {
                                        outputStream.write(data);
                                    } finally {
                                        outputStream.close();
                                    }
                                    setResult(RESULT_OK);
                                } catch (IOException e) {
                                }
                            } else {
                                // Without an output uri, the JPEG is decoded with the 51200
                                // argument, rotated by its EXIF orientation and returned in the
                                // data extra.
                                int orientation = ImageUtils.getExifRotation(data);
                                Bitmap resultBmp = ImageUtils.rotateBitmap(ImageUtils.decodeBitmap(data, 51200), orientation);
                                setResult(RESULT_OK, new Intent("inline-data").putExtra("data", resultBmp));
                            }
                            finish();
                        } else {
                            // Outside capture mode, the save runs off the main thread, and
                            // SavePhotoTask writes gpuImage.capture() rather than these raw bytes.
                            new SavePhotoTask(
                                    mGLSurfaceView.getMeasuredWidth(),
                                    mGLSurfaceView.getMeasuredHeight()).execute(data);
                        }
                    }
                });
                Analytics.logEvent(this, "camerapage", "photograph");
                break;
        }
    }

    /**
     * Deletes only savedPhotoPath. With showCameraAfter true, the camera layout is shown once
     * deletion finishes or fails; with false, no callback is passed and the layout stays as it is.
     */
    private void deleteSavedPhoto(boolean showCameraAfter) {
        List<String> fileList = new ArrayList<>();
        fileList.add(savedPhotoPath);
        new DeletePhotoTask(this, fileList,
                showCameraAfter ? new DeletePhotoTask.DeletePhotoCallback() {
                    @Override
                    public void onDeleted(int count, List<String> paths) {

                    }

                    @Override
                    public void onDeleteDone(int count) {
                        showCameraLayout();
                    }

                    @Override
                    public void onDeleteError(int failedCount) {
                        showCameraLayout();
                    }
                } : null, false, false).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        ButterKnife.bind(this);
        // The order matters: initCamera reads the bound views together with resourceType, is4MyDay
        // and imageCaptureMode, and startBackgroundTasks needs action and resourceId. The screen
        // size must also be set before LoadSceneTask reads it.
        readIntentExtras();
        initScreenSize();
        initCamera();
        startBackgroundTasks();
        // Registered so that a posted CloseEvent reaches onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Analytics.logEvent(this, "camerapage", "null");
    }

    private void initScreenSize() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            String intentAction = intent.getAction();
            isReturnMode = intent.getBooleanExtra("is_return", false);
            // A capture request skips the resource extras, so resourceId and resourceType stay -1
            // and action stays edit.
            if (!TextUtils.isEmpty(intentAction) && MediaStore.ACTION_IMAGE_CAPTURE.equalsIgnoreCase(intentAction)) {
                imageCaptureMode = true;
                // outputUri stays null when the request has no extras or no EXTRA_OUTPUT.
                outputUri = (intent.getExtras() != null) ?
                            (Uri) intent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT) : null;
            } else {
                is4MyDay = intent.getBooleanExtra("is_4_my_day", false);
                resourceId = intent.getLongExtra("store_user_res_id", -1L);
                resourceType = intent.getIntExtra("store_user_res_type", -1);
                String actionValue = intent.getStringExtra("action");
                if (!TextUtils.isEmpty(actionValue))
                    action = actionValue;
                String source = intent.getStringExtra("source");
                if (!TextUtils.isEmpty(source) && source.equalsIgnoreCase("shortcut"))
                    Analytics.logEvent(this, "shortcut", "camera");
            }
        }
    }

    private void initCamera() {
        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView(mGLSurfaceView);
        cameraLoader = new CameraLoader(this, gpuImage);
        mFlashIcon.setImageResource(flashIconRes());
        int facing = getCameraFacingSetting();
        cameraLoader.setCameraFacing(facing);
        // Facing 1 hides the flash icon, in the same way as the camera-switch branch of
        // onViewClick.
        if (facing == 1) {
            mFlashIcon.setVisibility(View.GONE);
        } else {
            mFlashIcon.setVisibility(View.VISIBLE);
        }
        // At start the face contour shows only for resource type 4; LoadSceneTask may change it
        // later according to the scene type.
        mFaceContour.setVisibility(resourceType == 4 ? View.VISIBLE : View.GONE);
        // The thumbnail is hidden for my-day and capture launches, but LoadGalleryThumbnailTask
        // still runs and loads into it.
        if (is4MyDay || imageCaptureMode)
            mGalleryPreview.setVisibility(View.GONE);
    }

    private void startBackgroundTasks() {
        // Scene data loads only for a scene action with a positive id, while the gallery thumbnail
        // always loads.
        if ("scene".equals(action) && resourceId > 0) {
            sceneTask = new LoadSceneTask();
            sceneTask.execute();
        }
        galleryTask = new LoadGalleryThumbnailTask();
        galleryTask.execute();
    }

    /**
     * Maps the stored flash setting to its icon. getFlashSetting returns only 0, 1 or 2, and the
     * default equals the icon for 2.
     */
    public int flashIconRes() {
        int result = R.drawable.ht;

        switch (getFlashSetting()) {
            case 0:
                result = R.drawable.hu;
                break;
            case 1:
                result = R.drawable.hv;
                break;
            case 2:
                result = R.drawable.ht;
                break;

        }
        return result;
    }

    /**
     * Any stored value other than 0, including a missing preference, gives 1.
     */
    private int getCameraFacingSetting() {
        int cameraFacing = 1;
        int setting = PrefUtil.getInt(this, "camera_facing", 1);
        switch (setting) {
            case 0:
                cameraFacing = 0;
                break;
        }
        return cameraFacing;
    }

    /**
     * Stored values other than 0 and 1, including a missing preference, give 2, so callers always
     * get 0, 1 or 2.
     */
    private int getFlashSetting() {
        int flashMode = 2;
        int setting = PrefUtil.getInt(this, "flash_setting", 2);
        switch (setting) {
            case 0:
                flashMode = 0;
                break;
            case 1:
                flashMode = 1;
                break;
        }
        return flashMode;
    }

    /**
     * Return mode opens HeronEx and keeps this screen. Otherwise a scene action opens Koala with
     * the resource id and keeps this screen, and any other action opens TigerDisplay for the one
     * photo and finishes. In every case overridePendingTransition(0, 0) turns off the transition
     * animation.
     */
    private void openPhotoResult(String outputFile) {
        if (isReturnMode) {
            startActivity(HeronEx.createIntent(this, outputFile, false, "camera", null));
        } else {
            if ("scene".equalsIgnoreCase(action)) {
                startActivity(Koala.createIntent(this, outputFile, resourceId));
            } else {
                startActivity(TigerDisplay.newListIntent(this, PhotoResBean.fromPath(outputFile), null, false));
                finish();
            }
        }
        overridePendingTransition(0, 0);
    }

    private void showCameraLayout() {
        mCameraLayout.setVisibility(View.VISIBLE);
        mFlashIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause releases it.
        cameraLoader.openCamera();
        if ( !configApplied )
        {
            cameraLoader.setSizeLevel(2);
            cameraLoader.setFlashMode(getFlashSetting());
            configApplied = true;
        }

    }

    @Override
    protected void onPause() {
        // This release is the counterpart of openCamera in onResume.
        cameraLoader.releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task that is still running is cancelled, with interruption allowed, and its
        // reference is dropped.
        if (galleryTask != null && !galleryTask.isCancelled()) {
            galleryTask.cancel(true);
            galleryTask = null;
        }
        if (sceneTask != null && !sceneTask.isCancelled()) {
            sceneTask.cancel(true);
            sceneTask = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only in capture mode, where it finishes with no result set, so the
        // caller gets RESULT_CANCELED; other modes fall through to the default handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imageCaptureMode) {
                handled = true;
                finish();
            }
        }
        if (handled) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * EventBus delivers each posted CloseEvent here on the main thread, and any non-null event
     * closes the screen.
     */
    public void onEventMainThread(CloseEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Reads the scene record on a worker thread into the task's fields, then shows the matching
     * overlay on the main thread.
     */
    private class LoadSceneTask extends OmAsyncTask<Void, Void, String> {
        private int headWidth;
        private int headHeight;
        private int previewWidth;
        private int previewHeight;
        private String scenePath;

        @Override
        protected String doInBackground(Void... params) {
            Context ctx = getApplicationContext();
            SceneRes sceneRes = DbManager.getInstance(ctx).getSceneRes(resourceId);
            if (sceneRes != null) {
                // The preview spans the screen width and keeps the scene's aspect ratio. Example:
                // a 1000x1500 scene on a 1080-wide screen gives a scale of 1.08, so previewHeight
                // = (int)(1500 * 1.08) = 1620.
                previewWidth = screenWidth;
                previewHeight =
                        (int) (sceneRes.getHeight() * ((float) screenWidth / sceneRes.getWidth()));
                // sceneType belongs to the activity, and it stays 0 when no record is found, which
                // selects the last branch of onPostExecute.
                sceneType = sceneRes.getType();
                scenePath = sceneRes.getLocalPath();
                if (sceneType == 2) {
                    headWidth = sceneRes.getHeadWidth();
                    headHeight = sceneRes.getHeadHeight();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Type 1 draws the scene image over the preview at the computed size and hides the
            // other overlays.
            if (sceneType == 1 && !TextUtils.isEmpty(scenePath)) {
                mFaceContour.setVisibility(View.GONE);
                mWindowBolder.setVisibility(View.GONE);
                mFrameImageView.setVisibility(View.VISIBLE);
                Picasso.get().load("file://" + scenePath + "/" + "scene.webp")
                        .resize(previewWidth, previewHeight)
                        .into(mFrameImageView);
            } else if (sceneType == 2) {
                mFaceContour.setVisibility(View.GONE);
                mFrameImageView.setVisibility(View.GONE);
                mWindowBolder.setVisibility(View.VISIBLE);
                Picasso.get().load("file://" + scenePath + "/" + "icon.webp").fit()
                        .into(mFramePreview);
                // With a zero head size the division below would fail, so the border keeps its
                // current layout size instead.
                if (headHeight != 0 && headWidth != 0) {
                    RelativeLayout.LayoutParams param =
                            (RelativeLayout.LayoutParams) mWindowBolder.getLayoutParams();
                    // Fits the head's aspect ratio inside the screen, so the side with the smaller
                    // scale fills the screen. Example: a 1080x1920 screen with a 300x400 head
                    // gives 3.6 against 4.8, so width = 1080 and height = 1080*400/300 = 1440.
                    if ((float) screenWidth / headWidth > (float) screenHeight / headHeight) {
                        param.width = (screenHeight * headWidth) / headHeight;
                        param.height = screenHeight;
                    } else {
                        param.width = screenWidth;
                        param.height = (screenWidth * headHeight) / headWidth;
                    }
                    mWindowBolder.setLayoutParams(param);
                }
            } else if (sceneType == 3) {
                // Type 3 shows the face contour with the scene icon and no frame or border.
                mFaceContour.setVisibility(View.VISIBLE);
                mFrameImageView.setVisibility(View.GONE);
                mWindowBolder.setVisibility(View.GONE);
                Picasso.get().load("file://" + scenePath + "/" + "icon.webp").fit()
                        .into(mFramePreview);
            } else {
                // Other types, including 0 when no record loaded and type 1 without a path, hide
                // every overlay.
                mFaceContour.setVisibility(View.GONE);
                mWindowBolder.setVisibility(View.GONE);
                mFrameImageView.setVisibility(View.GONE);
            }
        }
    }

    private class LoadGalleryThumbnailTask extends OmAsyncTask<Void, Void, Void> {

        private String imagePath;

        @Override
        protected Void doInBackground(Void... params) {
            // Queries the external files collection for images (media_type 1), newest first, and
            // keeps the DATA path of the first row; an empty result leaves imagePath null.
            Uri uri = MediaStore.Files.getContentUri("external");
            Cursor cursor = getContentResolver().query(uri, null, "media_type = 1", null,
                    "date_added DESC");
            if (cursor != null && cursor.moveToFirst()) {
                imagePath =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }

            if (cursor != null)
                cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Without a path, the placeholder drawable is set directly; with one, that same
            // drawable covers both loading and load errors.
            if (imagePath != null && !imagePath.isEmpty())
                Picasso.get().load("file://" + imagePath).placeholder(R.drawable.cj)
                        .error(R.drawable.cj).into(mGalleryPreview);
            else
                mGalleryPreview.setImageDrawable(getResources().getDrawable(R.drawable.cj));
        }
    }

    private class SavePhotoTask extends OmAsyncTask<byte[], Void, Boolean> {
        private int viewWidth;
        private int viewHeight;

        public SavePhotoTask(int width, int height) {
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        protected Boolean doInBackground(byte[]... params) {
            // Decides whether the saved file goes to the media scanner; the temporary file is not
            // scanned.
            boolean shouldNotify = true;
            try {
                File output;
                // Edit and scene flows keep the photo in a temporary file
                if (!is4MyDay && ("edit".equalsIgnoreCase(action) || "scene"
                        .equalsIgnoreCase(action))) {
                    // The temporary path is fixed, so each capture overwrites the previous one.
                    savedPhotoPath = FileUtils.getDirPath(".temp") + "/photo" + ".jpg";
                    output = new File(savedPhotoPath);
                    shouldNotify = false;
                } else {
                    // My-day launches and actions other than edit and scene save under a named
                    // folder, and the file is then scanned.
                    output = FileUtils.createDefaultFile(Lion.this,
                            is4MyDay ? "PhotoInHole/myday" : "PhotoInHole");
                    savedPhotoPath = output.getPath();
                }

                // The file holds gpuImage.capture() of the current GL frame, not the camera bytes
                // passed to execute.
                ImageUtils.saveBitmap(output, gpuImage.capture());
                if (shouldNotify)
                    ImageUtils.scanFile(Lion.this, output);
            } catch (RuntimeException re) {
                re.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, the saved path opens the follow-up screen. On failure, the file at
            // savedPhotoPath is deleted with no callback, so the camera layout stays as it is.
            if (result) {
                openPhotoResult(savedPhotoPath);
            } else {
                deleteSavedPhoto(false);
            }
        }
    }
}
