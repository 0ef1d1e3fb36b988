/*
 * Shows photos full screen in a swipeable pager and lets the user share, edit or delete the one on
 * screen. The first photo comes from the launching intent or from another app's view request.
 * handleIntent sets currentPhoto and, when a list is passed, fills photos. Otherwise
 * setupViewPager fills photos from the current photo's folder and then builds the
 * PhotoPagerAdapter, which reads that same list. currentIndex and currentPhoto follow the selected
 * page and drive the title, the scene button, sharing, editing and deletion. Deleting runs a
 * DeletePhotoTask whose callbacks animate the page and then drop it from photos after a paging
 * delay.
 */
package make.ui.animal;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

import west.analytics.Analytics;
import west.bean.PhotoResBean;
import west.db.DbManager;
import west.model.IdWrapper;
import west.model.PhotoCloseEvent;
import west.model.PhotoListChangedEvent;
import west.task.DeletePhotoTask;
import west.util.DialogHelper;
import west.util.DisplayUtils;
import west.util.FileUtils;
import west.view.ConfirmDialog;

/**
 * 相片预览
 */
public class TigerDisplay extends Elephant{
    /**
     * Intent extra keys for launches from a notification; a non-empty notify type also counts as
     * an external launch.
     */
    public static final String NOTIFY_TYPE = "notify_type";
    public static final String NOTIFY_CLICKTYPE = "clickType";


    @BindView(R.id.gf) ViewPager mViewPager;
    @BindView(android.support.v7.recyclerview.R.id.title) TextView mTitle;
    @BindView(R.id.gg) View mActionBarLayout;
    @BindView(R.id.gi) View mBottomLayout;
    @BindView(R.id.gl) View mSceneBtn;
    @BindView(R.id.gh) ImageView mSettingBtn;


    /**
     * True after a tap has slid both bars out; it starts false while the bars are shown.
     */
    private boolean barsVisible = false;

    /**
     * Position in photos of the page on screen, kept in step by onPageSelected and
     * removeCurrentPhoto.
     */
    private int currentIndex;
    /**
     * Single backing list for the pager; the adapter, title and deletion all index into it.
     */
    private List<PhotoResBean> photos = new ArrayList<>();
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Set when the intent carried a list, so setupViewPager skips scanning the folder.
     */
    private boolean hasExtraPhotos = false;
    private PhotoResBean currentPhoto;
    /**
     * While false, onDestroy posts PhotoListChangedEvent.
     */
    private boolean skipNotify = false;
    /**
     * Makes back finish this screen directly instead of using the base back handling.
     */
    private boolean openedExternally = false;
    /**
     * Stops updateTitle from writing while a deleted page is being animated and removed.
     */
    private boolean suppressTitle = false;

    /**
     * Held as a field so the dialog's button listeners can dismiss it; they read it at click time,
     * after showConfirm has assigned it.
     */
    ConfirmDialog confirmDialog;

    String notifyType;

    /**
     * Builds a launch that shows photo inside the given list; allPrivate is later copied onto
     * every bean of the list.
     */
    public static Intent newListIntent(Context context, PhotoResBean photo, ArrayList<PhotoResBean> photos, Boolean allPrivate) {
        Intent photoIntent = new Intent(context, TigerDisplay.class);
        photoIntent.putExtra(PhotoResBean.class.getSimpleName(), photo);
        photoIntent.putParcelableArrayListExtra("all_pic", photos);
        photoIntent.putExtra("is_private_image", allPrivate);
        return photoIntent;
    }

