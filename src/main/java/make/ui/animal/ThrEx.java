/*
 * An Android screen that loads a photo, lets the user paint a mask over it, previews the masked
 * cut-out, and saves it. onCreate reads the intent extras and starts LoadImageTask, which decodes
 * the photo scaled to the screen into sourceBitmap and shows it behind the PaletteView.
 * PaletteView callbacks move the brush ring, show the magnifier popup, slide the toolbars and
 * enable undo, while the seek bar sets pen and eraser widths. The apply click runs SaveImagesTask,
 * which builds the cut-out on the main thread, writes a PNG and a JPEG in the background, and then
 * calls saveAndOpenEditor to store a database record and start the next screen. A ReplaceEvent
 * from EventBus closes the screen, and onDestroy unregisters from EventBus and cancels both tasks.
 */
package make.ui.animal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yz.common.util.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import make.ui.traffic.GifView;

import west.analytics.Analytics;
import west.db.entity.CutoutRes;
import west.db.DbManager;
import west.event.ReplaceEvent;
import west.util.DisplayUtils;
import west.util.FileUtils;
import west.util.GuideStrings;
import west.util.ImageUtils;
import west.util.PrefUtil;
import west.view.BrushImageView;
import west.view.GuideDialog;
import west.view.GuideItemProvider;
import west.view.PaletteView;

public class ThrEx extends ElephantPicture {

    /**
     * ButterKnife.bind in onCreate injects the views below, so they are null before that call.
     * Each id must name a view in the layout set just before binding.
     */
    @BindView(R.id.fn)
    ImageView mBtnApply;
    @BindView(R.id.g3)
    ProgressBar mProgressLayout;
    @BindView(R.id.fq)
    ImageView mBackImg;
    @BindView(R.id.ft)
    BrushImageView mBrushImg;
    @BindView(R.id.fz)
    SeekBar sbWidth;
    @BindView(R.id.fs)
    ImageView mPreView;
    @BindView(R.id.fr)
    PaletteView mPaletteView;
    @BindView(R.id.fw)
    LinearLayout mBottomLayout;
    @BindView(R.id.g2)
    RelativeLayout mBtnPreView;
    @BindView(R.id.fv)
    RelativeLayout mTopLayout;
    @BindView(R.id.fu)
    GifView mEditDemo;
    @BindView(R.id.g1)
    RelativeLayout mEraserView;
    @BindView(R.id.g0)
    RelativeLayout mPenView;
    @BindView(R.id.fy)
    RelativeLayout mUndoView;
    @BindView(R.id.fx)
    LinearLayout mBottomUndoLayout;
    @BindView(R.id.l1)
    View mGuideLayout;
    @BindView(R.id.l2)
    GifView mGuideDemo;

    /**
     * These keys are written by createIntent and read back by readIntentExtras, so both sides must
     * use the same strings.
     */
    protected static final String KEY_STORE_USER_IMG_PATH = "store_user_img_path";
    protected static final String KEY_STORE_USER_RES_ID = "store_user_res_id";
    protected static final String KEY_FROM_4_CHALLENGE = "is_4_challenge";
    protected static final String KEY_FROM_ACTION = "from_action";
    protected static final String KEY_ACTION_PATH = "action_path";

    /**
     * This path comes from the intent. When it is null no load task starts, sourceBitmap stays
     * null and createCutout returns null.
     */
    private String imagePath;

    /**
     * LoadImageTask writes this on its background thread. createCutout reads it on the main
     * thread, and SaveImagesTask saves it as the JPEG.
     */
    private Bitmap sourceBitmap;
    /**
     * This holds the latest cut-out. It is rebuilt on every preview and again just before saving,
     * so the saved PNG matches the current strokes.
     */
    private Bitmap previewBitmap;

    /**
     * The sizes are in pixels and kept apart, so switching between pen and eraser restores each
     * width. The seek bar maps progress p to size p + 10, so the default 40 matches progress 30.
     */
    private float penSize = 40, eraserSize = 40;
    /**
     * This picks which size the seek bar and brush ring use. It starts true, matching the pen view
     * that initViews marks selected.
     */
    private boolean drawingPen = true;

