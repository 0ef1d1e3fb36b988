/*
 * Runs a 3D editing screen. LoadTask reads the scene, photo, cut-out and cut-out list in the
 * background, and once the parent has a size, showEditor fits the view, sets the scene as
 * background, builds four ControlPoints from the head box and adds a FrameSticker through
 * putInFrame. FrameSticker clips its drawing on every draw to the window that windowPath traces
 * through the control points' current positions. pointListener keeps the points as pure draggable
 * corners and toggles the outline. ReplaceTask swaps the photo and cut-out in place, and save
 * hides the points, renders, and reuses Koala.SavePictureTask and its timed openResult.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import make.ui.traffic.YuTongDHV;

import team.uptech.motionviews.model.MotionContext;
import team.uptech.motionviews.widget.MotionView;
import team.uptech.motionviews.widget.listener.MotionListener;
import team.uptech.motionviews.widget.sticker.BitmapSticker;
import team.uptech.motionviews.widget.sticker.ControlPoint;
import team.uptech.motionviews.widget.sticker.Sticker;

import west.adapter.PhotoAdapter;
import west.analytics.Analytics;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.db.entity.CutoutRes;
import west.db.entity.SceneRes;
import west.event.FinishEvent;
import west.event.ReplaceEvent;
import west.model.CameraEvent;
import west.util.DisplayUtils;
import west.util.FileUtils;
import west.util.GuideStrings;
import west.view.GuideDialog;
import west.view.GuideItemProvider;

/**
 * 3D editor, the last step of the 3D flow: the photo a cut-out was made from shows through the
 * window of a 3D scene (the scene's head box: its centre, size and rotation), and the cut-out
 * itself is drawn over the scene, so it seems to step out of the window. The user moves, scales
 * and turns the photo, drags the window's four control points to fit the scene's frame, can put
 * another stored cut-out in, and saves the picture at the scene's size into the works folder; the
 * camera, painter and picker of the flow then close and the viewer shows it.
 */
public class ThrEd extends ElephantPicture {

    /** How many stored cut-outs the strip offers. */
    private static final int CUTOUT_LIMIT = 50;

    /**
     * Filled by ButterKnife.bind in onCreate.
     */
    View mInitLoading;
    MotionView motionView;
    RecyclerView mRecyclerView;
    RelativeLayout mSavingLayout;
    View mSaveSuccessLayout;
    CircleProgressBar mSaveProgressbar;
    YuTongDHV mYuTongDHV;
    ImageView mBtnApply;
    ImageView mBtnAdd;

    /**
     * -1 when the intent carries no id; LoadTask finishes the screen if no scene is found for it.
     */
    private long resId;
    private String cutoutPath;
    private String photoPath;
    private String actionPath;
    private SceneRes scene;
    private Bitmap sceneBitmap;
    /**
     * The size fitInto gave motionView; putInFrame reuses it on every replace.
     */
    private int[] viewSize;
    /**
     * Null until showEditor runs; save refuses to work until then.
     */
    private FrameSticker frameSticker;
    /**
     * Filled once by makeControlPoints in corner order 0 to 3 (top-left, top-right, bottom-right,
     * bottom-left before rotation); windowPath joins them in that order.
     */
    private final List<ControlPoint> controlPoints = new ArrayList<>();
    /** Whether a control point is being dragged: the window's outline shows meanwhile. */
    private boolean adjusting;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LoadTask loadTask;
    private ReplaceTask replaceTask;
    private Koala.SavePictureTask saveTask;
    private String savedPath;
    private GuideDialog guideDialog;

    /**
     * A single instance, so the delayed post can be removed in onDestroy.
     */
    private final Runnable openResult = new Runnable() {
        @Override
        public void run() {
            openResult();
        }
    };

    /** A control point only moves: a pinch on it is undone, and it stays on the view. */
    private final MotionListener pointListener = new MotionListener() {
        @Override
        public void onMoveStart(MotionView view, Sticker sticker) {
            // The invalidate makes the outline appear as soon as the drag begins.
            adjusting = true;
            view.invalidate();
        }

        @Override
        public void onMoveEnd(MotionView view, Sticker sticker) {
            adjusting = false;
            MotionContext model = sticker.getModel();
            // Scale and rotation are put back to undo any pinch. x and y are fractions of the
            // view, so clamping to [0, 1] keeps the point on it: a point dropped at x = 1.2 lands
            // at 1.0.
            model.setScale(1f);
            model.setRotationInDegrees(0f);
            model.setX(Math.max(0f, Math.min(1f, model.getX())));
            model.setY(Math.max(0f, Math.min(1f, model.getY())));
            view.invalidate();
        }
    };