    /**
     * Builds a launch for a notification tap. NEW_TASK with CLEAR_TASK makes this screen the start
     * of a fresh task, replacing the task's existing activities.
     */
    public static Intent newNotifyIntent(Context context, PhotoResBean photo, String notifyType, String clickType) {
        Intent intent = new Intent(context, TigerDisplay.class);
        intent.putExtra(PhotoResBean.class.getSimpleName(), photo);
        intent.putExtra(TigerDisplay.NOTIFY_TYPE, notifyType);
        intent.putExtra(TigerDisplay.NOTIFY_CLICKTYPE, clickType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);

        // Binding must happen before initView, which uses the bound pager, title and buttons.
        ButterKnife.bind(this);

        // Runs before initView because setupViewPager needs currentPhoto, photos and
        // hasExtraPhotos.
        handleIntent(getIntent());

        initView();

        EventBus.getDefault().register(this);
    }

    /**
     * A VIEW action that carries a MIME type is treated as a request from another app: the photo
     * is rebuilt from the resolved file path. Any other intent carries the bean as a parcelable
     * extra. A null intent leaves every field at its default, so no pager is set up.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getType() != null
                    && Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if(uri != null) {
                    final String path = DisplayUtils.getRealPathFromUri(this, uri);
                    currentPhoto = PhotoResBean.fromPath(path);
                    Analytics.logEvent(this, "external", "openpic");
                }
                // Set even when the view request has no data Uri, in which case currentPhoto stays
                // null.
                openedExternally = true;
            } else {
                currentPhoto = intent.getParcelableExtra(PhotoResBean.class.getSimpleName());
            }

            notifyType = intent.getStringExtra(TigerDisplay.NOTIFY_TYPE);
            // Uses OR-assignment so a notification launch keeps the flag set by a view request.
            openedExternally |= !TextUtils.isEmpty(notifyType);

            if (!TextUtils.isEmpty(notifyType) && currentPhoto != null) {
                String clickType = intent.getStringExtra(TigerDisplay.NOTIFY_CLICKTYPE);
                // A missing click type is logged as "click", so the event reads for example
                // "daily_click" for notify type "daily".
                clickType = TextUtils.isEmpty(clickType)?"click":clickType;
                Analytics.trackEventWithFlag(this,"new_pic", notifyType + "_" + clickType, true);
            }

            ArrayList<PhotoResBean> otherBeans = intent.getParcelableArrayListExtra("all_pic");
            boolean allPrivate = intent.getBooleanExtra("is_private_image", false);
            // An empty or absent list leaves hasExtraPhotos false, so the folder scan fills the
            // pager instead.
            if (otherBeans != null && otherBeans.size() > 0) {
                for (PhotoResBean bean : otherBeans) {
                    bean.setPrivate(allPrivate);
                    photos.add(bean);
                }
                hasExtraPhotos = true;
            }
        }
    }

    /**
     * The title and bottom-bar ids are bound here but have no case, so taps on them do nothing.
     */
    @OnClick({android.support.v7.recyclerview.R.id.title, R.id.gi, R.id.gk, R.id.gl, R.id.fl, R.id.gh, R.id.gj})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.gk:
                shareCurrentPhoto();
                Analytics.logEvent(this, "previewpage", "share");
                break;
            case R.id.gl:
                showEditDialog(view);
                Analytics.logEvent(this, "previewpage", "edit");
                break;
            case R.id.fl:
                finish();
                break;
            case R.id.gh:
                onSettingClicked(view);
                break;
            case R.id.gj:
                showDeleteDialog();
            default:
                break;

        }
    }

    /**
     * Shows a popup of three edit choices centred above anchor. Each choice first dismisses the
     * popup. Choices that start another editor check currentPhoto and pick a screen by whether the
     * bean has an id.
     */
    public void showEditDialog(View anchor){
        View v = LayoutInflater.from(this).inflate(R.layout.di,null);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(v);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        v.findViewById(R.id.m_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                openSceneEditor();
                Analytics.logEvent(TigerDisplay.this, "previewpage", "clickscene");
            }
        });


        v.findViewById(R.id.ma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if (currentPhoto != null) {
                    // A bean without an id goes to the ThrEx screen with only its path; one with
                    // an id goes to ThrPk with the extra path as well, under a different step
                    // code.
                    if (currentPhoto.getId() == null) {
                        startActivity(ThrEx.createIntent(TigerDisplay.this, currentPhoto.getPath(), false, "my_creation", "7"));
                        Analytics.logStep(getApplicationContext(), "7", "start");
                    } else {
                        startActivity(ThrPk.newIntentWithImages(TigerDisplay.this, currentPhoto.getPath(), currentPhoto.getExtraPath(), false, "my_creation", "8"));
                        Analytics.logStep(getApplicationContext(), "8", "start");
                    }
                    Analytics.logEvent(TigerDisplay.this, "previewpage", "click3d");
                }
            }
        });



        v.findViewById(R.id.g6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if (currentPhoto != null) {
                    if (currentPhoto.getId() == null) {
                        startActivity(HeronEx.createIntent(TigerDisplay.this, currentPhoto.getPath(), false, "my_creation", "11"));
                        Analytics.logStep(getApplicationContext(), "11", "start");
                    } else {
                        startActivity(HeronPk.start(TigerDisplay.this, currentPhoto.getPath(), false, "my_creation", "12"));
                        Analytics.logStep(getApplicationContext(), "12", "start");
                    }
                    Analytics.logEvent(TigerDisplay.this, "previewpage", "clickbg");
                }
            }
        });


        //获取popupWindow的实际大小
        v.measure(0,0);
        // The popup is measured before it is shown because its real size is needed to place it.
        int popupWidth = v.getMeasuredWidth();
        int popupHeight = v.getMeasuredHeight();

        //获取触发View的位置
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        //获取View的宽度
        int anchorWidth = anchor.getWidth();

        //计算popupWindow的位置
        int x = location[0] + anchorWidth/2 - popupWidth/2;
        // Example: anchor left 100, width 80, popup 200 by 120 give x = 100 + 40 - 100 = 40, and y
        // = anchor top - 120 - 10dp, so the popup sits above the button.
        int y = location[1] - popupHeight - DisplayUtils.dpToPx(this, 10.0F);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }



    private void onSettingClicked(View view) {
    }

    /**
     * Does nothing when there is no current photo or its path is empty; the zero transition
     * suppresses the activity animation.
     */
    private void shareCurrentPhoto() {
        String path = "";
        if (currentPhoto != null) {
            path = currentPhoto.getPath();
        }
        if(!TextUtils.isEmpty(path)) {
            Intent intent = TigerShare.createIntent(this, path, "photo_view");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Opens the scene editor on the current photo's path, passing -1 as the id argument; skipped
     * when the path is empty.
     */
    private void openSceneEditor() {
        String path = "";
        if(currentPhoto != null) {
            path = currentPhoto.getPath();
        }
        if(!TextUtils.isEmpty(path)) {
            startActivity(Koala.createIntent(this, path, -1L));
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Back first brings back the bars a tap has hidden and stays on this screen. External launches
     * finish without the normal back-stack handling.
     */
    @Override
    public boolean popBackStackOrFinish() {
        // barsVisible true means the bars are hidden, so toggling here slides them back in.
        if(barsVisible){
            toggleBars(300L);
            return true;
        } else if (openedExternally) {
            finish();
            return true;
        }else {
            return super.popBackStackOrFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Posting lets other screens reload their photo lists after a deletion here; unregistering
        // comes after so the order of these two calls does not affect delivery.
        if(!skipNotify) {
            EventBus.getDefault().post(new PhotoListChangedEvent());
        }

        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setupViewPager();
    }

    /**
     * Asks for confirmation before deleting; confirming deletes the current photo and closes the
     * dialog.
     */
    private void showDeleteDialog() {
        String message = getString(R.string.bz);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        };
        View.OnClickListener confirmListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentPhoto();
                confirmDialog.dismiss();
            }
        };

        confirmDialog = DialogHelper.showConfirm(this, getString(R.string.c1), message, android.R.string.cancel, cancelListener, android.R.string.ok, confirmListener);
    }

    /**
     * Deletes the files of the photo at currentIndex, including its extra path if it has one. For
     * beans with an id it also posts the id on EventBus and removes the database record. Nothing
     * is deleted when currentIndex is past the end or the path is empty, but the delete is still
     * logged.
     */
    private void deleteCurrentPhoto(){
        PhotoResBean bean = null;
        if(currentIndex < photos.size()){
            bean = photos.get(currentIndex);
        }

        if(bean != null && !TextUtils.isEmpty(bean.getPath())) {
            List<String> picks = new ArrayList<>();
            picks.add(bean.getPath());
            if(!TextUtils.isEmpty(bean.getExtraPath())){
                picks.add(bean.getExtraPath());
            }
            // deleteCallback drives the on-screen removal once the task reports back.
            DeletePhotoTask deletePhotoTask = new DeletePhotoTask(getApplicationContext(), picks, deleteCallback, false, true);
            deletePhotoTask.execute(new Void[0]);

            if(bean.getId() != null){
                EventBus.getDefault().post(new IdWrapper(bean.getId()));
                DbManager.getInstance(this).deleteCutoutRes(bean.getId());
            }
        }

        Analytics.logEvent(this, "previewpage", "delete");
    }

    final DeletePhotoTask.DeletePhotoCallback deleteCallback = new DeletePhotoTask.DeletePhotoCallback() {
        @Override
        public void onDeleted(int count, List<String> paths) {
            // The title is frozen so the old "n/m" stays while the page animates out.
            suppressTitle = true;
            pagerAdapter.animateItem(currentIndex);
        }

        @Override
        public void onDeleteError(int failedCount) {
            Toast.makeText(TigerDisplay.this, R.string.by, Toast.LENGTH_SHORT).show();
        }

        // Removes the deleted page from the pager after the file work finishes.
        @Override
        public void onDeleteDone(int count) {
            removeCurrentPhoto();
        }
    };

    /**
     * Slides the top bar and bottom layout together, in or out depending on barsVisible, then
     * flips the flag.
     */
    private void toggleBars(long animateDuration) {
        if(barsVisible){
            animateBar(Techniques.SlideInDown, animateDuration, mActionBarLayout,true);
            animateBar(Techniques.SlideInUp, animateDuration, mBottomLayout,true);
        } else {
            animateBar(Techniques.SlideOutUp, animateDuration, mActionBarLayout, false);
            animateBar(Techniques.SlideOutDown, animateDuration, mBottomLayout, false);
        }
        barsVisible = !barsVisible;
    }

    /**
     * Visibility changes only at the outer ends of the animation: the view is made visible when
     * sliding in starts and INVISIBLE when sliding out ends, so the layout keeps its space.
     */
    private void animateBar(Techniques techniques, long duration, View target, final boolean beginVisible) {
        YoYo.with(techniques).duration(duration).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                if (beginVisible) target.setVisibility(View.VISIBLE);
            }
        }).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                if (!beginVisible) target.setVisibility(View.INVISIBLE);
            }
        }).playOn(target);
    }

    /**
     * Needs currentPhoto; without it no adapter is created.
     */
    private void setupViewPager() {
        if(currentPhoto != null) {
            // The folder scan fills the list; if it fails or finds nothing, the pager shows only
            // currentPhoto.
            if (!hasExtraPhotos) {
                List<PhotoResBean> others = loadPhotosFromDir(this, FileUtils.getParentPath(currentPhoto.getPath()));
                if (others != null && others.size() > 0)
                    photos.addAll(others);
                else
                    photos.add(currentPhoto);
            }

            if (photos != null) {
                pagerAdapter = new PhotoPagerAdapter();
                mViewPager.setAdapter(pagerAdapter);
                // Two pages kept on each side keep neighbour views alive, so photoViews still
                // holds the view animated at deletion.
                mViewPager.setOffscreenPageLimit(2);

                // Resolves the start page by path; a path not in the list starts at 0.
                int startIndex = indexOfPhoto(photos, currentPhoto.getPath());
                mViewPager.setCurrentItem(startIndex);
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps currentPhoto in step with the page; an out-of-range position
                        // leaves the previous photo.
                        currentIndex = position;
                        if(currentIndex >= 0 && currentIndex < photos.size()){
                            currentPhoto = photos.get(currentIndex);
                        }
                        updateTitle();
                        updateSceneButton();
                        Analytics.logEvent(TigerDisplay.this, "previewpage", "swipepic");
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Set by hand because setCurrentItem was called before the listener was added, so
                // onPageSelected did not report the start page.
                currentIndex = startIndex;
                updateTitle();
                updateSceneButton();


                mSettingBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a one-based position over the list size, for example "3/7" at index 2 of seven photos.
     */
    private void updateTitle(){
        if(!suppressTitle) {
            mTitle.setText(String.valueOf(currentIndex + 1) + "/" + String.valueOf(photos.size()));
        }
    }

    /**
     * Disables the scene button for paths ending in ".gif" (case-sensitive); an index past the end
     * leaves the button enabled.
     */
    private void updateSceneButton(){
        String path = "";
        if(currentIndex < photos.size()){
            PhotoResBean item = photos.get(currentIndex);
            path = item.getPath();
        }
        //gif禁用制作按钮
        if(!TextUtils.isEmpty(path) && path.endsWith(".gif")){
            mSceneBtn.setEnabled(false);
        } else {
            mSceneBtn.setEnabled(true);
        }
    }

    /**
     * Compares paths ignoring case and returns the first match; no match, a null list or an empty
     * path gives 0.
     */
    private int indexOfPhoto(List<PhotoResBean> list, String path) {
        int i = 0;
        if (list != null && !TextUtils.isEmpty(path)) {
            for (i = 0; i < list.size(); i++) {
                PhotoResBean bean = list.get(i);
                if (bean != null && path.equalsIgnoreCase(bean.getPath())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Lists visible photo files directly in the folder at path. Files under
     * FileUtils.getPhotoDir() are marked private. The list is sorted newest first by last-modified
     * time. A missing or unreadable folder gives an empty list; any exception gives null.
     */
    private List<PhotoResBean> loadPhotosFromDir(final Context context, final String path) {
        try {
            List<PhotoResBean> result = new ArrayList<>();
            File[] files = new File(path).listFiles();
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile() && file.exists() && !file.isHidden() && FileUtils.isPhotoFile(file.getName(), true)) {
                        PhotoResBean photo = PhotoResBean.fromPath(file.getAbsolutePath());
                        if (photo != null) {
                            boolean isPrivate = !TextUtils.isEmpty(file.getAbsolutePath()) && file.getAbsolutePath().startsWith(FileUtils.getPhotoDir());
                            photo.setPrivate(isPrivate);
                            photo.setLastModified(file.lastModified());
                            result.add(photo);
                        }
                    }
                }
            }

            //排序
            Collections.sort(result, new Comparator<PhotoResBean>() {
                @Override
                public int compare(PhotoResBean bean1, PhotoResBean bean2) {
                    return compareBeans(bean1, bean2);
                }

                // Orders by descending lastModified and puts null beans after the rest; equal
                // times compare as 0.
                public int compareBeans(PhotoResBean bean1, PhotoResBean bean2) {
                    if (bean2 == null) {
                        return -1;
                    } else if (bean1 == null) {
                        return 1;
                    } else if (bean1.getLastModified() > bean2.getLastModified()) {
                        return -1;
                    } else {
                        return (bean1.getLastModified() >= bean2.getLastModified()) ? 0 : 1;
                    }
                }
            });

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the deleted page and keeps the user on a neighbour, or finishes when it was the only
     * photo. The pager first scrolls to the neighbour, and the removal runs 500 ms later. For the
     * last page it scrolls back one and just notifies the adapter. Otherwise it scrolls forward,
     * removes the old index and sets a new adapter. Example: at index 2 of five it pages to 3,
     * then removes 2, and the former index 3 now sits at 2.
     */
    private void removeCurrentPhoto() {
        if (photos.size() > 1) {
            final int position = currentIndex;
            if (position == photos.size() - 1) {
                mViewPager.setCurrentItem(currentIndex - 1, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The bounds check guards against the list having shrunk during the delay.
                        if(position < photos.size()) {
                            photos.remove(position);
                            pagerAdapter.notifyDataSetChanged();
                        }

                        suppressTitle = false;
                        updateTitle();
                    }
                }, 500);
            } else if (position == 0) {
                mViewPager.setCurrentItem(currentIndex + 1, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(position < photos.size()) {
                            photos.remove(position);
                            // A new adapter is set rather than notifying, and the pager jumps
                            // without animation to position, which now holds the photo that
                            // followed.
                            pagerAdapter = new PhotoPagerAdapter();
                            mViewPager.setAdapter(pagerAdapter);

                            currentIndex = position;
                            suppressTitle = false;
                            mViewPager.setCurrentItem(currentIndex, false);
                            updateTitle();
                        }

                    }
                }, 500);
            } else {
                currentIndex++;
                mViewPager.setCurrentItem(currentIndex, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(position < photos.size()) {
                            photos.remove(position);
                            pagerAdapter = new PhotoPagerAdapter();
                            mViewPager.setAdapter(pagerAdapter);

                            currentIndex = position;
                            suppressTitle = false;
                            mViewPager.setCurrentItem(currentIndex, false);
                            updateTitle();
                        }
                    }
                }, 500);
            }
        } else {
            finish();
        }

        // Runs right away, before the delayed removals above.
        suppressTitle = false;
    }

    /**
     * Builds one page view per entry of photos and remembers each view under its bean so
     * animateItem can find it.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private Map<PhotoResBean, View> photoViews = new HashMap<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPhotoView(container, position);
            return view;
        }

        @Override
        public int getCount() {
            // An empty or null list gives no pages.
            if (photos == null || photos.isEmpty()) {
                return 0;
            }
            return photos.size();
        }

        public View createPhotoView(ViewGroup container, int position) {
            Context context = TigerDisplay.this;
            View v = LayoutInflater.from(context).inflate(R.layout.c1, container, false);
            PhotoView photoView = v.findViewById(R.id.js);


            String path = photos.get(position).getPath();
            // Loading and the tap listener are skipped when the activity cannot load images; the
            // empty page is still added.
            if (AndroidLifecycleUtils.canLoadImage(TigerDisplay.this)) {
                photoView.setVisibility(View.VISIBLE);
                Picasso.get().load(new File(path)).fit().centerInside().into(photoView);

                photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        toggleBars(300L);
                    }
                });
            }

            container.addView(v);

            // Maps the bean to its view for later delete animation.
            if(position >= 0 && position < photos.size() && photos.get(position) != null){
                photoViews.put(photos.get(position), v);
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Plays the delete animation on the page for position if its view is still mapped.
         */
        public void animateItem(int position) {
            if(position >= 0 && position < photos.size()) {
                PhotoResBean photoResBean = photos.get(position);
                if(photoResBean != null && photoViews.get(photoResBean) != null){
                    Animation anim = AnimationUtils.loadAnimation(TigerDisplay.this, R.anim.m);
                    anim.setInterpolator(new DecelerateInterpolator());
                    photoViews.get(photoResBean).startAnimation(anim);
                }

            }
        }
    }

    /**
     * With EventBus this name makes the method a main-thread handler; any PhotoCloseEvent closes
     * this screen.
     */
    public void onEventMainThread(PhotoCloseEvent event) {
        if(event != null)
            finish();
    }
}