    /**
     * This is copied to the brush view's brushType on every moveBrush call and is not changed
     * here, so it stays 0.
     */
    private int brushStyle = 0;

    private View rootView;
    private Bitmap screenCache;
    /**
     * These are read once from the display metrics. moveBrush uses them for the starting brush
     * position and showMagnifier uses them for popup placement.
     */
    private int screenWidth, screenHeight;

    private Bitmap magnifierCrop;
    private PopupWindow magnifierPopup;
    private ImageView magnifierImage;
    /**
     * This is the crop size taken from the screen capture, set in initViews from 114 x 124 dp.
     */
    private int magnifierWidth, magnifierHeight;

    private GuideDialog guideDialog;

    /**
     * The save helpers set these, and doInBackground clears each one to null when its write fails.
     * saveAndOpenEditor goes on only when both are non-null.
     */
    private File pngFile, jpgFile;
    private SaveImagesTask saveTask;
    /**
     * Both tasks are kept so that a new run can cancel an earlier one and onDestroy can cancel
     * whichever is still running.
     */
    private LoadImageTask loadTask;
    private boolean from4Challenge;
    private String fromAction, actionPath;


    /**
     * The value -1 means no resource id. It makes saveAndOpenEditor start ThrPk instead of ThrEd,
     * and showGuide use the default guide pages.
     */
    private long resId = -1;

    /**
     * Passes -1 as the resource id, so the resulting screen takes the ThrPk path after saving.
     */
    public static Intent createIntent(Context context, String path, boolean from4Challenge, String fromAction, String actionPath) {
        return createIntent(context, path, -1, from4Challenge, fromAction, actionPath);
    }

    /**
     * Packs every argument as an extra under the keys above. readIntentExtras reads them back with
     * -1 and false as defaults.
     */
    public static Intent createIntent(Context context, String path, long resId, boolean from4Challenge, String fromAction, String actionPath) {
        Intent intent = new Intent(context, ThrEx.class);
        intent.putExtra(KEY_STORE_USER_IMG_PATH, path);
        intent.putExtra(KEY_STORE_USER_RES_ID, resId);
        intent.putExtra(KEY_FROM_4_CHALLENGE, from4Challenge);
        intent.putExtra(KEY_FROM_ACTION, fromAction);
        intent.putExtra(KEY_ACTION_PATH, actionPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before the content view. Binding happens before
        // readIntentExtras because the load task's onPostExecute uses mBackImg. initScreenSize
        // runs before initViews because moveBrush reads screenWidth and screenHeight.
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.aq);
        ButterKnife.bind(this);

        // This registration is paired with the unregister call in onDestroy, so onEventMainThread
        // receives ReplaceEvent only while the screen exists.
        EventBus.getDefault().register(this);

        readIntentExtras(getIntent());
        initScreenSize();
        initViews();
        setupListeners();
    }


