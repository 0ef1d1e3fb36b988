/*
 * Editor screen where a cut-out image lies as a movable sticker over a background picture.
 * LoadTask loads the background, the cut-out and the stored cut-out list off the main thread.
 * showEditor then waits for layout, fits the view to the background and enables the buttons.
 * AddCutoutTask adds further stickers one at a time. save renders the view at the background's
 * pixel size, runs Koala.SavePictureTask, and after a short delay opens the viewer and posts
 * events so the earlier screens of the flow finish.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.photoinhole.editor.frame.camera.R;
import com.yz.common.util.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import make.ui.traffic.YuTongDHV;

import team.uptech.motionviews.model.MotionContext;
import team.uptech.motionviews.widget.MotionView;
import team.uptech.motionviews.widget.sticker.BitmapSticker;

import west.adapter.PhotoAdapter;
import west.analytics.Analytics;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.CutoutRes;
import west.event.FinishCameraEvent;
import west.event.FinishEvent;
import west.event.FinishPickEvent;
import west.util.FileUtils;
import west.util.GuideStrings;
import west.view.GuideDialog;
import west.view.GuideItemProvider;

/**
 * Background editor, the last step of the background flow: the cut-out lies as a sticker over the
 * chosen background (an online cover image or a local photo). The user moves, scales and turns it,
 * adds more cut-outs from the stored ones, and saves the picture at the background's size into the
 * works folder; the camera, painter and picker of the flow then close and the viewer shows it.
 */
public class HeronEd extends ElephantPicture {

    /** How many stored cut-outs the add strip offers. */
    private static final int CUTOUT_LIMIT = 50;

    MotionView motionView;
    RecyclerView mRecyclerView;
    RelativeLayout mSavingLayout;
    View mSaveSuccessLayout;
    CircleProgressBar mSaveProgressbar;
    YuTongDHV mYuTongDHV;
    ImageView mBtnApply;
    ImageView mBtnAdd;

    /**
     * A URL or a file path, depending on isOnline; passed to Koala.loadBitmap together with that
     * flag.
     */
    private String backgroundPath;
    private String cutoutPath;
    private boolean isOnline;
    private String actionPath;
    /**
     * -1 when the intent carried no resource id; save only logs a resource event when it is set
     * and the background is online.
     */
    private long resId;
    private Bitmap backgroundBitmap;
    /**
     * Width and height from Koala.fitInto, set once in showEditor; a null value means the editor
     * is not ready and save does nothing.
     */
    private int[] viewSize;
    private LoadTask loadTask;
    /**
     * Non-null while a cut-out is loading; further list taps are ignored until it finishes.
     */
    private AddCutoutTask addTask;
    /**
     * Non-null while a save runs, so repeated taps on apply do not start a second save.
     */
    private Koala.SavePictureTask saveTask;
    private String savedPath;
    private GuideDialog guideDialog;

    /**
     * Kept as a field so onDestroy can remove the same Runnable from the handler if the delayed
     * open has not run yet.
     */
    private final Runnable openResult = new Runnable() {
        @Override
        public void run() {
            openResult();
        }
    };

    /**
     * @param background an image URL when isOnline, otherwise a picture file
     * @param cutoutPath the cut-out PNG
     * @param resId      the online background's resource id; null for a local photo
     */
    public static Intent createIntent(Context context, String background, String cutoutPath, boolean isOnline,
                                      boolean is4Challenge, String fromAction, String actionPath, Long resId) {
        Intent intent = new Intent(context, HeronEd.class);
        intent.putExtra("background_path", background);
        intent.putExtra("image_path", cutoutPath);
        intent.putExtra("is_online", isOnline);
        intent.putExtra("is_4_challenge", is4Challenge);
        intent.putExtra("from_action", fromAction);
        intent.putExtra("action_path", actionPath);
        // The boxed Long allows no id; the extra is left out and onCreate reads it back as -1.
        if (resId != null) {
            intent.putExtra("resource_id", resId.longValue());
        }
        return intent;
    }

    /** For a local photo as the background. */
    public static Intent createIntent(Context context, String background, String cutoutPath,
                                      boolean is4Challenge, String fromAction, String actionPath, Long resId) {
        return createIntent(context, background, cutoutPath, false, is4Challenge, fromAction, actionPath, resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heron_ed);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        backgroundPath = intent.getStringExtra("background_path");
        cutoutPath = intent.getStringExtra("image_path");
        isOnline = intent.getBooleanExtra("is_online", false);
        actionPath = intent.getStringExtra("action_path");
        resId = intent.getLongExtra("resource_id", -1L);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setVisibility(View.GONE);
        mSavingLayout.setVisibility(View.GONE);
        // Apply and add stay disabled until showEditor runs, because both need the background and
        // viewSize.
        mBtnApply.setEnabled(false);
        mBtnAdd.setEnabled(false);
        loadTask = new LoadTask();
        loadTask.execute();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fn:
                save();
                break;
            case R.id.fm:
                // The add strip toggles between shown and hidden.
                mRecyclerView.setVisibility(mRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.fl:
                onBackPressed();
                break;
            case R.id.fj:
                guideDialog = new GuideDialog()
                        .setGuides(GuideStrings.LEV_GUIDE)
                        .setShowTitle(false)
                        .setShowIndicator(true)
                        .setCancelableOutside(false)
                        .setItemProvider(new GuideItemProvider())
                        .show(getFragmentManager());
                break;
        }
    }

