/*
 * A camera screen that shows a live preview rendered by GPUImage on a GLSurfaceView. The user can
 * switch camera facing, cycle the flash mode, open the gallery, reopen the guide, or take a shot.
 * Intent extras read in onCreate set storeResId, and that id decides the initial facing, the
 * face-frame overlay, the guide strings and how a shot is saved. A shot is saved in SaveCutoutTask
 * either as a plain JPEG or as a cutout pair: a PNG with the frame mask removed plus the full
 * JPEG. The next screen is then chosen from actionPath. The camera is opened in onResume and
 * released in onPause; the flash mode and facing are kept in prefs across visits, and an EventBus
 * CameraEvent closes the screen.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;
import com.yz.common.util.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.camera.CameraLoader;
import jp.co.cyberagent.android.gpuimage.gpu.GPUImage;

import west.analytics.Analytics;
import west.db.entity.CutoutRes;
import west.db.DbManager;
import west.model.CameraEvent;
import west.util.FileUtils;
import west.util.GuideStrings;
import west.util.PrefUtil;
import west.view.GuideDialog;
import west.view.GuideItemProvider;

public class ThrLion extends ElephantPicture {

    @BindView(R.id.fd)
    GLSurfaceView mGLSurfaceView;
    @BindView(R.id.ff)
    ImageView mGalleryPreview;
    @BindView(R.id.et)
    ImageView mFlashIcon;
    @BindView(R.id.hg)
    ImageView mImgFrame;
    @BindView(R.id.hf)
    View mViewFaceFrame;

    /**
     * Holds the last value returned by nextFlashMode and is written to "flash_setting". It is
     * never loaded at startup, so other code reads the saved mode through getSavedFlashMode.
     */
    private int flashMode;
    /**
     * Draws the preview into mGLSurfaceView. SaveCutoutTask also calls capture() on it to get the
     * picture it saves.
     */
    private GPUImage gpuImage;
    /**
     * Created in setupCamera from gpuImage, so every lifecycle callback after onCreate relies on
     * setupCamera having run.
     */
    private CameraLoader cameraHelper;
    /**
     * Non-null only while a guide dialog is shown. Both the dialog's close listener and onDestroy
     * clear it, so it is dismissed at most once.
     */
    private GuideDialog guideDialog;
    /**
     * When true, the first-run guide is skipped for ids other than 922 and 905.
     */
    private boolean fromGuide;

    /**
     * -1 means no id was passed. In that case a successful save starts no next screen.
     */
    private long storeResId = -1;
    private boolean is4Challenge;
    /**
     * Compared against "enter_3dm" and "enter_3dl" to pick the next screen and the step string
     * passed to it.
     */
    private String actionPath;

    /**
     * Same as the five-argument overload with fromGuide set to false.
     */
    public static Intent createIntent(Context context, Long storeResId, boolean is4Challenge, String actionPath) {
        return createIntent(context, storeResId, is4Challenge, actionPath, false);
    }

    public static Intent createIntent(Context context, Long storeResId, boolean is4Challenge, String actionPath, boolean fromGuide) {
        Intent intent = new Intent(context, ThrLion.class);
        // A null id leaves the extra absent, so readIntentExtras falls back to -1.
        if (storeResId != null) {
            intent.putExtra("store_user_res_id", storeResId);
        }
        intent.putExtra("is_4_challenge", is4Challenge);
        intent.putExtra("action_path", actionPath);
        intent.putExtra("fromGuide", fromGuide);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before setupCamera writes to them, and the extras must be read
        // before setupCamera and showGuideOnce branch on storeResId.
        setContentView(R.layout.ao);
        ButterKnife.bind(this);

        readIntentExtras(getIntent());
        initViews();
        setupCamera();
        showGuideOnce();

        // Registration lets onEventMainThread receive a CameraEvent; it is balanced by unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        Analytics.logEvent(getApplicationContext(), "enterCamera");
        Analytics.logEvent(this, "3dcamerapage", "null");
    }

    private void initViews() {

    }

    /**
     * A null intent leaves the field defaults: id -1, both flags false and a null actionPath.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            storeResId = intent.getLongExtra("store_user_res_id", -1);
            is4Challenge = intent.getBooleanExtra("is_4_challenge", false);
            actionPath = intent.getStringExtra("action_path");
            fromGuide = intent.getBooleanExtra("fromGuide", false);
        }
    }

    /**
     * Ids 922, 905 and 945 pass 0 to cameraHelper.setCameraFacing and show the flash icon; 945 also shows the g2
     * face frame. Every other id follows the "setting_3d_camera" preference, which the switch
     * button writes. The flash icon is set from the saved mode before branching, so it is correct
     * whenever it becomes visible.
     */
    private void setupCamera() {

        //set gpuImage and cameraHelper
        gpuImage = new GPUImage(this);
        // The surface must be attached before CameraLoader is built, because CameraLoader takes
        // gpuImage as its render target.
        gpuImage.setGLSurfaceView(mGLSurfaceView);
        cameraHelper = new CameraLoader(this, gpuImage);
        mFlashIcon.setImageResource(flashIconRes());
        if (storeResId == 922) {
            cameraHelper.setCameraFacing(0);
            mViewFaceFrame.setVisibility(View.GONE);
            mFlashIcon.setVisibility(View.VISIBLE);
        } else if (storeResId == 905) {
            cameraHelper.setCameraFacing(0);
            mViewFaceFrame.setVisibility(View.GONE);
            mFlashIcon.setVisibility(View.VISIBLE);
        } else if (storeResId == 945) {
            cameraHelper.setCameraFacing(0);
            mViewFaceFrame.setVisibility(View.VISIBLE);
            mImgFrame.setImageResource(R.drawable.g2);
            mFlashIcon.setVisibility(View.VISIBLE);
        } else {
            // Defaults to true when the preference was never written, so a first visit uses facing
            // 1 and the g5 frame.
            final boolean frontCamera = PrefUtil.getBoolean(this, "setting_3d_camera", true);
            if (frontCamera) {
                cameraHelper.setCameraFacing(1);
                mViewFaceFrame.setVisibility(View.VISIBLE);
                mImgFrame.setImageResource(R.drawable.g5);
                mFlashIcon.setVisibility(View.GONE);
            } else {
                cameraHelper.setCameraFacing(0);
                mViewFaceFrame.setVisibility(View.GONE);
                mFlashIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Kept so onDestroy can cancel the gallery query if it is still running.
     */
    private LoadGalleryPreviewTask galleryTask;

    /**
     * Despite its name, this also starts the gallery thumbnail load on every creation, before the
     * guide check.
     */
    private void showGuideOnce() {
        // load gallery preview
        galleryTask = new LoadGalleryPreviewTask();
        galleryTask.execute();

        // guide dialog
        if (storeResId == 922) {
            // Each of ids 922 and 905 has its own flag, so each guide appears once per install.
            // The flag is set as soon as the dialog opens, not when it closes.
            boolean guideShowed = PrefUtil.getBoolean(this, "show_3d_guide922", false);
            if (!guideShowed) {
                showGuideDialog();
                PrefUtil.putBoolean(this, "show_3d_guide922", true);
            }
        } else if (storeResId == 905) {
            boolean guideShowed = PrefUtil.getBoolean(this, "show_3d_guide905", false);
            if (!guideShowed) {
                showGuideDialog();
                PrefUtil.putBoolean(this, "show_3d_guide905", true);
            }
        } else {
            // guide dialog
            if (!fromGuide) {
                boolean guideShowed = PrefUtil.getBoolean(this, "show_3d_guide", false);
                if (!guideShowed) {
                    showGuideDialog();
                    PrefUtil.putBoolean(this, "show_3d_guide", true);
                }
            }
        }
    }

    /**
     * One handler serves all six buttons, which are told apart by view id.
     */
    @OnClick({R.id.et, R.id.ff, R.id.fg, R.id.fh, R.id.es, R.id.fj})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ff:
                // An actionPath other than the two listed values starts no screen, but the tap is
                // still logged.
                switch (actionPath) {
                    case "enter_3dm":
                        // The two paths differ only in the step string, "3" or "6", handed to the
                        // picker.
                        startActivity(TigerPick.new3DIntent(ThrLion.this, storeResId, is4Challenge, "3"));
                        break;
                    case "enter_3dl":
                        startActivity(TigerPick.new3DIntent(ThrLion.this, storeResId, is4Challenge, "6"));
                        break;
                }
                Analytics.logEvent(getApplicationContext(), "3dcamerapage", "gallery");
                break;
            case R.id.fg:
                // The captured bytes only trigger the save. The preview's measured size is passed
                // along so a missing frame overlay can be rendered at the size the user saw.
                cameraHelper.takePicture(new CameraLoader.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data) {
                        new SaveCutoutTask(mGLSurfaceView.getMeasuredWidth(), mGLSurfaceView.getMeasuredHeight()).execute(data);
                    }
                });
                Analytics.logEvent(this, "DoneStep1");
                Analytics.logEvent(this, "3dcamerapage", "photograph");
                break;
            case R.id.fh:
                // switchCamera returns the new facing. Each branch repeats the overlay and flash
                // choice that setupCamera makes for that facing, and stores the preference so the
                // next visit opens the same way.
                switch (cameraHelper.switchCamera()) {
                    case 0:
                        // Only id 945 keeps a frame on facing 0, using g2 as setupCamera does.
                        if (storeResId == 945) {
                            mViewFaceFrame.setVisibility(View.VISIBLE);
                            mImgFrame.setImageResource(R.drawable.g2);
                        } else {
                            mViewFaceFrame.setVisibility(View.GONE);
                        }
                        mFlashIcon.setVisibility(View.VISIBLE);
                        // The icon is refreshed from the saved mode because it was hidden while
                        // facing 1 was active.
                        mFlashIcon.setImageResource(flashIconRes());
                        PrefUtil.putBoolean(this, "setting_3d_camera", false);
                        break;
                    case 1:
                        mViewFaceFrame.setVisibility(View.VISIBLE);
                        mImgFrame.setImageResource(R.drawable.g5);
                        mFlashIcon.setVisibility(View.GONE);
                        PrefUtil.putBoolean(this, "setting_3d_camera", true);
                        break;
                }
                Analytics.logEvent(this, "3dcamerapage", "switch");
                break;
            case R.id.et:
                // The icon mapping matches flashIconRes: 0 uses hu, 1 uses hv and 2 uses ht. Any
                // other return value keeps the previous flashMode, and that value is saved again.
                switch (cameraHelper.nextFlashMode()) {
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
                // Persisted so that onResume and flashIconRes use this mode on the next open.
                PrefUtil.putInt(this, "flash_setting", flashMode);
                Analytics.logEvent(this, "3dcamerapage", "flash");
                break;
            case R.id.es:
                // The on-screen back button goes through onBackPressed, while the hardware back
                // key is handled in onKeyDown.
                onBackPressed();
                break;
            case R.id.fj:
                showGuideDialog();
                break;
        }
    }

    private void showGuideDialog() {
        // Ids 922 and 905 get their own guide pages; every other id uses the general camera guide.
        String[] guide = GuideStrings.CAMERA_GUIDE;
        if (storeResId == 922) {
            guide = GuideStrings.CAMERA_GUIDE_922;
        } else if (storeResId == 905) {
            guide = GuideStrings.CAMERA_GUIDE_905;
        }
        // Touching outside does not close the dialog. Only the close listener dismisses it, and it
        // nulls the field so onDestroy does not dismiss it a second time.
        guideDialog = new GuideDialog().setGuides(guide).setCancelableOutside(false).setShowIndicator(true).setAutoPlay(false).setItemProvider(new GuideItemProvider()).setOnCloseListener(new GuideDialog.OnCloseListener() {
            @Override
            public void onClose() {
                guideDialog.dismiss();
                guideDialog = null;
            }
        }).show(getFragmentManager());
        Analytics.logEvent(getApplicationContext(), "ShowGuide");
        Analytics.logEvent(getApplicationContext(), "3dcamerapage", "ShowGuide");
    }

    /**
     * For example, a saved mode of 1 gives hv, and a saved mode of 2, or any mode
     * getSavedFlashMode normalises to 2, gives ht.
     */
    public int flashIconRes() {
        int resid = R.drawable.ht;
        switch (getSavedFlashMode()) {
            case 0:
                resid = R.drawable.hu;
                break;
            case 1:
                resid = R.drawable.hv;
                break;
        }
        return resid;
    }

    private int getSavedFlashMode() {
        // The mode defaults to 2 when unset, and any stored value other than 0 or 1 collapses to
        // 2. For example, 7 becomes 2, so callers only ever see 0, 1 or 2.
        final int savedFlashMode = PrefUtil.getInt(this, "flash_setting", 2);
        int flash = 2;
        switch (savedFlashMode) {
            case 0:
                flash = 0;
                break;
            case 1:
                flash = 1;
                break;
        }
        return flash;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is opened on every resume because onPause releases it. The size level and the
        // saved flash mode are applied after opening, on the new camera session.
        cameraHelper.openCamera();
        cameraHelper.setSizeLevel(2);
        cameraHelper.setFlashMode(getSavedFlashMode());
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass pause so another app can take it while this
        // screen is in the background.
        cameraHelper.releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a guide still on screen so the dialog does not outlive the activity.
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }

        if (galleryTask != null) {
            // The task is cancelled with interruption only if it is not already cancelled, so
            // onPostExecute does not touch mGalleryPreview after destruction.
            if (!galleryTask.isCancelled()) {
                galleryTask.cancel(true);
                galleryTask = null;
            }
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key finishes the activity directly and is reported as handled. All other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Finds the most recently added image in shared storage and shows it as the gallery button's
     * thumbnail.
     */
    private class LoadGalleryPreviewTask extends OmAsyncTask<Void, Void, Void> {

        private String imagePath;

        @Override
        protected Void doInBackground(Void... params) {
            // Queries external MediaStore files filtered to the image media type and sorted by
            // DATE_ADDED descending, so the first row is the newest image.
            Uri images = MediaStore.Files.getContentUri("external");
            String[] projection = null;
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            String[] selectionArgs = null;
            String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
            Cursor cursor = getContentResolver().query(images, projection, selection, selectionArgs, sortOrder);

            // An empty or null cursor leaves imagePath null, and onPostExecute then shows the
            // placeholder.
            if (cursor != null && cursor.moveToFirst()) {
                // Reads the DATA column as a file path; getColumnIndexOrThrow throws if the column
                // is absent from the result.
                imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            }
            if (cursor != null) {
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null or empty path shows drawable cj directly. Otherwise Picasso loads the file
            // with cj as both placeholder and error image, so a failed load looks the same as no
            // image.
            if (imagePath != null && !imagePath.isEmpty()) {
                Picasso.get().load("file://" + imagePath).placeholder(R.drawable.cj).error(R.drawable.cj).into(mGalleryPreview);
            } else {
                mGalleryPreview.setImageDrawable(getResources().getDrawable(R.drawable.cj));
            }
        }
    }

    /**
     * Written in doInBackground and read in onPostExecute. It is the file the ThrEx screen
     * receives when the plain JPEG path is taken.
     */
    private String tempImagePath;

    /**
     * Saves a captured shot along one of three paths. When cameraHelper.isFrontFacing() is true, it cuts out
     * with the frame cached under "cutout_frame_path_2". Otherwise, for id 945, it cuts out with
     * the frame under "cutout_frame_path_body", which has the g3 foreground. Any other case writes
     * a plain JPEG to tempImagePath. A frame is rendered once at the preview's measured size,
     * saved as PNG and its path stored in prefs. Later shots reload it resized to the captured
     * bitmap's size.
     */
    private class SaveCutoutTask extends OmAsyncTask<byte[], Void, Boolean> {

        /**
         * These two files are set only by savePngFile and saveJpegFile, so both stay null on the
         * plain JPEG path. onPostExecute checks them to tell a cutout from a plain shot.
         */
        private File pngFile;
        private File jpegFile;
        private String framePath;
        /**
         * The preview's measured size at tap time. It is used only when a frame must be rendered
         * because none is cached.
         */
        private int frameWidth;
        private int frameHeight;
        private Bitmap frameBitmap;

        public SaveCutoutTask(int width, int height) {
            frameWidth = width;
            frameHeight = height;
        }

        @Override
        protected Boolean doInBackground(byte[]... params) {
            try {
                // A fixed file name, so each plain shot replaces the previous one. The old file is
                // deleted up front, so a failed save does not leave an earlier picture at that
                // path.
                tempImagePath = FileUtils.getDirPath(".temp") + "/tempLevOri.jpg";
                File tempFile = new File(tempImagePath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // The picture comes from gpuImage.capture(), the rendered preview frame, and sets
                // the size a cached frame is resized to.
                Bitmap bitmap = gpuImage.capture();

                if (cameraHelper.isFrontFacing()) {
                    framePath = PrefUtil.getString(ThrLion.this, "cutout_frame_path_2");
                    if (!TextUtils.isEmpty(framePath)) {
                        // The cached frame is resized to the captured bitmap's width and height so
                        // cutOutMask lines up mask and photo pixel for pixel.
                        frameBitmap = Picasso.get().load("file:///" + framePath).resize(bitmap.getWidth(), bitmap.getHeight()).get();
                    } else {
                        // On the first cutout the layout is rendered at the preview size, saved as
                        // frame.png and its path cached, so later shots skip the inflation.
                        View view = LayoutInflater.from(ThrLion.this).inflate(R.layout.ca, null, false);
                        measureAndLayout(view, frameWidth, frameHeight);
                        frameBitmap = renderViewToBitmap(view);
                        framePath = savePngFrame(frameBitmap, 100);
                        PrefUtil.putString(ThrLion.this, "cutout_frame_path_2", framePath);
                    }
                    // The masked PNG and the unmasked JPEG are both written before the bitmaps are
                    // recycled. Either write can throw, and the task then returns false.
                    Bitmap cutout = cutOutMask(bitmap, frameBitmap);
                    savePngFile(cutout, 100);
                    saveJpegFile(bitmap, 100);
                    cutout.recycle();
                    frameBitmap.recycle();
                } else {
                    // Id 945 with facing other than front also produces a cutout, using a separate
                    // cached body frame.
                    if (storeResId == 945) {
                        framePath = PrefUtil.getString(ThrLion.this, "cutout_frame_path_body");
                        if (!TextUtils.isEmpty(framePath)) {
                            frameBitmap = Picasso.get().load("file:///" + framePath).resize(bitmap.getWidth(), bitmap.getHeight()).get();
                        } else {
                            View view = LayoutInflater.from(ThrLion.this).inflate(R.layout.ca, null, false);
                            // Unlike the front-facing frame, this render puts g3 into the layout's
                            // hg image before it is drawn. That is why it is cached under its own
                            // key and file.
                            ImageView imgForeground = view.findViewById(R.id.hg);
                            imgForeground.setImageResource(R.drawable.g3);
                            measureAndLayout(view, frameWidth, frameHeight);
                            frameBitmap = renderViewToBitmap(view);
                            framePath = savePngFrameBody(frameBitmap, 100);
                            PrefUtil.putString(ThrLion.this, "cutout_frame_path_body", framePath);
                        }
                        Bitmap cutout = cutOutMask(bitmap, frameBitmap);
                        savePngFile(cutout, 100);
                        saveJpegFile(bitmap, 100);
                        cutout.recycle();
                        frameBitmap.recycle();
                    } else {
                        // save taken picture to file
                        saveBitmapAsJpeg(tempFile, bitmap);
                    }
                }
                // Reached only after every write has succeeded.
                bitmap.recycle();
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                // With no id passed, a successful save leaves the user on the camera screen.
                if (ThrLion.this.storeResId != -1) {

                    // This condition is checked again at post time and mirrors the save branch:
                    // the plain JPEG goes to ThrEx. For example, id 922 with actionPath
                    // "enter_3dm" starts ThrEx with step "2".
                    if (!cameraHelper.isFrontFacing() && storeResId != 945) {
                        switch (actionPath) {
                            case "enter_3dm":
                                startActivity(ThrEx.createIntent(ThrLion.this, tempImagePath,
                                        ThrLion.this.storeResId, is4Challenge, "camera", "2"));
                                Analytics.logStep(getApplicationContext(), "2", "camera");
                                break;
                            case "enter_3dl":
                                startActivity(ThrEx.createIntent(ThrLion.this, tempImagePath,
                                        ThrLion.this.storeResId, is4Challenge, "camera", "5"));
                                Analytics.logStep(getApplicationContext(), "5", "camera");
                                break;
                        }

                    } else {
                        // Both files are set only when the cutout branch wrote them. If either is
                        // missing, the code falls back to the ThrEx route with tempImagePath.
                        if (pngFile != null && jpegFile != null) {
                            // save cutout
                            DbManager.getInstance(ThrLion.this).saveCutoutRes(
                                    CutoutRes.create(pngFile.getAbsolutePath(), jpegFile.getAbsolutePath()));
                            // notify list to refresh
                            sendBroadcast(new Intent("my.action.ACTION_REFRESH_CUT_LIST"));

                            switch (actionPath) {
                                case "enter_3dm":
                                    // The cutout route sends the PNG and JPEG paths to ThrEd with
                                    // step "1", or step "4" for "enter_3dl".
                                    startActivity(ThrEd.createIntent(
                                            ThrLion.this,
                                            ThrLion.this.storeResId,
                                            pngFile.getAbsolutePath(),
                                            jpegFile.getAbsolutePath(),
                                            is4Challenge, "camera", "1"));
                                    Analytics.logStep(getApplicationContext(), "1", "camera");
                                    break;
                                case "enter_3dl":
                                    startActivity(ThrEd.createIntent(
                                            ThrLion.this,
                                            ThrLion.this.storeResId,
                                            pngFile.getAbsolutePath(),
                                            jpegFile.getAbsolutePath(),
                                            is4Challenge, "camera", "4"));
                                    Analytics.logStep(getApplicationContext(), "4", "camera");
                                    break;
                            }
                        } else {
                            switch (actionPath) {
                                case "enter_3dm":
                                    startActivity(ThrEx.createIntent(ThrLion.this, tempImagePath,
                                            ThrLion.this.storeResId, is4Challenge, "camera", "2"));
                                    Analytics.logStep(getApplicationContext(), "2", "camera");
                                    break;
                                case "enter_3dl":
                                    startActivity(ThrEx.createIntent(ThrLion.this, tempImagePath,
                                            ThrLion.this.storeResId, is4Challenge, "camera", "5"));
                                    Analytics.logStep(getApplicationContext(), "5", "camera");
                                    break;
                            }
                        }
                    }
                }
            } else {
                // On failure the preview is reopened with the same size level and saved flash mode
                // that onResume applies, so the user can shoot again.
                Toast.makeText(ThrLion.this, "Picture saved failed, please reshoot", Toast.LENGTH_SHORT).show();
                // restart preview
                cameraHelper.openCamera();

                cameraHelper.openCamera();
                cameraHelper.setSizeLevel(2);
                cameraHelper.setFlashMode(getSavedFlashMode());
            }
        }

        /**
         * Returns "" only for a null bitmap. A failed write throws, so the task reports the failure.
         */
        private String saveBitmapAsJpeg(File out, Bitmap bitmap) {
            // A null bitmap gives "" without writing anything. doInBackground ignores the return
            // value.
            if (bitmap == null) {
                return "";
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(out);
                // A false result from compress is turned into an IOException and then a
                // RuntimeException, so a partly written file still makes the task report failure.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                    throw new IOException("can't encode " + out);
                }
                os.flush();
                os.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.getAbsolutePath();
        }

        /**
         * Always writes to the same frame.png, replacing the old one. Unlike savePngFile, write
         * errors are only printed and give a null path.
         */
        private String savePngFrame(Bitmap bitmap, int quality) {
            String path = null;
            if (bitmap != null) {
                File file = FileUtils.getFile(getApplicationContext(), "PhotoInHole/.resource/extract", "frame.png");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    // The result of compress is not checked here, so the path is returned whenever
                    // the stream opened and flushed.
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);
                    os.flush();
                    path = file.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return path;
        }

        /**
         * A separate frame_body.png keeps the id 945 body frame apart from the front-facing
         * frame.png, so each cache key points at its own file.
         */
        private String savePngFrameBody(Bitmap bitmap, int quality) {
            String path = null;
            if (bitmap != null) {
                File frame = FileUtils.getFile(getApplicationContext(), "PhotoInHole/.resource/extract", "frame_body.png");
                if (frame.exists()) {
                    frame.delete();
                }
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(frame);
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);
                    os.flush();
                    path = frame.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return path;
        }

        private String savePngFile(Bitmap bitmap, int quality) {
            String path = null;
            if (bitmap != null) {
                // Each cutout gets a new file, so earlier cutouts stay in the list.
                pngFile = FileUtils.createFileWithSuffix(getApplicationContext(), "PhotoInHole/.resource/extract", ".png");
                // Deletes any file already at the created path before writing, so the new PNG is
                // written from scratch.
                if (pngFile.exists()) {
                    pngFile.delete();
                }
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(pngFile);
                    // Any encode or stream failure is rethrown as a RuntimeException so the whole
                    // save counts as failed.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, os)) {
                        throw new IOException("can't encode " + pngFile);
                    }
                    os.flush();
                    path = pngFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return path;
        }

        private String saveJpegFile(Bitmap bitmap, int quality) {
            String path = null;
            if (bitmap != null) {
                // The file is kept in the jpegFile field; onPostExecute stores its path next to
                // the PNG in the cutout record.
                jpegFile = FileUtils.createDefaultFile(getApplicationContext(), "PhotoInHole/.resource/extract");
                if (jpegFile.exists()) {
                    jpegFile.delete();
                }
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(jpegFile);
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
                        throw new IOException("can't encode " + jpegFile);
                    }
                    os.flush();
                    path = jpegFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return path;
        }

        private void measureAndLayout(View view, int width, int height) {
            // Exact measure specs make the measured size equal the preview size. The final layout
            // applies those bounds so getWidth and getHeight return them in renderViewToBitmap.
            view.layout(0, 0, width, height);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        private Bitmap renderViewToBitmap(View view) {
            // The bitmap takes the view's laid-out size; a zero width or height makes createBitmap
            // throw, and the task then reports failure.
            int width = view.getWidth();
            int height = view.getHeight();
            // ARGB_8888 keeps the alpha channel the mask needs. Transparent parts of the layout
            // leave the photo untouched in cutOutMask.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, width, height);
            view.draw(canvas);
            return bitmap;
        }

        /**
         * @param person Cutout Picture
         * @param frame  mask whose opaque pixels are removed from the picture
         * @return Bitmap
         */
        public Bitmap cutOutMask(Bitmap person, Bitmap frame) {
            // A null or zero-sized picture gives null.
            if (person == null || person.getWidth() <= 0 || person.getHeight() <= 0) {
                return null;
            }
            // A transparent bitmap the size of the picture, so the result keeps the photo's
            // dimensions even if the frame's differ.
            Bitmap result = Bitmap.createBitmap(person.getWidth(), person.getHeight(), Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            Canvas canvas = new Canvas(result);
            // The picture is copied in first with an identity matrix and a plain paint, becoming
            // the destination for the mask pass.
            canvas.drawBitmap(person, matrix, paint);
            // DST_OUT keeps the destination scaled by one minus the source alpha. A frame pixel
            // with alpha 255 erases the photo pixel, alpha 0 leaves it as is, and alpha 128
            // roughly halves its alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The frame is drawn at the origin without scaling, so the mask lines up only where
            // the frame's pixels fall on the photo's.
            canvas.drawBitmap(frame, matrix, paint);
            return result;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted CameraEvent while the activity is
     * registered. Any non-null event closes the screen.
     */
    public void onEventMainThread(CameraEvent event) {
        if (event != null) {
            finish();
        }
    }

}