    /**
     * A missing resource id becomes -1 and a missing challenge flag becomes false. The photo load
     * starts only when a path was passed.
     */
    private void readIntentExtras(Intent intent) {
        this.resId = intent.getLongExtra(KEY_STORE_USER_RES_ID, -1);
        this.from4Challenge = intent.getBooleanExtra(KEY_FROM_4_CHALLENGE,false);

        this.imagePath = intent.getStringExtra(KEY_STORE_USER_IMG_PATH);
        this.fromAction = intent.getStringExtra(KEY_FROM_ACTION);
        this.actionPath = intent.getStringExtra(KEY_ACTION_PATH);

        if (imagePath != null) {
            if(loadTask != null && !loadTask.isCancelled()){
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new LoadImageTask();
            loadTask.execute();
        }
    }


    private void initScreenSize() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The magnifier popup is inflated once here and reused on every touch move. Only its bitmap
     * and position change afterwards.
     */
    private void initViews() {
        rootView = getWindow().getDecorView();

        magnifierWidth = DisplayUtils.dpToPx(this, 114);
        magnifierHeight = DisplayUtils.dpToPx(this, 124);
        View magnifierView = LayoutInflater.from(this).inflate(R.layout.c8, null);
        // The popup is created focusable and sized by its content.
        magnifierPopup = new PopupWindow(magnifierView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        magnifierImage = magnifierView.findViewById(R.id.kc);
        magnifierPopup.setContentView(magnifierView);

        mPenView.setSelected(true);
        mUndoView.setEnabled(false);
        // The brush ring starts at the screen centre. Integer division happens before the float
        // cast, so a 1080 x 1920 screen gives (540, 960).
        moveBrush((float) (screenWidth / 2), (float) (screenHeight / 2));

        // The full-screen guide shows until the R.id.l3 click stores the flag as true. After that,
        // the demo GIF plays in mEditDemo instead and is hidden 5800 ms later.
        if(PrefUtil.getBoolean(this,"show_extract_guide",false) == false) {
            mGuideLayout.setVisibility(View.VISIBLE);
            mGuideDemo.setGifResource(R.drawable.hf);
        } else {
            mGuideLayout.setVisibility(View.GONE);
            mEditDemo.setGifResource(R.drawable.hf);
            mEditDemo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditDemo.setVisibility(View.GONE);
                }
            },5800);
        }
    }

    /**
     * PaletteView reports positions relative to itself. Adding its window location turns them into
     * window coordinates for the brush ring and magnifier, so a palette at window (0, 150) touched
     * at (200, 300) gives (200, 450).
     */
    private void setupListeners() {
        mPaletteView.setAddListener(new PaletteView.OnPaletteListener() {
            @Override
            public void onBrushMoved(float brushX, float brushY) {
                int[] location = new int[2];
                mPaletteView.getLocationInWindow(location);
                // The float positions are truncated to int before the offset is added, so the
                // brush ring moves in whole pixels.
                moveBrush((float) ((int) brushX + location[0]), (float) (location[1] + (int) brushY));
            }

            @Override
            public void onMagnifierMoved(float magnifierX, float magnifierY) {
                int[] location = new int[2];
                mPaletteView.getLocationInWindow(location);
                showMagnifier(((int) magnifierX) + location[0], location[1] + ((int) magnifierY));
            }

            @Override
            public void onMagnifierHide() {
                magnifierPopup.dismiss();
            }

            @Override
            public void onTouchStateChanged(boolean isTouching) {
                if (isTouching) {
                    // While a finger is down, the top bar slides 50 dp up, the bottom bar 110 dp
                    // down and the apply button 100 dp right. Releasing animates all three back to
                    // a translation of 0.
                    animateTranslation(mTopLayout, 0, -DisplayUtils.dpToPx(ThrEx.this, 50), 200);
                    animateTranslation(mBottomLayout, 0, DisplayUtils.dpToPx(ThrEx.this, 110), 200);
                    animateTranslation(mBtnApply, DisplayUtils.dpToPx(ThrEx.this, 100), 0, 200);

                } else {
                    animateTranslation(mTopLayout, 0, 0, 200);
                    animateTranslation(mBottomLayout, 0, 0, 200);
                    animateTranslation(mBtnApply, 0, 0, 200);
                }
            }

            @Override
            public void onUndoEnableChanged(boolean addEnable) {
                if (addEnable) {
                    mUndoView.setEnabled(true);
                } else {
                    mUndoView.setEnabled(false);
                }
            }

            @Override
            public void onBrushShow() {
                // Posting queues the visibility change on the brush view's UI thread instead of
                // applying it inside the palette callback.
                mBrushImg.post(new Runnable() {
                    @Override
                    public void run() {
                        mBrushImg.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        sbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p gives a size of p + 10 and a ring radius of half that, so progress 30
                // gives size 40 and radius 20. The value goes to the pen or the eraser depending
                // on drawingPen.
                if (drawingPen) {
                    penSize = progress + 10;
                    mPaletteView.setPenRawSize(penSize);
                    mBrushImg.radius = penSize / 2;
                } else {
                    eraserSize = progress + 10;
                    mPaletteView.setEraserSize(eraserSize);
                    mBrushImg.radius = eraserSize / 2;
                }
                mBrushImg.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * One handler serves every listed id. An id without a case, such as R.id.fw, falls through the
     * switch with no effect.
     */
    @OnClick({R.id.fy, R.id.g0, R.id.g1, R.id.g2, R.id.fw, R.id.fn, R.id.fl, R.id.fj, R.id.l3})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.fj:
                showGuide();
                break;
            case R.id.fl:
                finish();
                break;
            case R.id.fn:
                if (mPaletteView != null) {
                    List<PaletteView.DrawingInfo> drawingList = mPaletteView.getDrawingList();
                    // The toast blocks saving only when the palette returns an empty list. A null
                    // list lets the save go ahead.
                    if (drawingList != null && drawingList.size() == 0) {
                        Toast.makeText(this, getString(R.string.fr), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // A still-running save is cancelled before a new one starts, so repeated taps do
                // not leave two tasks writing pngFile and jpgFile.
                if(saveTask != null && !saveTask.isCancelled()){
                    saveTask.cancel(true);
                    saveTask = null;
                }
                saveTask = new SaveImagesTask();
                saveTask.execute();
                Analytics.logEvent(this,"DoneStep2");
                Analytics.logStep(getApplicationContext(),actionPath,"extract");
                Analytics.logEvent(getApplicationContext(), "3dextractpage", "extract");
                break;
            case R.id.fy:
                mPaletteView.undo();
                break;
            case R.id.g0:
                // drawingPen is set before setProgress, so when the progress changes,
                // onProgressChanged updates the pen size rather than the eraser size. Subtracting
                // 10 reverses the + 10 in onProgressChanged.
                drawingPen = true;
                sbWidth.setProgress((int) (mPaletteView.getDrawSize() - 10));
                setBrushColor(Color.parseColor("#C8A80D0D"));
                mBottomUndoLayout.setVisibility(View.VISIBLE);
                mBrushImg.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.GONE);
                v.setSelected(true);
                mEraserView.setSelected(false);
                mBtnPreView.setSelected(false);
                mPaletteView.setMode(PaletteView.Mode.DRAW);
                break;
            case R.id.g1:
                // Same order as the pen case: the flag is cleared first so that the seek bar
                // callback writes the eraser size.
                drawingPen = false;
                sbWidth.setProgress((int) (mPaletteView.getEraserSize() - 10));
                setBrushColor(Color.parseColor("#C83EB7D6"));
                mBottomUndoLayout.setVisibility(View.VISIBLE);
                mBrushImg.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.GONE);
                v.setSelected(true);
                mPenView.setSelected(false);
                mBtnPreView.setSelected(false);
                mPaletteView.setMode(PaletteView.Mode.ERASER);
                break;
            // The preview hides the undo bar and brush ring and shows the cut-out image through
            // showPreview.
            case R.id.g2:
                v.setSelected(true);
                mPenView.setSelected(false);
                mEraserView.setSelected(false);
                showPreview();
                break;
            // Storing the flag makes initViews skip the full-screen guide on later visits.
            case R.id.l3:
                mGuideDemo.stop();
                mGuideLayout.setVisibility(View.GONE);
                PrefUtil.putBoolean(this,"show_extract_guide",true);
                break;
        }
    }

    /**
     * Resource ids 922 and 905 get their own guide pages. Every other id, including -1, uses the
     * default set.
     */
    private void showGuide() {
        String[] guide = GuideStrings.EXTRACT_GUIDE;
        if (resId == 922L) {
            guide = GuideStrings.EXTRACT_GUIDE_922;
        } else if(resId == 905L){
            guide = GuideStrings.EXTRACT_GUIDE_905;
        }
        guideDialog = new GuideDialog()
                .setGuides(guide)
                .setCancelableOutside(false)
                .setShowIndicator(true)
                .setAutoPlay(false)
                .setItemProvider(new GuideItemProvider())
                .show(getFragmentManager());
        Analytics.logEvent(getApplicationContext(),"ShowGuide");
        Analytics.logEvent(getApplicationContext(), "3dextractpage", "ShowGuide");
    }

    /**
     * x and y are window coordinates. The ring radius is half the size of the current mode, so a
     * pen size of 40 draws a radius of 20.
     */
    public void moveBrush(float x, float y) {
        mBrushImg.brushType = brushStyle;
        mBrushImg.centerX = x;
        mBrushImg.centerY = y;
        if (drawingPen) {
            mBrushImg.radius = penSize / 2;
        } else {
            mBrushImg.radius = eraserSize / 2;
        }
        mBrushImg.invalidate();
    }

    public void setBrushColor(int selectColor) {
        mBrushImg.brushColor = selectColor;
        mBrushImg.invalidate();
    }

    // Crops the screen around the touch point and shows it in a popup magnifier
    private void showMagnifier(int magnifierX, int magnifierY) {
        // The decor view's drawing cache gives a bitmap of the whole window to crop from. The
        // cache is switched off again only on the path where a crop is shown.
        rootView.setDrawingCacheEnabled(true);
        screenCache = rootView.getDrawingCache();
        if (screenCache != null) {
            int left, top;
            // The crop is clamped so it stays inside the screen capture. With magnifierWidth 300
            // and a capture 1080 wide: x 1000 gives left 780, x 900 gives left 750, and x 100 gives
            // left 0, because the left edge would be negative.
            if (magnifierX + magnifierWidth > screenCache.getWidth()) {
                if (magnifierX + magnifierWidth / 2 > screenCache.getWidth()) {
                    left = screenCache.getWidth() - magnifierWidth;
                } else {
                    left = magnifierX - magnifierWidth / 2;
                }
            } else {
                if (magnifierX - magnifierWidth / 2 <= 0) {
                    left = 0;
                } else {
                    left = magnifierX - magnifierWidth / 2;
                }
            }
            if (magnifierY + magnifierHeight > screenCache.getHeight()) {
                if (magnifierY + magnifierHeight / 2 > screenCache.getHeight()) {
                    top = screenCache.getHeight() - magnifierHeight;
                } else {
                    top = magnifierY - magnifierHeight / 2;
                }
            } else {
                if (magnifierY - magnifierHeight / 2 <= 0) {
                    top = 0;
                } else {
                    top = magnifierY - magnifierHeight / 2;
                }
            }
            // Bitmap.createBitmap rejects a region that runs past the source, so this check skips
            // the frame instead of cropping outside the capture.
            if (top + magnifierHeight <= screenCache.getHeight() && left + magnifierWidth <= screenCache.getWidth()) {
                magnifierCrop = Bitmap.createBitmap(screenCache, left, top, magnifierWidth, magnifierHeight);
                magnifierImage.setImageBitmap(magnifierCrop);
                int x = DisplayUtils.dpToPx(this, 22);
                int y = DisplayUtils.dpToPx(this, 22);
                // The popup normally sits at (22 dp, 22 dp) and is 114 x 124 dp, so it covers up
                // to (136 dp, 146 dp). A touch inside that corner moves the popup to x =
                // screenWidth - 136 dp so it does not cover the point being magnified.
                if (magnifierX <= DisplayUtils.dpToPx(this, 136) && magnifierY <= DisplayUtils.dpToPx(this, 146)) {
                    x = screenWidth - DisplayUtils.dpToPx(this, 136);
                }
                magnifierPopup.showAtLocation(mPaletteView, Gravity.NO_GRAVITY, x, y);
                // showAtLocation does nothing while the popup is already showing, so update is
                // what moves it on later touch moves.
                magnifierPopup.update(x, y, magnifierPopup.getWidth(), magnifierPopup.getHeight(), false);
                rootView.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * The x and y values are absolute translations, not offsets, so passing 0, 0 returns a view to
     * its laid-out position. Both axes run together over the duration in milliseconds and slow
     * down toward the end.
     */
    public void animateTranslation(View view, int x, int y, int duration) {
        ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(view, "translationX", x);
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(view, "translationY", y);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorTranslateX).with(animatorTranslateY);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showPreview() {
        mBottomUndoLayout.setVisibility(View.GONE);
        mBrushImg.setVisibility(View.GONE);
        mPreView.setVisibility(View.VISIBLE);
        mPreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateTranslation(mBottomLayout, 0, DisplayUtils.dpToPx(ThrEx.this, 110), 200);
                        animateTranslation(mBtnApply, DisplayUtils.dpToPx(ThrEx.this, 100), 0, 200);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animateTranslation(mBottomLayout, 0, 0, 200);
                        animateTranslation(mBtnApply, 0, 0, 200);
                        break;
                }
                return true;
            }
        });

        previewBitmap = createCutout();
        mPreView.setImageBitmap(previewBitmap);
    }

    // Masks the source image with the painted area of the palette
    public Bitmap createCutout() {
        Bitmap cutout = null;
        if (sourceBitmap != null && sourceBitmap.getWidth() > 0 && sourceBitmap.getHeight() > 0) {
            Bitmap masker = mPaletteView.getMaskBitmap();
            cutout = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            Canvas canvas = new Canvas(cutout);
            canvas.drawBitmap(sourceBitmap, matrix, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(masker, new Matrix(), paint);
        }
        return cutout;
    }

    /**
     * onPreExecute builds the cut-out on the main thread because it reads the palette's mask. The
     * background step writes both files, and onPostExecute hides the progress bar and hands off to
     * saveAndOpenEditor.
     */
    private class SaveImagesTask extends OmAsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // This runs before doInBackground, so the PNG written there holds the strokes as they
            // were at the moment of the tap.
            previewBitmap = createCutout();
            mProgressLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // PNG keeps the transparent cut-out and JPEG holds the untouched source. A null
                // bitmap or a failed write leaves its file field null, so the editor does not open.
                if (saveBitmapAsPng(previewBitmap, 100) == null) pngFile = null;
                if (saveBitmapAsJpeg(sourceBitmap, 100) == null) jpgFile = null;
            } catch (Exception e) {
                e.printStackTrace();
                pngFile = null;
                jpgFile = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
            mProgressLayout.setVisibility(View.GONE);
            saveAndOpenEditor();
        }

        /**
         * This creates a new .png file under the extract folder and deletes any existing file with
         * that name first. It returns the absolute path, or null when the bitmap is null or the
         * write throws. The quality argument has no effect for PNG, which is lossless.
         */
        private String saveBitmapAsPng(Bitmap bitmap, int quality) {
            String pngPath = null;
            if (bitmap != null) {
                pngFile = FileUtils.createFileWithSuffix(getApplicationContext(), "PhotoInHole/.resource/extract", ".png");
                if (pngFile.exists()) {
                    pngFile.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(pngFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
                    // Flushing before close in the finally block makes sure the compressed bytes
                    // reach the file before the path is reported.
                    fos.flush();
                    pngPath = pngFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return pngPath;
        }

        /**
         * This follows the same steps as saveBitmapAsPng, but in the default file format from
         * FileUtils and with JPEG compression at the given quality, 100 here.
         */
        private String saveBitmapAsJpeg(Bitmap frame, int quality) {
            String jpgPath = null;
            if (frame != null) {
                jpgFile = FileUtils.createDefaultFile(getApplicationContext(),"PhotoInHole/.resource/extract");
                if (jpgFile.exists()) {
                    jpgFile.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(jpgFile);
                    frame.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                    jpgPath = jpgFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return jpgPath;
        }
    }

    /**
     * Decodes the photo at a size that fits the screen and shows it as the background. These
     * screen fields shadow the activity's fields and are filled in onPreExecute on the main
     * thread.
     */
    private class LoadImageTask extends OmAsyncTask<Void, Void, Boolean> {

        private int screenWidth, screenHeight;
        private int rotation;

        @Override
        protected void onPreExecute() {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The EXIF rotation is read so computeScaledSize can swap width and height for photos
            // stored sideways.
            rotation = ImageUtils.getExifRotation(imagePath);
            int[] targetSize = computeScaledSize(imagePath, screenWidth, screenHeight, rotation);
            boolean loaded = false;
            try {
                // Picasso's blocking get may only run off the main thread, which is why the load
                // happens in doInBackground. The cache policies neither read from nor store into
                // Picasso's memory cache.
                sourceBitmap = Picasso.get()
                        .load("file:///" + imagePath)
                        .resize(targetSize[0], targetSize[1])
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .get();
                if (sourceBitmap != null) {
                    loaded = true;
                } else {
                    loaded = false;
                }
            } catch (IOException e) {
                loaded = false;
            }
            return loaded;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            // On failure the background stays empty and sourceBitmap stays null, so later cut-outs
            // are null and the save opens no next screen.
            if (loaded) {
                mBackImg.setImageBitmap(sourceBitmap);
            }
        }

        /**
         * Fits the image inside maxWidth x maxHeight while keeping its shape. For example, 4000 x
         * 3000 with rotation 90 on a 1080 x 1920 screen becomes 3000 x 4000, the scales are 0.36
         * and 0.48, and the smaller one gives about 1080 x 1440 after int truncation. A zero or
         * negative size, or any exception, falls back to the screen size itself.
         */
        private int[] computeScaledSize(String imagePath, int maxWidth, int maxHeight, int rotation) {
            int[] size = null;
            try {
                size = ImageUtils.getImageSize(imagePath);
                int originW = size[0];
                int originH = size[1];
                if (originW <= 0 || originH <= 0) {
                    size = new int[]{maxWidth, maxHeight};
                } else {
                    int w = originW;
                    int h = originH;
                    if (rotation == 90 || rotation == 270) {
                        int temp = w;
                        w = h;
                        h = temp;
                    }
                    final float scaleX = ((float) maxWidth) / w;
                    final float scaleY = ((float) maxHeight) / h;

                    final float scaleInto = Math.min(scaleX, scaleY);

                    size[0] = (int) (w * scaleInto);
                    size[1] = (int) (h * scaleInto);
                }
            } catch (Exception e) {
                size = new int[]{maxWidth, maxHeight};
            }
            return size;
        }
    }

    /**
     * EventBus delivers ReplaceEvent to this method on the main thread because of its name. Any
     * non-null event closes the screen.
     */
    public void onEventMainThread(ReplaceEvent replaceEvent) {
        if (replaceEvent != null) {
            finish();
        }
    }

    /**
     * Tasks are cancelled here so that their callbacks do not act on a destroyed screen, and the
     * guide dialog is dismissed along with it.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if(guideDialog != null){
            guideDialog.dismiss();
            guideDialog = null;
        }

        if(saveTask != null && !saveTask.isCancelled()){
            saveTask.cancel(true);
            saveTask = null;
        }
        if(loadTask != null && !loadTask.isCancelled()){
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * The save goes on only when both files were written. It stores a CutoutRes record, broadcasts
     * a refresh action, then starts ThrEd when a resource id was passed and ThrPk otherwise. This
     * screen stays open until a ReplaceEvent arrives or the R.id.fl click finishes it.
     */
    private void saveAndOpenEditor() {
        if(pngFile != null && jpgFile != null){

            DbManager.getInstance(this).saveCutoutRes(CutoutRes.create(pngFile.getAbsolutePath(), jpgFile.getAbsolutePath()));
            sendBroadcast(new Intent("my.action.ACTION_REFRESH_CUT_LIST"));

            if(resId != -1){
                startActivity(ThrEd.createIntent(this, resId, pngFile.getAbsolutePath(), jpgFile.getAbsolutePath(),from4Challenge,fromAction,actionPath));
            } else {
                startActivity(ThrPk.newIntentWithImages(this,pngFile.getAbsolutePath(),jpgFile.getAbsolutePath(),from4Challenge,fromAction,actionPath));
            }
        }
    }
}
