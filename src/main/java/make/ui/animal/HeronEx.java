/*
 * Shows a full-screen editor where the user paints over a loaded photo to mark the region to cut
 * out, then previews and saves the result. onCreate reads the launch extras and starts
 * LoadImageTask, which fills sourceBitmap in the background and shows it as the backdrop.
 * PaletteView callbacks move the brush indicator, show the magnifier popup and slide the bars out
 * of the way while drawing, and the seek bar sets the pen or eraser size. Tapping apply runs
 * ExtractSaveTask, which masks sourceBitmap through createCutout, writes a PNG cutout plus a JPEG
 * of the source, records both in the database and opens HeronPk; a posted FinishEvent closes the
 * screen.
 */
package make.ui.animal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import west.util.DisplayUtils;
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
import west.db.DbManager;
import west.db.entity.CutoutRes;
import west.event.FinishEvent;
import west.util.FileUtils;
import west.util.GuideStrings;
import west.util.ImageUtils;
import west.util.PrefUtil;
import west.view.BrushImageView;
import west.view.GuideDialog;
import west.view.GuideItemProvider;
import west.view.PaletteView;

public class HeronEx extends ElephantPicture {
    /**
     * Only one save runs at a time: a new apply tap cancels the current task before starting
     * another, and onDestroy cancels it.
     */
    private ExtractSaveTask saveTask;
    /**
     * Written by LoadImageTask on its background thread and read on the main thread by
     * createCutout and the save task; it stays null if no path was passed or loading failed.
     */
    private Bitmap sourceBitmap;
    @BindView(R.id.fv)
    RelativeLayout mTopLayout;
    @BindView(R.id.fq)
    ImageView mBackImg;
    @BindView(R.id.l2)
    GifView mGuideDemo;
    @BindView(R.id.l1)
    View mGuideLayout;
    @BindView(R.id.fr)
    PaletteView mPaletteView;
    @BindView(R.id.ft)
    BrushImageView mBrushImg;
    @BindView(R.id.fu)
    GifView mEditDemo;
    @BindView(R.id.fs)
    ImageView mPreView;
    @BindView(R.id.fn)
    ImageView mBtnApply;
    @BindView(R.id.g3)
    ProgressBar mProgressLayout;
    @BindView(R.id.fw)
    LinearLayout mBottomLayout;
    @BindView(R.id.g0)
    RelativeLayout mPenView;
    @BindView(R.id.g1)
    RelativeLayout mEraserView;
    @BindView(R.id.fy)
    RelativeLayout mUndoView;
    @BindView(R.id.g2)
    RelativeLayout mBtnPreView;
    @BindView(R.id.fx)
    LinearLayout mBottomUndoLayout;
    @BindView(R.id.fz)
    SeekBar sbWidth;
    /**
     * The window's decor view; its drawing cache supplies the whole-screen snapshot the magnifier
     * crops from.
     */
    private View rootView;
    private PopupWindow magnifierPopup;
    private ImageView magnifierImage;
    private Bitmap drawingCache;
    private Bitmap magnifierBitmap;
    /**
     * Magnifier crop size in pixels, set in initViews from 114 by 124 dp.
     */
    private int magnifierWidth, magnifierHeight;
    private int screenWidth, screenHeight;
    private String imagePath;
    /**
     * Pen and eraser diameters in pixels; the brush indicator draws half of each as its radius, so
     * the default 40 gives a radius of 20.
     */
    private float penSize = 40;
    private float eraserSize = 40;
    /**
     * Selects which of the two sizes the seek bar and brush indicator use; set by the pen and
     * eraser buttons.
     */
    private boolean isPenMode = true;
    private LoadImageTask loadTask;
    private int brushType = BrushImageView.TYPE_FILL;
    /**
     * Set by the save helpers on the background thread and read in saveAndContinue after the task
     * ends; null means that file was not written.
     */
    private File pngFile;
    private File jpgFile;

    /**
     * Masked copy of sourceBitmap, rebuilt by showPreview and again by the save task, so the saved
     * cutout always reflects the strokes at tap time.
     */
    private Bitmap resultBitmap;
    private boolean is4Challenge;
    private String fromAction;
    private String actionPath;
    private GuideDialog guideDialog;

