/*
 * Drives an editing screen through chained background steps: LoadPhotoTask reads the photo and the
 * stored scenes, showScenes fills the strip, LoadSceneTask reads a scene picture, and placeLayers
 * builds the photo sticker and positions it with placeAtHead. placeLayers runs only once the
 * editing area has a size. photoBitmap, sceneBitmap and currentScene are the shared state: the
 * last two are always set together, and the size helpers fall back to the photo while no scene is
 * loaded. save renders at the scene's own size and hands the bitmap to SavePictureTask, whose
 * callback schedules openResult. ThrEd reuses the static helpers and SavePictureTask.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yz.common.util.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import make.ui.traffic.YuTongDHV;

import team.uptech.motionviews.model.MotionContext;
import team.uptech.motionviews.widget.MotionView;
import team.uptech.motionviews.widget.sticker.BitmapSticker;
import team.uptech.motionviews.widget.sticker.Sticker;

import west.adapter.ThumbnailAdapter;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.SceneRes;
import west.model.CloseEvent;
import west.model.ExitEvent;
import west.model.PhotoListChangedEvent;
import west.util.FileUtils;
import west.util.ImageUtils;

/**
 * Scene editor: the photo lies under the chosen scene's picture, where the scene's head goes, and
 * the user moves, scales and turns it there. The strip below offers the other stored scenes. Apply
 * writes the scene over the photo, at the scene's own size, into the works folder and opens it in
 * the viewer; the camera and the picker that led here close.
 */
public class Koala extends ElephantPicture {

    /** Longest side a picture is decoded at. */
    static final int MAX_SIDE = 1600;
    /** How long the saved view shows before the viewer opens. */
    static final long SUCCESS_DELAY = 1000L;
    /**
     * Broadcast by openResult here and in ThrEd just before the screen finishes.
     */
    static final String ACTION_FBAR = "my.action.ACTION_FBAR";
    /** The works folder, relative to external storage: the works tab (Giraffe) lists what is in it. */
    static final String WORKS_DIR = Environment.DIRECTORY_PICTURES + "/SnapLab";

    /**
     * Filled by ButterKnife.bind in onCreate, so they can be used only after it.
     */
    Toolbar mTopToolBar;
    View loadingView;
    ImageView mEffectLoading;
    MotionView motionView;
    View mSceneListContainer;
    RecyclerView mSceneRecyclerView;
    View mSavingLayout;
    View mSaveSuccessLayout;
    CircleProgressBar mSaveProgressbar;
    YuTongDHV mYuTongDHV;

    private String photoPath;
    /**
     * -1 means no particular scene was asked for.
     */
    private long sceneId;
    /**
     * Set once by LoadPhotoTask before showScenes runs; placeLayers and the size helpers rely on
     * it being non-null.
     */
    private Bitmap photoBitmap;
    /**
     * Null until a scene loads; while null, placeLayers and the size helpers use the photo alone.
     */
    private Bitmap sceneBitmap;
    private SceneRes currentScene;
    private BitmapSticker photoSticker;
    private ThumbnailAdapter sceneAdapter;
    private LoadPhotoTask loadPhotoTask;
    /**
     * Non-null only while a scene load runs; LoadSceneTask clears it when done.
     */
    private LoadSceneTask loadSceneTask;
    /**
     * Non-null while a save runs; save refuses to start a second one.
     */
    private SavePictureTask saveTask;
    /**
     * Set only after a successful save; openResult reads it, and the saving cover accepts a tap
     * only once it is set.
     */
    private String savedPath;

    /**
     * A single instance, so the delayed post can be removed again by onViewClicked and onDestroy.
     */
    private final Runnable openResult = new Runnable() {
        @Override
        public void run() {
            openResult();
        }
    };

    /**
     * @param sceneResId the stored scene to start with; -1 starts with the first stored scene
     */
    public static Intent createIntent(Context context, String photoPath, long sceneResId) {
        // The extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(context, Koala.class);
        intent.putExtra("store_user_img_path", photoPath);
        intent.putExtra("store_user_res_id", sceneResId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_koala);
        ButterKnife.bind(this);
        setSupportActionBar(mTopToolBar);
        mTopToolBar.setNavigationIcon(R.drawable.gl);
        // the bar holds its own title
        configureActionBar(true, null).setDisplayShowTitleEnabled(false);

        photoPath = getIntent().getStringExtra("store_user_img_path");
        // The -1 default matches createIntent's "first stored scene" case.
        sceneId = getIntent().getLongExtra("store_user_res_id", -1L);

        mSceneRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSavingLayout.setVisibility(View.GONE);
        // The spinner stays until placeLayers or a failed scene load hides it.
        showLoading(true);
        loadPhotoTask = new LoadPhotoTask();
        loadPhotoTask.execute();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fn:
                save();
                break;
            case R.id.h8:
                mSceneListContainer.setVisibility(
                        mSceneListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.kd:
                // Taps on the saving cover are swallowed; once saved, a tap opens the result at once.
                if (savedPath != null) {
                    // Drops the pending delayed run so it cannot fire after this direct call.
                    mSavingLayout.removeCallbacks(openResult);
                    openResult();
                }
                break;
        }
    }