    /**
     * @param resId      the stored 3D scene
     * @param cutoutPath the cut-out PNG
     * @param photoPath  the photo it was cut from, a JPEG of the same size
     */
    public static Intent createIntent(Context context, long resId, String cutoutPath, String photoPath,
                                      boolean is4Challenge, String fromAction, String actionPath) {
        Intent intent = new Intent(context, ThrEd.class);
        // Keys the onCreate of this screen reads back; is_4_challenge and from_action are not read
        // here.
        intent.putExtra("store_user_res_id", resId);
        intent.putExtra("image_path", cutoutPath);
        intent.putExtra("image_back_path", photoPath);
        intent.putExtra("is_4_challenge", is4Challenge);
        intent.putExtra("from_action", fromAction);
        intent.putExtra("action_path", actionPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thr_ed);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        resId = intent.getLongExtra("store_user_res_id", -1L);
        cutoutPath = intent.getStringExtra("image_path");
        photoPath = intent.getStringExtra("image_back_path");
        actionPath = intent.getStringExtra("action_path");

        // Stroke only, 1 dp wide, so the outline does not fill the window.
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(DisplayUtils.dpToPx(this, 1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip stays hidden until fm toggles it, and both buttons stay disabled until
        // showEditor has built the editor.
        mRecyclerView.setVisibility(View.GONE);
        mSavingLayout.setVisibility(View.GONE);
        mInitLoading.setVisibility(View.VISIBLE);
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
                mRecyclerView.setVisibility(mRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.fl:
                onBackPressed();
                break;
            case R.id.fj:
                // Kept so onDestroy can dismiss it.
                guideDialog = new GuideDialog()
                        .setGuides(GuideStrings.EDIT_3D_GUIDE)
                        .setShowTitle(false)
                        .setShowIndicator(true)
                        .setCancelableOutside(false)
                        .setItemProvider(new GuideItemProvider())
                        .show(getFragmentManager());
                break;
        }
    }

    private int sceneWidth() {
        // The stored size is preferred because loadBitmap may have shrunk the picture to MAX_SIDE,
        // while the head box is in stored units.
        return scene.getWidth() > 0 ? scene.getWidth() : sceneBitmap.getWidth();
    }

    private int sceneHeight() {
        return scene.getHeight() > 0 ? scene.getHeight() : sceneBitmap.getHeight();
    }

    private void showEditor(Bitmap photo, Bitmap cutout, List<CutoutRes> cutouts) {
        // Must run after layout: whenLaidOut in LoadTask guarantees the parent has a size here.
        viewSize = Koala.fitInto(motionView, sceneWidth(), sceneHeight());
        // The scene goes in as background here; the photo is held to the window by FrameSticker's
        // own clip.
        motionView.setBackgroundBitmap(sceneBitmap);
        // Points are made before putInFrame, which adds them to the view.
        makeControlPoints();
        putInFrame(photo, cutout);

        PhotoAdapter adapter = new PhotoAdapter(this, cutouts, 1);
        adapter.setListener(new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onItemClick(int position, CutoutRes item) {
                // One replace at a time: taps while one is running are dropped.
                if (replaceTask == null) {
                    replaceTask = new ReplaceTask();
                    // getPath is passed as the cut-out and getExtra as the photo, the order
                    // ReplaceTask expects.
                    replaceTask.execute(item.getPath(), item.getExtra());
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mInitLoading.setVisibility(View.GONE);
        mBtnApply.setEnabled(true);
        mBtnAdd.setEnabled(true);
    }

    /** The window's corners: the scene's head box turned by its rotation, or the whole scene. */
    private void makeControlPoints() {
        float width = sceneWidth();
        float height = sceneHeight();
        float[] corners;
        if (scene.getHeadWidth() > 0 && scene.getHeadHeight() > 0) {
            // Corners are found in scene units. For example, centre (500, 400) and size 200x100
            // give (400,350), (600,350), (600,450) and (400,450), which are then turned about the
            // centre.
            float cx = scene.getHeadCenterX();
            float cy = scene.getHeadCenterY();
            float halfWidth = scene.getHeadWidth() / 2f;
            float halfHeight = scene.getHeadHeight() / 2f;
            corners = new float[]{cx - halfWidth, cy - halfHeight, cx + halfWidth, cy - halfHeight,
                    cx + halfWidth, cy + halfHeight, cx - halfWidth, cy + halfHeight};
            Matrix rotation = new Matrix();
            rotation.setRotate(scene.getHeadRotateDegree(), cx, cy);
            rotation.mapPoints(corners);
        } else {
            // Without a head box the window is the whole scene.
            corners = new float[]{0, 0, width, 0, width, height, 0, height};
        }
        Bitmap handle = makeHandle();
        for (int i = 0; i < 4; i++) {
            ControlPoint point = new ControlPoint(new MotionContext(), handle, i,
                    handle.getWidth(), handle.getHeight());
            // Divided by the scene size to give fractions, which fit the view because it has the
            // scene's shape: 400 / 1000 gives 0.4.
            point.getModel().setX(corners[2 * i] / width);
            point.getModel().setY(corners[2 * i + 1] / height);
            point.setListener(pointListener);
            controlPoints.add(point);
        }
    }

    /** A white dot with a dark ring, the look of a control point. */
    private Bitmap makeHandle() {
        // Square of 20 dp, converted to pixels.
        int size = DisplayUtils.dpToPx(this, 20);
        Bitmap handle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(handle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The radius is one pixel short of half, so the antialiased edge stays inside the bitmap.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 8f);
        paint.setColor(Color.DKGRAY);
        // The ring's stroke is centred inset by its own width, so it lies inside the dot. At size
        // 60 the fill radius is 29 and the ring spans 18.75 to 26.25.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - size / 8f, paint);
        return handle;
    }

    /**
     * Puts the photo and its cut-out in the window, covering the scene's head box, with the control
     * points over them; the photo is selected.
     */
    private void putInFrame(Bitmap photo, Bitmap cutout) {
        // For example, a 500x375 cut-out with a 1000x750 photo is scaled up to 1000x750.
        if (cutout.getWidth() != photo.getWidth() || cutout.getHeight() != photo.getHeight()) {
            // the cut-out was cut from the photo: it is laid over it pixel for pixel
            cutout = Bitmap.createScaledBitmap(cutout, photo.getWidth(), photo.getHeight(), true);
        }
        // The sticker's box is viewSize, from which placeAtHead derives its base scale.
        frameSticker = new FrameSticker(photo, cutout, viewSize[0], viewSize[1]);
        Koala.placeAtHead(frameSticker, scene, sceneWidth(), sceneHeight(), viewSize[0], viewSize[1]);
        // The same four point objects are added again, so on a replace they keep wherever the user
        // dragged them.
        motionView.clearStickers();
        motionView.addSticker(frameSticker);
        for (ControlPoint point : controlPoints) {
            motionView.addSticker(point);
        }
        motionView.selectSticker(frameSticker);
    }

    /** The window through which the photo shows, on the view. */
    private Path windowPath() {
        // Rebuilt on every draw from the points' current fractions times the view size, as a
        // closed 0→1→2→3 polygon.
        Path path = new Path();
        for (int i = 0; i < controlPoints.size(); i++) {
            MotionContext model = controlPoints.get(i).getModel();
            float x = model.getX() * motionView.getWidth();
            float y = model.getY() * motionView.getHeight();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    private void save() {
        if (frameSticker == null || saveTask != null || motionView.getWidth() == 0
                || motionView.isLayoutRequested()) {
            return;
        }
        // The points are hidden for the render so they stay out of the saved picture, and shown
        // again right after.
        for (ControlPoint point : controlPoints) {
            point.setHidden(true);
        }
        Bitmap picture = motionView.renderBitmap(sceneWidth(), sceneHeight());
        for (ControlPoint point : controlPoints) {
            point.setHidden(false);
        }
        saveTask = new Koala.SavePictureTask(this, picture, mSavingLayout, mSaveSuccessLayout, mSaveProgressbar,
                new Koala.SavePictureTask.Callback() {
                    @Override
                    public void onSaved(String path) {
                        saveTask = null;
                        if (path != null) {
                            savedPath = path;
                            mSavingLayout.postDelayed(openResult, Koala.SUCCESS_DELAY);
                        }
                    }
                });
        saveTask.execute();
        // These events are logged when the save starts, not when it succeeds.
        Analytics.logEvent(this, "DoneStep4");
        Analytics.logStep(getApplicationContext(), actionPath, "save");
        Analytics.logResourceEvent(this, resId, "save");
    }

    private void openResult() {
        if (isFinishing()) {
            return;
        }
        startActivity(TigerDisplay.newListIntent(this, PhotoResBean.fromPath(savedPath), null, false));
        // Posted before this screen finishes, together with the broadcast Koala also sends.
        EventBus.getDefault().post(new FinishEvent());
        EventBus.getDefault().post(new CameraEvent());
        sendBroadcast(new Intent(Koala.ACTION_FBAR));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The pending open, the dialog and the load tasks are stopped so none of them acts after
        // destroy.
        mSavingLayout.removeCallbacks(openResult);
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (replaceTask != null) {
            replaceTask.cancel(true);
            replaceTask = null;
        }
        super.onDestroy();
    }

    /** The photo, drawn only inside the window; its cut-out is drawn over everything, unclipped. */
    private class FrameSticker extends BitmapSticker {

        FrameSticker(Bitmap photo, Bitmap cutout, int width, int height) {
            super(new MotionContext(), photo, cutout, width, height);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            Path window = windowPath();
            // save and restore keep the clip to this sticker's drawing, so whatever draws after it
            // is not clipped.
            canvas.save();
            canvas.clipPath(window);
            super.draw(canvas, paint);
            canvas.restore();
            // The outline is drawn only while a control point is being dragged.
            if (adjusting) {
                canvas.drawPath(window, outlinePaint);
            }
        }
    }

    /** Loads the scene, the photo, the cut-out and the stored cut-outs that have both files. */
    private class LoadTask extends OmAsyncTask<Void, Void, Boolean> {
        private Bitmap photo;
        private Bitmap cutout;
        private final List<CutoutRes> cutouts = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            DbManager db = DbManager.getInstance(getApplicationContext());
            // Shared fields are written on the background thread; the main thread reads them only
            // after onPostExecute.
            scene = db.getSceneRes(resId);
            if (scene == null) {
                return false;
            }
            sceneBitmap = Koala.loadBitmap(new File(scene.getLocalPath(), "scene.webp").getPath(), false);
            photo = Koala.loadBitmap(photoPath, false);
            cutout = Koala.loadBitmap(cutoutPath, false);
            for (CutoutRes res : db.getCutoutRes(CUTOUT_LIMIT)) {
                // Both files must exist: path is the cut-out and extra is the photo.
                if (FileUtils.exists(res.getPath()) && FileUtils.exists(res.getExtra())) {
                    cutouts.add(res);
                }
            }
            // Any missing picture makes the result false, which closes the screen.
            return sceneBitmap != null && photo != null && cutout != null;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            loadTask = null;
            if (!loaded) {
                finish();
                return;
            }
            // showEditor needs the parent's size for fitInto, so it waits for layout.
            Koala.whenLaidOut((View) motionView.getParent(), new Runnable() {
                @Override
                public void run() {
                    showEditor(photo, cutout, cutouts);
                }
            });
        }
    }

    /**
     * Puts another stored cut-out in the window; the painter of the one it replaces closes.
     * Params: the cut-out PNG, the photo it was cut from.
     */
    private class ReplaceTask extends OmAsyncTask<String, Void, Boolean> {
        private Bitmap photo;
        private Bitmap cutout;

        @Override
        protected Boolean doInBackground(String... paths) {
            // paths[0] is the cut-out and paths[1] is the photo.
            cutout = Koala.loadBitmap(paths[0], false);
            photo = Koala.loadBitmap(paths[1], false);
            return photo != null && cutout != null;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // Cleared on both outcomes, so the next tap can start a new replace.
            replaceTask = null;
            if (loaded) {
                putInFrame(photo, cutout);
                // After a successful replace the strip is closed and ReplaceEvent is posted.
                mRecyclerView.setVisibility(View.GONE);
                EventBus.getDefault().post(new ReplaceEvent());
            }
        }
    }
}