    /**
     * Builds the launch intent; the four extra keys must match the ones readIntentExtras reads
     * back.
     */
    public static Intent createIntent(Context context, String userImgPath, boolean is4Challenge,
                                      String fromAction, String actionPath) {
        Intent intent = new Intent(context, HeronEx.class);
        intent.putExtra("store_user_img_path", userImgPath);
        intent.putExtra("is_4_challenge", is4Challenge);
        intent.putExtra("from_action", fromAction);
        intent.putExtra("action_path", actionPath);
        return intent;
    }

    /**
     * Order matters: ButterKnife.bind must run before initViews and initListeners touch the bound
     * views, and readScreenSize must run before initViews centres the brush on screenWidth and
     * screenHeight.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad);
        ButterKnife.bind(this);
        // Registration lets onEventMainThread receive FinishEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        readIntentExtras(getIntent());
        readScreenSize();
        initViews();
        initListeners();
    }

    /**
     * Stores the launch options and, when an image path is present, starts loading it, cancelling
     * any earlier load first; with no path nothing loads and sourceBitmap stays null.
     */
    private void readIntentExtras(Intent intent) {
        is4Challenge = intent.getBooleanExtra("is_4_challenge", false);
        imagePath = intent.getStringExtra("store_user_img_path");
        fromAction = intent.getStringExtra("from_action");
        actionPath = intent.getStringExtra("action_path");
        if (imagePath != null) {
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new LoadImageTask();
            loadTask.execute();
        }
    }

