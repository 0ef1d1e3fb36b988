/*
 * Runs a camera screen that previews through GPUImage on a GLSurfaceView, shows the newest gallery
 * image as a thumbnail, and saves a captured frame before handing it to HeronEx. onCreate reads
 * the intent extras, builds the GPUImage and CameraLoader, starts GalleryTask and registers with
 * EventBus. onResume opens the camera with the stored flash mode and onPause releases it, so the
 * camera is held only while the screen is in the foreground. Clicks reach onViewClick; taking a
 * picture runs SaveTask off the main thread, and its result either starts the editor or reopens
 * the camera. A FinishCameraEvent posted on EventBus closes the screen.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import jp.co.cyberagent.android.gpuimage.camera.CameraLoader;
import jp.co.cyberagent.android.gpuimage.gpu.GPUImage;

import west.analytics.Analytics;
import west.event.FinishCameraEvent;
import west.util.FileUtils;
import west.util.GuideStrings;
import west.util.ImageUtils;
import west.util.PrefUtil;
import west.view.GuideDialog;
import west.view.GuideItemProvider;

public class HeronLion extends ElephantPicture {

  @BindView(R.id.ff)
  ImageView mGalleryPreview;

  @BindView(R.id.et)
  ImageView mFlashIcon;

  @BindView(R.id.fd)
  GLSurfaceView mGLSurfaceView;

  private int flashMode;
  /**
   * Step label passed on to analytics; it is null when the intent carries no action_path.
   */
  private String actionPath;
  private CameraLoader camera;
  private GalleryTask galleryTask;
  private GPUImage gpuImage;
  /**
   * Written by SaveTask on its worker thread and read in onPostExecute to build the editor intent.
   */
  private String savedPicturePath;
  private GuideDialog guideDialog;

  /**
   * Shorthand for the four-argument form with fromGuide set to false, so the first-run guide can
   * still appear.
   */
  public static Intent start(Context packageContext, boolean is4Challenge, String actionPath) {
    return HeronLion.start(packageContext, is4Challenge, actionPath, false);
  }

  public static Intent start(
          Context packageContext, boolean is4Challenge, String actionPath, boolean fromGuide) {
    Intent intent = new Intent(packageContext, HeronLion.class);
    intent.putExtra("is_4_challenge", is4Challenge);
    intent.putExtra("action_path", actionPath);
    intent.putExtra("fromGuide", fromGuide);
    return intent;
  }

  private boolean is4Challenge;
  private boolean fromGuide;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ab);
    ButterKnife.bind(this);

    // readIntent must run before setupGallery, which reads fromGuide to decide whether to show the
    // guide.
    readIntent(getIntent());
    setupPlaceholder();
    setupCamera();
    setupGallery();

    EventBus.getDefault().register(this);

    Analytics.logEvent(getApplicationContext(), "enterCamera");
    Analytics.logEvent(this,"bgcamerapage","null");

    // Only the enter_bgm path records steps 9 and 10 as started; any other path, including null or
    // empty, logs nothing here.
    if(!TextUtils.isEmpty(actionPath)) {
      switch (actionPath) {
        case "enter_bgm":
          Analytics.logStep(getApplicationContext(), "9","start");
          Analytics.logStep(getApplicationContext(), "10", "start");
          break;
      }
    }


  }

  private void setupPlaceholder() {

  }

  private void readIntent(Intent intent) {
    if(intent != null) {
      is4Challenge = intent.getBooleanExtra("is_4_challenge", false);
      actionPath = intent.getStringExtra("action_path");
      fromGuide = intent.getBooleanExtra("fromGuide",false);
    }
  }

  private void setupCamera() {
    gpuImage = new GPUImage(this);
    gpuImage.setGLSurfaceView(mGLSurfaceView);
    
    camera = new CameraLoader(this, gpuImage);
    // The icon reflects the stored flash setting, while the camera's flash mode itself is applied
    // later in onResume.
    mFlashIcon.setImageResource(flashIconRes());
    camera.setCameraFacing(0);
    mFlashIcon.setVisibility(View.VISIBLE);
  }

  private void setupGallery() {
    mGalleryPreview.setVisibility(View.VISIBLE);
    galleryTask = new GalleryTask();
    galleryTask.execute();

    // The guide shows once, on first entry. The preference flag is set right after showing, so
    // later launches skip it, and launches with fromGuide set never show it.
    if(!fromGuide && !PrefUtil.getBoolean(this, "show_lev_guide", false)) {
      showGuide();
      PrefUtil.putBoolean(this, "show_lev_guide", true);
    }
  }

  @OnClick({R.id.et, R.id.ff, R.id.fg, R.id.fh, R.id.es, R.id.fj})
  void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.es:
        onBackPressed();
        break;
      case R.id.ff: // gallery
        // Opens the picker with step "10" and the current challenge flag.
        startActivity(TigerPick.newChallengeIntent(this, is4Challenge, "10"));
        Analytics.logEvent(getApplicationContext(),"bgcamerapage","gallery");
        break;
      case R.id.et: // flash
        // Result 0 selects icon hu, 1 selects hv and 2 selects ht, the same mapping flashIconRes
        // uses. Any other value keeps the previous flashMode, which is saved again.
        switch (camera.nextFlashMode()) {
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
        PrefUtil.putInt(this, "flash_setting", flashMode);

        Analytics.logEvent(this,"bgcamerapage","flash");
        break;
      case R.id.fg: // take
        // The image that gets saved comes from gpuImage.capture() inside SaveTask; the surface's
        // measured size is handed to the task constructor.
        camera.takePicture(new CameraLoader.PictureCallback() {
          @Override
          public void onPictureTaken(byte[] data) {
            new SaveTask(mGLSurfaceView.getMeasuredWidth(), mGLSurfaceView.getMeasuredHeight())
                    .execute(data);
          }
        });

        Analytics.logEvent(this,"DoneStep1");
        Analytics.logEvent(this,"bgcamerapage","photograph");
        break;
      case R.id.fh: // switch
        // A result of 1 hides the flash icon. A result of 0 shows it again and reloads its image
        // from the stored setting, so an earlier flash choice survives the switch. Any other
        // result leaves the icon unchanged.
        switch (camera.switchCamera()) {
          case 0:
            mFlashIcon.setVisibility(View.VISIBLE);
            mFlashIcon.setImageResource(flashIconRes());
            break;
          case 1:
            mFlashIcon.setVisibility(View.GONE);
            break;
        }
        Analytics.logEvent(this,"bgcamerapage","switch");
        break;

      case R.id.fj: //help
        showGuide();
        break;
    }
  }

  private void showGuide() {
    guideDialog = new GuideDialog()
            .setGuides(GuideStrings.LEV_GUIDE)
            .setCancelableOutside(false)
            .setShowClose(true)
            .setAutoPlay(false)
            .setItemProvider(new GuideItemProvider())
            .setOnCloseListener(new GuideDialog.OnCloseListener() {
              @Override public void onClose() {
                guideDialog.dismiss();
                guideDialog = null;
              }
            }).show(getFragmentManager());

    Analytics.logEvent(getApplicationContext(), "ShowGuide");
    Analytics.logEvent(this,"bgcamerapage","ShowGuide");
  }

  /**
   * Maps the stored mode to an icon: 0 gives hu, 1 gives hv, and anything else gives ht. For
   * example, a stored 5 becomes mode 2 in readFlashMode and yields ht.
   */
  public int flashIconRes() {
    int res = R.drawable.ht;

    switch (readFlashMode()) {
      case 0:
        res = R.drawable.hu;
        break;
      case 1:
        res = R.drawable.hv;
        break;
    }

    return res;
  }

  // Stored flash setting; anything other than 0 or 1 falls back to 2.
  private int readFlashMode() {
    int mode = 2;
    switch (PrefUtil.getInt(this, "flash_setting", 2)) {
      case 0:
        mode = 0;
        break;
      case 1:
        mode = 1;
        break;
      default:
        break;
    }
    return mode;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The camera is reopened on every resume because onPause releases it; size level 2 and the
    // stored flash mode are reapplied each time.
    camera.openCamera();
    camera.setSizeLevel(2);
    camera.setFlashMode(readFlashMode());
  }

  @Override
  protected void onPause() {
    camera.releaseCamera();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses a guide that is still open when the activity goes away.
    if(guideDialog != null){
      guideDialog.dismiss();
      guideDialog = null;
    }
    // Cancels the thumbnail query if it is still pending, so its onPostExecute does not run after
    // destruction.
    if(galleryTask != null && !galleryTask.isCancelled()) {
      galleryTask.cancel(true);
      galleryTask = null;
    }

    // Pairs with the register call in onCreate.
    EventBus.getDefault().unregister(this);
  }

  /**
   * Looks up the newest image in external storage and shows it on the gallery button, falling back
   * to drawable cj.
   */
  private class GalleryTask extends OmAsyncTask<Void, Void, Void> {
    private String picturePath;

    @Override protected Void doInBackground(Void... params) {
      // Queries the files table for images only, newest DATE_ADDED first, and reads only the first
      // row's DATA path. An empty result or a null cursor leaves picturePath null.
      Uri externalContentUri = MediaStore.Files.getContentUri("external");
      String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
              + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
      String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
      Cursor cursor = getContentResolver()
              .query(externalContentUri, null, selection, null, sortOrder);

      if (cursor != null && cursor.moveToFirst()) {
        picturePath = cursor.getString(cursor.getColumnIndexOrThrow
                (MediaStore.Files.FileColumns.DATA));
      }
      if (cursor != null) {
        cursor.close();
      }

      return null;
    }

    @Override protected void onPostExecute(Void result) {
      // Picasso shows cj while loading and also when the file fails to load.
      if (picturePath != null && !picturePath.isEmpty()) {
        Picasso.get()
                .load("file://" + picturePath)
                .placeholder(R.drawable.cj)
                .error(R.drawable.cj)
                .into(mGalleryPreview);
      } else {
        mGalleryPreview.setImageDrawable(getResources().getDrawable(R.drawable.cj));
      }
    }
  }

  private class SaveTask extends OmAsyncTask<byte[], Void, Boolean> {
    private int width;
    private int height;

    public SaveTask(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override protected Boolean doInBackground(byte[]... params) {
      try {
        // Every capture overwrites the same temp file, and any existing copy is deleted first.
        savedPicturePath = FileUtils.getDirPath(".temp") + "/tempLevOri.jpg";
        File file = new File(savedPicturePath);
        if (file.exists()) {
          file.delete();
        }
        ImageUtils.saveBitmap(file,gpuImage.capture());

        return true;
      } catch (RuntimeException ignore) {
      } catch (Exception ignore) {
      }
      return false;
    }

    /**
     * On success the saved path goes to HeronEx with source "camera" and step "9". On failure the
     * user is asked to reshoot and the camera is set up as in onResume.
     */
    @Override protected void onPostExecute(Boolean result) {
      if (result) {
        startActivity(HeronEx.createIntent(HeronLion.this, savedPicturePath, is4Challenge, "camera", "9"));
        Analytics.logStep(getApplicationContext(), "9", "camera");
      } else {
        Toast.makeText(HeronLion.this, "Picture saved failed, please reshoot", Toast.LENGTH_SHORT)
                .show();
        camera.openCamera();
        camera.openCamera();
        camera.setSizeLevel(2);
        camera.setFlashMode(readFlashMode());
      }
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key finishes the activity directly rather than going through onBackPressed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Called by EventBus on the main thread when FinishCameraEvent is posted.
   */
  public void onEventMainThread(FinishCameraEvent event) {
    if(event != null) {
      finish();
    }

  }
}