    private void showEditor(Bitmap cutout, List<CutoutRes> cutouts) {
        // Runs after the parent is laid out, so motionView has a real size to fit the background's
        // aspect into.
        viewSize = Koala.fitInto(motionView, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        motionView.setBackgroundBitmap(backgroundBitmap);
        addCutout(cutout);

        PhotoAdapter adapter = new PhotoAdapter(this, cutouts, 1);
        adapter.setListener(new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onItemClick(int position, CutoutRes item) {
                // One load at a time: a tap while another cut-out is loading is dropped, not
                // queued.
                if (addTask == null) {
                    addTask = new AddCutoutTask();
                    addTask.execute(item.getPath());
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mBtnApply.setEnabled(true);
        mBtnAdd.setEnabled(true);
    }

    /** Adds the cut-out fitted into the view, centred and selected. */
    private void addCutout(Bitmap cutout) {
        // The sticker is sized from viewSize, so it needs showEditor to have set viewSize first.
        motionView.addSticker(new BitmapSticker(new MotionContext(), cutout, viewSize[0], viewSize[1]));
    }

    private void save() {
        // Skips the save while the editor is not shown yet, while a save is running, or while the
        // view has no size or has a layout pending, because the render below reads the view's
        // current geometry.
        if (viewSize == null || saveTask != null || motionView.getWidth() == 0
                || motionView.isLayoutRequested()) {
            return;
        }
        // The picture is rendered at the background's own pixel size, not the view's on-screen
        // size, so the saved image keeps the background's resolution.
        Bitmap picture = motionView.renderBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        saveTask = new Koala.SavePictureTask(this, picture, mSavingLayout, mSaveSuccessLayout, mSaveProgressbar,
                new Koala.SavePictureTask.Callback() {
                    @Override
                    public void onSaved(String path) {
                        // Cleared on every result so a failed save (null path) can be retried.
                        saveTask = null;
                        if (path != null) {
                            savedPath = path;
                            // The viewer opens only after Koala.SUCCESS_DELAY, leaving the success
                            // layout on screen until then.
                            mSavingLayout.postDelayed(openResult, Koala.SUCCESS_DELAY);
                        }
                    }
                });
        saveTask.execute();
        Analytics.logEvent(this, "DoneStep4");
        Analytics.logStep(getApplicationContext(), actionPath, "save");
        if (isOnline && resId != -1L) {
            Analytics.logResourceEvent(this, resId, "save");
        }
    }

    private void openResult() {
        // The delayed call can fire after the user left the screen; nothing is opened then.
        if (isFinishing()) {
            return;
        }
        startActivity(TigerDisplay.newListIntent(this, PhotoResBean.fromPath(savedPath), null, false));
        // These events and the broadcast close the other screens of the flow (camera, picker and
        // the rest) before this one finishes, so back from the viewer does not return into the
        // flow.
        EventBus.getDefault().post(new FinishEvent());
        EventBus.getDefault().post(new FinishPickEvent());
        EventBus.getDefault().post(new FinishCameraEvent());
        sendBroadcast(new Intent(Koala.ACTION_FBAR));
        finish();
    }

    @Override
    protected void onDestroy() {
        mSavingLayout.removeCallbacks(openResult);
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        if (loadTask != null) {
            // cancel(true) also interrupts a running load; the fields are cleared so no later
            // callback can act on them.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
        super.onDestroy();
    }

    /** Loads the background, the cut-out and the stored cut-outs whose PNG is still there. */
    private class LoadTask extends OmAsyncTask<Void, Void, Bitmap> {
        private Bitmap background;
        private final List<CutoutRes> cutouts = new ArrayList<>();

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The background goes into a field, while the cut-out is the task's result;
            // onPostExecute needs both.
            background = Koala.loadBitmap(backgroundPath, isOnline);
            for (CutoutRes res : DbManager.getInstance(getApplicationContext()).getCutoutRes(CUTOUT_LIMIT)) {
                // Rows whose file has been removed are left out, so the strip only offers cut-outs
                // that can still load.
                if (FileUtils.exists(res.getPath())) {
                    cutouts.add(res);
                }
            }
            return Koala.loadBitmap(cutoutPath, false);
        }

        @Override
        protected void onPostExecute(final Bitmap cutout) {
            loadTask = null;
            // If either image fails to load the editor cannot work, so the screen closes.
            if (background == null || cutout == null) {
                finish();
                return;
            }
            backgroundBitmap = background;
            // The parent, not motionView itself, is waited on, because fitInto sizes motionView
            // from the space its parent gives.
            Koala.whenLaidOut((View) motionView.getParent(), new Runnable() {
                @Override
                public void run() {
                    showEditor(cutout, cutouts);
                }
            });
        }
    }

    private class AddCutoutTask extends OmAsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... paths) {
            return Koala.loadBitmap(paths[0], false);
        }

        @Override
        protected void onPostExecute(Bitmap cutout) {
            // Cleared before the null check, so a failed load still allows the next tap.
            addTask = null;
            if (cutout != null) {
                addCutout(cutout);
                // The strip is hidden after a successful add, returning the user to the canvas.
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }
}