    private void readScreenSize() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void initViews() {
        rootView = getWindow().getDecorView();
        // Crop and popup size; the 136 and 146 dp checks in showMagnifier are these sizes plus the
        // 22 dp margin.
        magnifierWidth = DisplayUtils.dpToPx(this, 114);
        magnifierHeight = DisplayUtils.dpToPx(this, 124);

        View magnifierView = LayoutInflater.from(this).inflate(R.layout.c8, null);
        // The final true makes the popup focusable.
        magnifierPopup = new PopupWindow(magnifierView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        magnifierImage = magnifierView.findViewById(R.id.kc);
        magnifierPopup.setContentView(magnifierView);
        mPenView.setSelected(true);
        mUndoView.setEnabled(false);
        // Places the brush indicator in the middle of the screen until the first touch moves it.
        moveBrush(screenWidth / 2, screenHeight / 2);
        // The first time, the guide overlay plays its animation; once it has been dismissed, which
        // saves the preference, only the smaller demo plays, and it is hidden after 5800 ms.
        if (!PrefUtil.getBoolean(this, "show_extract_guide", false)) {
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
            }, 5800);
        }
    }

    /**
     * Wires the palette's drawing callbacks and the size seek bar to this screen's views.
     */
    private void initListeners() {
        mPaletteView.setAddListener(new PaletteView.OnPaletteListener() {
            @Override
            public void onBrushMoved(float x, float y) {
                // The palette reports touch points in its own coordinates; adding its position in
                // the window turns them into window coordinates, which both the brush indicator
                // and the decor-view snapshot use.
                int[] location = new int[2];
                mPaletteView.getLocationInWindow(location);
                moveBrush((int) x + location[0], location[1] + (int) y);
            }

            @Override
            public void onMagnifierMoved(float x, float y) {
                int[] location = new int[2];
                mPaletteView.getLocationInWindow(location);
                showMagnifier((int) x + location[0], location[1] + (int) y);
            }

            @Override
            public void onMagnifierHide() {
                magnifierPopup.dismiss();
            }

            @Override
            public void onPathAdded() {
            }

            @Override
            public void onTouchStateChanged(boolean draw) {
                if (draw) {
                    animateTranslation(mTopLayout, 0, -DisplayUtils.dpToPx(HeronEx.this, 50), 200);
                    animateTranslation(mBottomLayout, 0, DisplayUtils.dpToPx(HeronEx.this, 110), 200);
                    animateTranslation(mBtnApply, DisplayUtils.dpToPx(HeronEx.this, 100), 0, 200);
                } else {
                    animateTranslation(mTopLayout, 0, 0, 200);
                    animateTranslation(mBottomLayout, 0, 0, 200);
                    animateTranslation(mBtnApply, 0, 0, 200);
                }
            }

            @Override
            public void onUndoEnableChanged(boolean canUndo) {
                // Mirrors the palette's undo history onto the undo button, which starts disabled
                // in initViews.
                if (canUndo) {
                    mUndoView.setEnabled(true);
                } else {
                    mUndoView.setEnabled(false);
                }
            }
        });
        sbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isPenMode) {
                    penSize = progress + 10;
                    mPaletteView.setPenRawSize(penSize);
                    mBrushImg.radius = penSize / 2;

                } else {
                    eraserSize = progress + 10;
                    mPaletteView.setEraserSize(eraserSize);
                    mBrushImg.radius = eraserSize / 2;
                }
                // Redraws the indicator so the new radius shows at once.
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
     * One handler for every button on the screen; the view id chooses the action.
     */
    @OnClick({R.id.fy, R.id.g0, R.id.g1, R.id.g2, R.id.fw, R.id.fn, R.id.fl, R.id.fj, R.id.l3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fj:
                showGuideDialog();
                break;
            case R.id.l3:
                mGuideDemo.stop();
                mGuideLayout.setVisibility(View.GONE);
                PrefUtil.putBoolean(this, "show_extract_guide", true);
                break;
            case R.id.fy:
                mPaletteView.undo();
                break;
            case R.id.g0:
                isPenMode = true;
                // isPenMode is set first so that any progress callback triggered here writes the
                // size back to the pen; a draw size of 40 gives progress 30.
                sbWidth.setProgress((int) (mPaletteView.getDrawSize() - 10));
                // parseColor reads #AARRGGBB, so both colors carry alpha 0xC8, 200 of 255.
                setBrushColor(Color.parseColor("#C8A80D0D"));
                mBottomUndoLayout.setVisibility(View.VISIBLE);
                mBrushImg.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.GONE);
                view.setSelected(true);
                mEraserView.setSelected(false);
                mBtnPreView.setSelected(false);
                mPaletteView.setMode(PaletteView.Mode.DRAW);
                break;
            case R.id.g1:
                isPenMode = false;
                // Same reverse mapping for the eraser, with isPenMode already false so the eraser
                // size receives the value.
                sbWidth.setProgress((int) (mPaletteView.getEraserSize() - 10));
                setBrushColor(Color.parseColor("#C83EB7D6"));
                mBottomUndoLayout.setVisibility(View.VISIBLE);
                mBrushImg.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.GONE);
                view.setSelected(true);
                mPenView.setSelected(false);
                mBtnPreView.setSelected(false);
                mPaletteView.setMode(PaletteView.Mode.ERASER);
                break;
            case R.id.g2:
                // Preview replaces the brush tools: the pen and eraser lose their selection and
                // showPreview swaps the brush indicator for the masked image.
                view.setSelected(true);
                mPenView.setSelected(false);
                mEraserView.setSelected(false);
                showPreview();
                break;
            case R.id.fn:
                // Refuses to save when the palette holds no strokes and shows a message instead; a
                // null list is not treated as empty, so the save goes ahead.
                if (mPaletteView != null) {
                    List<PaletteView.DrawingInfo> drawingList = mPaletteView.getDrawingList();
                    if (drawingList != null && drawingList.size() == 0) {
                        Toast.makeText(this, getString(R.string.fr), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Cancels a save still in progress so only the latest tap writes files and
                // continues.
                if (saveTask != null && !saveTask.isCancelled()) {
                    saveTask.cancel(true);
                    saveTask = null;
                }
                saveTask = new ExtractSaveTask();
                saveTask.execute();
                Analytics.logEvent(this, "DoneStep2");
                Analytics.logStep(getApplicationContext(), actionPath, "extract");
                Analytics.logEvent(getApplicationContext(), "bgextractpage", "extract");
                break;
            case R.id.fl:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Kept in a field so onDestroy can dismiss the dialog if the screen closes while it is
     * showing.
     */
    private void showGuideDialog() {
        guideDialog = new GuideDialog()
                .setGuides(GuideStrings.EXTRACT_GUIDE)
                .setShowTitle(false)
                .setShowIndicator(true)
                .setCancelableOutside(false)
                .setItemProvider(new GuideItemProvider())
                .show(getFragmentManager());
        Analytics.logEvent(getApplicationContext(), "ShowGuide");
        Analytics.logEvent(getApplicationContext(), "bgextractpage", "ShowGuide");
    }

    /**
     * Takes window coordinates and redraws the indicator there, using the radius of whichever tool
     * is active.
     */
    public void moveBrush(float cx, float cy) {
        mBrushImg.brushType = brushType;
        mBrushImg.centerX = cx;
        mBrushImg.centerY = cy;
        if (isPenMode) {
            mBrushImg.radius = penSize / 2;
        } else {
            mBrushImg.radius = eraserSize / 2;
        }
        mBrushImg.invalidate();
    }

    public void setBrushColor(int color) {
        mBrushImg.brushColor = color;
        mBrushImg.invalidate();
    }

    /**
     * Crops a magnifier-sized region around the touch from a snapshot of the whole window and
     * shows it in the popup near the top-left corner.
     */
    private void showMagnifier(int touchX, int touchY) {
        rootView.setDrawingCacheEnabled(true);
        drawingCache = rootView.getDrawingCache();
        if (drawingCache != null) {
            // Crop area around the touch point, clamped to the screen bounds
            int left;
            int top;
            // Example with a 1080 px wide snapshot and a 342 px crop: touchX 900 gives left 729,
            // centred on the touch; touchX 1000 would run past the edge, so left becomes 738;
            // touchX 100 would start before 0, so left becomes 0.
            if (touchX + magnifierWidth > drawingCache.getWidth()) {
                if (touchX + magnifierWidth / 2 > drawingCache.getWidth()) {
                    left = drawingCache.getWidth() - magnifierWidth;
                } else {
                    left = touchX - magnifierWidth / 2;
                }
            } else {
                if (touchX - magnifierWidth / 2 <= 0) {
                    left = 0;
                } else {
                    left = touchX - magnifierWidth / 2;
                }
            }
            // Same clamping vertically, using the magnifier height and the snapshot height.
            if (touchY + magnifierHeight > drawingCache.getHeight()) {
                if (touchY + magnifierHeight / 2 > drawingCache.getHeight()) {
                    top = drawingCache.getHeight() - magnifierHeight;
                } else {
                    top = touchY - magnifierHeight / 2;
                }
            } else {
                if (touchY - magnifierHeight / 2 <= 0) {
                    top = 0;
                } else {
                    top = touchY - magnifierHeight / 2;
                }
            }
            // Guards the crop so Bitmap.createBitmap is only called for a region that ends inside
            // the snapshot.
            if (top + magnifierHeight <= drawingCache.getHeight() && left + magnifierWidth <= drawingCache.getWidth()) {
                magnifierBitmap = Bitmap.createBitmap(drawingCache, left, top, magnifierWidth, magnifierHeight);
                magnifierImage.setImageBitmap(magnifierBitmap);
                int xPosition = DisplayUtils.dpToPx(this, 22);
                int yPosition = DisplayUtils.dpToPx(this, 22);
                // Move the magnifier to the right side when the finger covers its default spot
                if (touchX <= DisplayUtils.dpToPx(this, 136) && touchY <= DisplayUtils.dpToPx(this, 146)) {
                    // 136 dp is the 22 dp margin plus the 114 dp width, so on the right the popup
                    // keeps the same 22 dp gap from the edge.
                    xPosition = screenWidth - DisplayUtils.dpToPx(this, 136);
                }
                // showAtLocation does nothing on a popup that is already showing, so the update
                // call is what moves it on later touches.
                magnifierPopup.showAtLocation(mPaletteView, Gravity.NO_GRAVITY, xPosition, yPosition);
                magnifierPopup.update(xPosition, yPosition, magnifierPopup.getWidth(), magnifierPopup.getHeight(), false);
                rootView.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Animates from the view's current translation to the given absolute offsets, so calling it
     * with 0 and 0 returns the view to its layout position even mid-animation.
     */
    public void animateTranslation(View target, int toX, int toY, int duration) {
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(target, "translationX", toX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(target, "translationY", toY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationXAnimator).with(translationYAnimator);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Hides the undo bar and brush indicator, shows the masked result, and slides the bottom bar
     * and apply button away while the preview is pressed.
     */
    private void showPreview() {
        mBottomUndoLayout.setVisibility(View.GONE);
        mBrushImg.setVisibility(View.GONE);
        mPreView.setVisibility(View.VISIBLE);
        mPreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateTranslation(mBottomLayout, 0, DisplayUtils.dpToPx(HeronEx.this, 110), 200);
                        animateTranslation(mBtnApply, DisplayUtils.dpToPx(HeronEx.this, 100), 0, 200);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animateTranslation(mBottomLayout, 0, 0, 200);
                        animateTranslation(mBtnApply, 0, 0, 200);
                        break;
                    default:
                        break;
                }
                // Returning true consumes every touch on the preview, so the DOWN, UP and CANCEL
                // cases above are all delivered.
                return true;
            }
        });
        // Rebuilt on each preview so it matches the current strokes; it is null if the source
        // image has not loaded.
        resultBitmap = createCutout();
        mPreView.setImageBitmap(resultBitmap);
    }

    /**
     * Returns null when the source is missing or has zero size; otherwise it returns a new
     * ARGB_8888 bitmap the size of the source.
     */
    public Bitmap createCutout() {
        Bitmap cutout = null;
        if (sourceBitmap != null && sourceBitmap.getWidth() > 0 && sourceBitmap.getHeight() > 0) {
            Bitmap mask = mPaletteView.getMaskBitmap();
            // ARGB_8888 keeps an alpha channel, which the masking step needs to make the unpainted
            // area transparent.
            cutout = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            Canvas canvas = new Canvas(cutout);
            // The source is drawn first as the destination; the mask drawn next with an identity
            // matrix lines up pixel for pixel from the origin, so the mask is expected to share
            // the source's pixel grid.
            canvas.drawBitmap(sourceBitmap, matrix, paint);
            // Keep only the source pixels covered by the painted mask
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // With DST_IN each result pixel keeps the source colour and takes the source alpha
            // times the mask alpha: a mask alpha of 255 keeps the pixel fully, and 0 makes it
            // transparent.
            canvas.drawBitmap(mask, new Matrix(), paint);
        }
        return cutout;
    }

    /**
     * Continues only when both files were written: it stores the pair in the database, broadcasts
     * a refresh of the cut list and opens HeronPk with the PNG path, leaving this screen open
     * until a FinishEvent arrives.
     */
    private void saveAndContinue() {
        if (pngFile != null && jpgFile != null) {
            DbManager.getInstance(this).saveCutoutRes(CutoutRes.create(pngFile.getAbsolutePath(), jpgFile.getAbsolutePath()));
            sendBroadcast(new Intent("my.action.ACTION_REFRESH_CUT_LIST"));
            startActivity(HeronPk.start(this, pngFile.getAbsolutePath(), is4Challenge, fromAction, actionPath));
        }
    }

    /**
     * With this EventBus library the onEventMainThread name makes delivery happen on the main
     * thread, so finish() is called there for any FinishEvent posted.
     */
    public void onEventMainThread(FinishEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Releases what onCreate and later taps started: the EventBus registration, the guide dialog
     * and both background tasks.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * Loads the chosen image off the main thread, scaled to fit the screen, into sourceBitmap and
     * shows it as the backdrop.
     */
    private class LoadImageTask extends OmAsyncTask<Void, Void, Boolean> {
        private int rotation;
        private int viewWidth;
        private int viewHeight;

        /**
         * Reads the screen size on the main thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            viewWidth = getResources().getDisplayMetrics().widthPixels;
            viewHeight = getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The EXIF rotation decides whether the width and height are swapped in
            // computeScaledSize.
            rotation = ImageUtils.getExifRotation(imagePath);
            int[] scaledArray = computeScaledSize(imagePath, viewWidth, viewHeight, rotation);
            try {
                // Picasso's synchronous get() blocks, so it runs here in the background; the
                // NO_CACHE and NO_STORE policies make every load decode a fresh bitmap from the
                // file.
                sourceBitmap = Picasso.get().load("file:///" + imagePath).resize(scaledArray[0], scaledArray[1])
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
                if (sourceBitmap != null) {
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the backdrop is left empty and sourceBitmap stays null, so createCutout
            // returns null and the save writes nothing.
            if (result) {
                mBackImg.setImageBitmap(sourceBitmap);
            }
        }

        /**
         * Fits the upright image inside width by height while keeping its aspect ratio.
         */
        private int[] computeScaledSize(String path, int width, int height, int rotation) {
            int[] scaledArray;
            try {
                int[] size = ImageUtils.getImageSize(path);
                if (size[0] > 0 && size[1] > 0) {
                    float realImgWidth = size[0];
                    float realImgHeight = size[1];
                    // For a quarter-turn rotation the stored width and height are swapped, so the
                    // fit uses the image's upright shape.
                    if (rotation == 90 || rotation == 270) {
                        realImgWidth = size[1];
                        realImgHeight = size[0];
                    }
                    float widthRatio = width / realImgWidth;
                    float heightRatio = height / realImgHeight;
                    // The smaller ratio keeps both sides inside the screen; a 4000 by 3000 image
                    // rotated 90 becomes 3000 by 4000, and on a 1080 by 1920 screen the ratios
                    // 0.36 and 0.48 give 0.36, so the result is 1080 by 1440.
                    float ratio = Math.min(widthRatio, heightRatio);
                    int newWidth = (int) (realImgWidth * ratio);
                    int newHeight = (int) (realImgHeight * ratio);
                    scaledArray = new int[]{newWidth, newHeight};
                } else {
                    // An unknown size or any error falls back to the full screen size, which does
                    // not keep the image's aspect ratio.
                    scaledArray = new int[]{width, height};
                }
            } catch (Exception e) {
                scaledArray = new int[]{width, height};
            }
            return scaledArray;
        }
    }

    /**
     * Builds the cutout on the main thread, writes the files in the background and then continues
     * on the main thread.
     */
    private class ExtractSaveTask extends OmAsyncTask<Void, Void, Void> {
        /**
         * createCutout reads the palette's mask, so it runs here on the main thread before the
         * background work starts.
         */
        @Override
        protected void onPreExecute() {
            resultBitmap = createCutout();
            mProgressLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // PNG keeps the transparent cut-away area; the JPEG holds the full uncut source.
                // PNG is lossless, so the quality argument matters only for the JPEG.
                // A file that was not written is dropped, so no record points at it.
                if (saveAsPng(resultBitmap, 100) == null) pngFile = null;
                if (saveAsJpeg(sourceBitmap, 100) == null) jpgFile = null;

            } catch (Exception e) {
                e.printStackTrace();
                pngFile = null;
                jpgFile = null;
            }
            return null;
        }

        /**
         * Runs on the main thread once both writes have finished, hides the progress bar, then
         * moves on only if both file fields are still set.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressLayout.setVisibility(View.GONE);
            saveAndContinue();
        }

        /**
         * Creates a new PNG file, writes the bitmap to it and returns its absolute path; it
         * returns null for a null bitmap or a failed write.
         */
        private String saveAsPng(Bitmap bitmap, int quality) {
            String path = null;
            if (bitmap != null) {
                pngFile = FileUtils.createFileWithSuffix(getApplicationContext(), "PhotoInHole/.resource/extract", ".png");
                // Clears any existing file with that name so the write starts from an empty file.
                if (pngFile.exists()) {
                    pngFile.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(pngFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                    outputStream.flush();
                    // The path is set only after compress and flush finish without an exception,
                    // and the stream is closed in finally whatever happens.
                    path = pngFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return path;
        }

        /**
         * Same write pattern as saveAsPng, but as JPEG into the file from createDefaultFile,
         * storing that file in jpgFile.
         */
        private String saveAsJpeg(Bitmap bitmap, int quality) {
            String path = null;
            if (bitmap != null) {
                jpgFile = FileUtils.createDefaultFile(getApplicationContext(), "PhotoInHole/.resource/extract");
                if (jpgFile.exists()) {
                    jpgFile.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(jpgFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                    path = jpgFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return path;
        }

    }

}