    private void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Pivot at the view's own centre (0.5, 0.5); one full turn every 800 ms, at constant
            // speed and endlessly, until showLoading(false) clears it.
            RotateAnimation spin = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(800L);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            mEffectLoading.startAnimation(spin);
        } else {
            mEffectLoading.clearAnimation();
        }
    }

    private void showScenes(List<SceneRes> scenes) {
        // A fresh adapter each call; its selection listener routes every pick through applyScene.
        sceneAdapter = new ThumbnailAdapter(this, scenes);
        sceneAdapter.setListener(new ThumbnailAdapter.OnThumbnailSelectedListener() {
            @Override
            public void onThumbnailSelected(SceneRes item, int position) {
                applyScene(item);
            }
        });
        mSceneRecyclerView.setAdapter(sceneAdapter);
        // With no stored scenes, sceneBitmap stays null: placeLayers sizes the view to the photo,
        // and placeAtHead gets a null scene, so it only resets the sticker.
        if (scenes.isEmpty()) {
            // nothing to put the photo in: it is shown, and saved, alone
            mSceneListContainer.setVisibility(View.GONE);
            whenLaidOut((View) motionView.getParent(), placeLayers);
            return;
        }
        // selectById may find no match; the selected id then stays -1 and the next check falls
        // back to position 0.
        if (sceneId != -1L) {
            sceneAdapter.selectById(sceneId);
        }
        if (sceneAdapter.getSelectedId() == -1L) {
            sceneAdapter.setSelectedPosition(0);
        }
    }

    private void applyScene(SceneRes scene) {
        // A still running scene load is cancelled, so a second quick pick starts a fresh load and
        // loadSceneTask tracks only the newest one.
        if (loadSceneTask != null) {
            loadSceneTask.cancel(true);
        }
        showLoading(true);
        loadSceneTask = new LoadSceneTask(scene);
        loadSceneTask.execute();
    }

    /**
     * Wrapped as a Runnable so whenLaidOut can defer it until the parent has a size.
     */
    private final Runnable placeLayers = new Runnable() {
        @Override
        public void run() {
            placeLayers();
        }
    };

    /** Sizes the view to the scene (or the photo, without one) and lays the photo at its head. */
    private void placeLayers() {
        // fitInto resizes motionView inside its parent. For example, a 1080x1500 parent and a
        // 1000x2000 scene give scale min(1.08, 0.75) = 0.75, so 750x1500.
        int[] size = sceneBitmap != null
                ? fitInto(motionView, sceneWidth(), sceneHeight())
                : fitInto(motionView, photoBitmap.getWidth(), photoBitmap.getHeight());
        // Old stickers go first, so a previous scene's photo sticker does not remain; the
        // foreground becomes null when there is no scene.
        motionView.clearStickers();
        motionView.setForegroundBitmap(sceneBitmap);
        // The sticker is made for the fitted box, the same box placeAtHead uses to work out its
        // base scale.
        photoSticker = new BitmapSticker(new MotionContext(), photoBitmap, size[0], size[1]);
        placeAtHead(photoSticker, currentScene, sceneWidth(), sceneHeight(), size[0], size[1]);
        motionView.addSticker(photoSticker);
        showLoading(false);
    }

    /** Width of the scene's own picture, the space its head box is given in. */
    private int sceneWidth() {
        // Without a scene the photo's own size is the space, matching the photo-only layout.
        if (sceneBitmap == null) {
            return photoBitmap.getWidth();
        }
        // The stored width wins over the bitmap's because loadBitmap may have shrunk the picture
        // to MAX_SIDE, while the head box is in stored units. For example, a scene stored 3200
        // wide decodes at 1600, and a head centre at x = 1600 still gives 1600 / 3200 = 0.5.
        return currentScene.getWidth() > 0 ? currentScene.getWidth() : sceneBitmap.getWidth();
    }

    private int sceneHeight() {
        if (sceneBitmap == null) {
            return photoBitmap.getHeight();
        }
        return currentScene.getHeight() > 0 ? currentScene.getHeight() : sceneBitmap.getHeight();
    }

    private void save() {
        // not while a scene is still being put in, nor twice
        if (photoSticker == null || saveTask != null || loadingView.getVisibility() == View.VISIBLE
                || motionView.getWidth() == 0 || motionView.isLayoutRequested()) {
            return;
        }
        // The output size comes from sceneWidth and sceneHeight, not from the on-screen size.
        Bitmap picture = motionView.renderBitmap(sceneWidth(), sceneHeight());
        saveTask = new SavePictureTask(this, picture, mSavingLayout, mSaveSuccessLayout, mSaveProgressbar,
                new SavePictureTask.Callback() {
                    @Override
                    public void onSaved(String path) {
                        // Cleared on both outcomes, so a failed save can be tried again.
                        saveTask = null;
                        if (path != null) {
                            savedPath = path;
                            // The delay lets the saved view show for SUCCESS_DELAY before the
                            // viewer opens; a tap on the cover can skip it.
                            mSavingLayout.postDelayed(openResult, SUCCESS_DELAY);
                        }
                    }
                });
        saveTask.execute();
    }

    private void openResult() {
        // Guards against the delayed run and a tap both arriving, or a run arriving after finish
        // has begun.
        if (isFinishing()) {
            return;
        }
        startActivity(TigerDisplay.newListIntent(this, PhotoResBean.fromPath(savedPath), null, false));
        EventBus.getDefault().post(new CloseEvent());
        EventBus.getDefault().post(new ExitEvent());
        sendBroadcast(new Intent(ACTION_FBAR));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending open so the viewer cannot be started after this screen is destroyed.
        mSavingLayout.removeCallbacks(openResult);
        if (loadPhotoTask != null) {
            loadPhotoTask.cancel(true);
            loadPhotoTask = null;
        }
        if (loadSceneTask != null) {
            loadSceneTask.cancel(true);
            loadSceneTask = null;
        }
        super.onDestroy();
    }

    /**
     * Loads a picture file, or an image URL when isUrl, fitted into MAX_SIDE x MAX_SIDE and never
     * enlarged (Picasso turns a file upright by its EXIF). Must run off the main thread.
     *
     * @return the bitmap, or null when it can't be read
     */
    static Bitmap loadBitmap(String pathOrUrl, boolean isUrl) {
        // A null or empty path gives null, the same as an unreadable file.
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        // Only the source differs; both kinds get the same sizing below.
        RequestCreator request = isUrl ? Picasso.get().load(pathOrUrl) : Picasso.get().load(new File(pathOrUrl));
        try {
            // centerInside with onlyScaleDown keeps the aspect ratio and only shrinks: 4000x3000
            // becomes 1600x1200, and 800x600 stays. The NO_CACHE and NO_STORE policies skip
            // Picasso's memory cache both ways, so every call decodes afresh.
            return request.resize(MAX_SIDE, MAX_SIDE).centerInside().onlyScaleDown()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
        } catch (IOException e) {
            // Missing or undecodable input ends up here, as null.
            return null;
        }
    }

    /**
     * Gives the view the largest size of the content's shape that fits in its parent, centred,
     * so pictures drawn fit-centre in it fill it exactly.
     *
     * @return that size, {width, height}
     */
    static int[] fitInto(View view, int contentWidth, int contentHeight) {
        View parent = (View) view.getParent();
        // The space left inside the parent's padding. An unlaid-out parent gives 0 here, which
        // makes scale 0, which is why callers wait with whenLaidOut.
        int availableWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int availableHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        float scale = Math.min(availableWidth / (float) contentWidth, availableHeight / (float) contentHeight);
        // Math.max(1, ...) keeps the size non-zero even when scale comes out 0.
        int width = Math.max(1, Math.round(contentWidth * scale));
        int height = Math.max(1, Math.round(contentHeight * scale));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        // Only FrameLayout and RelativeLayout parents get centring; any other parent gets the size
        // alone.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        view.setLayoutParams(params);
        return new int[]{width, height};
    }

    /** Runs the action once the view has a size: now, or after its first layout. */
    static void whenLaidOut(final View view, final Runnable action) {
        // An already laid-out view runs the action at once, on the caller's thread.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass; the listener waits for a non-zero
                // size, then removes itself, so the action runs exactly once.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    action.run();
                }
            }
        });
    }

    /**
     * Places the sticker on a view showing the scene at viewWidth x viewHeight: centred on the
     * scene's head, scaled so its picture just covers the head box, turned by the head's rotation.
     * Without a head box it fills the view, centred.
     *
     * @param sceneWidth  width of the space the scene's head box is given in (the scene's picture)
     */
    static void placeAtHead(Sticker sticker, SceneRes scene, float sceneWidth, float sceneHeight,
                            int viewWidth, int viewHeight) {
        MotionContext model = sticker.getModel();
        // reset returns the model to its defaults; with no head box nothing more is set, so the
        // sticker keeps those defaults.
        model.reset();
        if (scene == null || scene.getHeadWidth() <= 0 || scene.getHeadHeight() <= 0) {
            return;
        }
        // the scale a sticker made for a viewWidth x viewHeight box starts with (its base scale)
        float fit = Math.min(viewWidth / (float) sticker.getWidth(), viewHeight / (float) sticker.getHeight());
        // Converts the head box from scene units to view pixels. For example, an 800x1000 view of
        // a 1600x2000 scene maps a 400x300 head to 200x150.
        float headWidth = scene.getHeadWidth() * viewWidth / sceneWidth;
        float headHeight = scene.getHeadHeight() * viewHeight / sceneHeight;
        // x and y are fractions of the view, so the head centre is divided by the scene size, not
        // multiplied by the view size.
        model.setX(scene.getHeadCenterX() / sceneWidth);
        model.setY(scene.getHeadCenterY() / sceneHeight);
        // Taking the larger ratio makes the sticker cover the head both ways. With the numbers
        // above, max(200/800, 150/800) = 0.25 turns the 800x800 base into 200x200, which covers
        // 200x150.
        model.setScale(Math.max(headWidth / (sticker.getWidth() * fit), headHeight / (sticker.getHeight() * fit)));
        model.setRotationInDegrees(scene.getHeadRotateDegree());
    }

    /** Loads the photo and the stored scenes, then shows the strip, which picks the first scene. */
    private class LoadPhotoTask extends OmAsyncTask<Void, Void, Bitmap> {
        /**
         * Filled on the background thread and read in onPostExecute.
         */
        private List<SceneRes> scenes;

        @Override
        protected Bitmap doInBackground(Void... params) {
            scenes = DbManager.getInstance(getApplicationContext()).getAvailableScenes();
            return loadBitmap(photoPath, false);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // An unreadable photo closes the screen, since placeLayers cannot run without
            // photoBitmap.
            if (bitmap == null) {
                finish();
                return;
            }
            photoBitmap = bitmap;
            // A null scene list is treated as empty, so it takes the photo-only branch of
            // showScenes.
            showScenes(scenes != null ? scenes : new ArrayList<SceneRes>());
        }
    }

    private class LoadSceneTask extends OmAsyncTask<Void, Void, Bitmap> {
        private final SceneRes scene;

        LoadSceneTask(SceneRes scene) {
            this.scene = scene;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Every scene folder is expected to hold its picture as scene.webp.
            return loadBitmap(new File(scene.getLocalPath(), "scene.webp").getPath(), false);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Cleared first, so applyScene sees no running load to cancel.
            loadSceneTask = null;
            // On failure only the spinner is hidden; the previous scene, if any, stays in place.
            if (bitmap == null) {
                showLoading(false);
                return;
            }
            sceneBitmap = bitmap;
            currentScene = scene;
            // fitInto inside placeLayers needs the parent's size, hence the wait.
            whenLaidOut((View) motionView.getParent(), placeLayers);
        }
    }

    /**
     * Writes a composed picture into the works folder as a JPEG and tells the gallery, showing the
     * saving cover with its progress meanwhile, and the saved view over it when done (the cover is
     * hidden again when writing fails).
     */
    static class SavePictureTask extends OmAsyncTask<Void, Integer, String> {

        /**
         * Called from onPostExecute, after the covers have been updated.
         */
        interface Callback {
            /** @param path the saved picture, or null when it could not be written */
            void onSaved(String path);
        }

        private final Context context;
        private final Bitmap picture;
        private final View savingLayout;
        private final View successLayout;
        private final CircleProgressBar progressBar;
        private final Callback callback;

        SavePictureTask(Context context, Bitmap picture, View savingLayout, View successLayout,
                        CircleProgressBar progressBar, Callback callback) {
            // Only the application context is kept, for the file and scan calls.
            this.context = context.getApplicationContext();
            this.picture = picture;
            this.savingLayout = savingLayout;
            this.successLayout = successLayout;
            this.progressBar = progressBar;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            savingLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // the picture is drawn already
            progressBar.setProgress(30);
        }

        @Override
        protected String doInBackground(Void... params) {
            // A new file is made in WORKS_DIR by createDefaultFile.
            File file = FileUtils.createDefaultFile(context, WORKS_DIR);
            try {
                ImageUtils.saveBitmap(file, picture);
            } catch (IOException e) {
                // The partly written file is removed, so a failed save leaves nothing in the works
                // folder.
                file.delete();
                return null;
            }
            // Progress runs 30 before the write, 80 after it and 100 on success.
            publishProgress(80);
            ImageUtils.scanFile(context, file);
            return file.getAbsolutePath();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            // On failure the cover is hidden, and the callback still runs with null so the caller
            // can clear its task.
            if (path == null) {
                savingLayout.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                // Posted only when a picture was really written.
                EventBus.getDefault().post(new PhotoListChangedEvent());
            }
            callback.onSaved(path);
        }
    }
}
