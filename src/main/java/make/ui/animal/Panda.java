/*
 * Shows a two-column grid of downloadable scene resources fetched page by page from a resource
 * API, with a sliding side menu, pull-to-refresh and a full-screen download overlay. Loading runs
 * through ResourceLoadTask: onRefresh, onLoadMore and ResourceRefreshEvent cancel any current task
 * and start a new one, which fills the resources list the adapter displays, while page and
 * pageCount track paging. Tapping a grid item either applies an already downloaded resource or
 * starts the AlSRDS service. That service's progress comes back through DownloadReceiver into the
 * overlay and, at 100, into the database, downloadedIds and the adapter. EventBus handlers,
 * registered in onCreate and unregistered in onDestroy, keep the header and the downloaded-id set
 * in step.
 */
package make.ui.animal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.halcyon.squareprogressbar.SquareProgressBar;
import ch.halcyon.squareprogressbar.utils.PercentStyle;

import com.photoinhole.editor.frame.camera.R;
import com.slidemenu.animation.MenuAnimation;
import com.slidemenu.listener.MenuListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yz.common.util.OmAsyncTask;
import com.yz.core.event.ResourceRefreshEvent;
import com.yz.core.event.TopicEntryEvent;
import com.yz.view.RobotoTextView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import make.ptoes.AlSRDS;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.parcelable.Resource;

import west.adapter.ResourceAdapter;
import west.home.adapter.GenericViewHolder;
import west.home.adapter.ItemListener;
import west.home.adapter.LoadMoreAdapter;
import west.home.adapter.LoadMoreListener;
import west.analytics.Analytics;
import west.api.ApiFactory;
import west.api.model.ResourceListResponse;
import west.api.model.TagResponse;
import west.db.DbManager;
import west.db.entity.SceneRes;
import west.event.ApplyResourceEvent;
import west.event.HeaderChangedEvent;
import west.model.LongHolder;
import west.model.PhotoListChangedEvent;
import west.util.DisplayUtils;
import west.util.FileUtils;
import west.util.PhotoListHelper;
import west.util.PrefUtil;
import west.view.GridSpacingDecoration;
import west.view.MenuPanel;

/**
 * Acts as refresh listener, item listener, item action listener and load-more listener for its own
 * swipe layout and adapter, all wired in initViews and initRecyclerView.
 */
public class Panda extends Elephant
        implements SwipeRefreshLayout.OnRefreshListener, LoadMoreAdapter.ItemActionListener, ItemListener<Resource>, LoadMoreListener {

    /**
     * Fields marked BindView are filled by Panda_ViewBinding when ButterKnife.bind runs in
     * onCreate, so none may be read before that call.
     */
    @BindView(R.id.gy)
    RelativeLayout mRootLayout;
    @BindView(R.id.db)
    Toolbar mToolbar;

    @BindView(R.id.h1)
    View mContentHamburger;

    @BindView(R.id.gz)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.h0)
    RecyclerView mRecyclerView;

    @BindView(R.id.kw)
    LinearLayout mNoNetworkView;
    @BindView(R.id.kz)
    RobotoTextView mRetryBtn;
    @BindView(R.id.l0)
    LinearLayout mLoadingView;

    /**
     * Progress bar inside the download overlay; onItemClick loads the tapped resource's cover into
     * its image view and DownloadReceiver feeds it percentages.
     */
    @BindView(R.id.h7)
    SquareProgressBar downloadProgressV;
    /**
     * Download overlay; while it is visible, onViewClicked, onOptionsItemSelected and
     * popBackStackOrFinish use its visibility to block other actions and to make back close it.
     */
    @BindView(R.id.h6)
    FrameLayout downloadViewContainer;

    /**
     * Built in initSideMenu; popBackStackOrFinish closes it when menuView is visible.
     */
    MenuAnimation slidingMenu;
    MenuPanel sideMenu;

    View menuView;
    private ResourceAdapter adapter;

    /**
     * Backing list shared with the adapter by reference. A refresh clears it in onPreExecute and
     * on success puts two blank entries in front of the loaded items, while a page load appends.
     */
    private ArrayList<Resource> resources = new ArrayList<>();
    /**
     * Ids of resources already stored locally. It is filled from the database on refresh and grown
     * by completed downloads and LongHolder events, and the adapter receives it as its selected
     * ids.
     */
    private HashSet<Long> downloadedIds = new HashSet<>();
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime;

    /**
     * One-based page number for the list API. onLoadMore increments it before a page load, and a
     * failed page load steps it back.
     */
    private int page = 1;
    /**
     * Total pages reported by the last successful response; when page equals it, onLoadMore shows
     * the end footer instead of loading unless forced.
     */
    private int pageCount = 1;

    /**
     * The one current load. Each replacement cancels the old task first, and the task's running
     * flag lets onLoadMore ignore triggers while a load is in flight.
     */
    private ResourceLoadTask loadTask;
    /**
     * Resource whose download the overlay tracks. Receivers for other ids never update the
     * overlay, and a failure of this one clears it.
     */
    private Resource downloadingResource;
    /**
     * Cell size in pixels, used for both adapter items and the overlay cover; e.g. a 1080 px wide
     * screen where 2 dp is 6 px gives 540 - 6 = 534.
     */
    private int itemWidth;

    /**
     * Builds a launch intent for this screen carrying the guide_page flag that handleIntent reads.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Panda.class);
        intent.putExtra("guide_page", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set on the window before setContentView inflates the layout.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.aj);
        // Binding must come before initSideMenu and initViews, which both use the bound views.
        ButterKnife.bind(this);
        initSideMenu();
        itemWidth = getResources().getDisplayMetrics().widthPixels/2 - DisplayUtils.dpToPx(this, 2.0f);
        initViews();
        handleIntent(getIntent());

        // Registration lets the onEventMainThread handlers receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Both storage permissions are requested together if either is missing; request code 110
        // is matched in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 110);
        }

        Analytics.logEvent(this, "homepage", null);
        PrefUtil.putLong(this, "launch_time", System.currentTimeMillis());
    }

    /**
     * Reads the guide_page extra; a null intent returns at once.
     */
    private void handleIntent(Intent intent) {
        if(intent == null)
            return;
        boolean launchGuidePage = intent.getBooleanExtra("guide_page", false);
        if(launchGuidePage){
        }
    }

    /**
     * Installs the toolbar as action bar with no title, then builds the sliding animation between
     * the inflated menu and the hamburger view, starting closed. MenuPanel takes over the same
     * inflated menu view.
     */
    private void initSideMenu() {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle(null);
        }

        // The menu is added to the root layout, and popBackStackOrFinish treats its visibility as
        // the menu being open.
        menuView = LayoutInflater.from(this).inflate(R.layout.ak, null);
        mRootLayout.addView(menuView);
        slidingMenu = new MenuAnimation.Builder(menuView, menuView.findViewById(R.id.h5), mContentHamburger)
                .setDelay(150L)
                .setActionBarView(mToolbar)
                .setClosedOnStart(true)
                .setListener(new MenuListener() {
                    @Override
                    public void onOpened() {
                        Analytics.logEvent(getApplicationContext(), "homepage", "openMenu");
                    }

                    @Override
                    public void onClosed() {
                        Analytics.logEvent(getApplicationContext(), "homepage", "closeMenu");
                    }
                })
                .build();

        sideMenu = new MenuPanel(this, menuView);
    }

    /**
     * The adapter must exist before the first ResourceLoadTask, because that task's onPreExecute
     * calls adapter.notifyDataSetChanged.
     */
    private void initViews() {
        mLoadingView.setVisibility(View.GONE);
        initProgressView();
        initRecyclerView();
        mRefreshLayout.setColorSchemeResources(R.color.el);
        mRefreshLayout.setOnRefreshListener(this);

        loadTask = new ResourceLoadTask(true);
        loadTask.execute();
        // Posted to the view's queue, so the indicator is switched on after the current layout
        // pass.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Styles the overlay bar with rounded corners, centered percentage text in a light color and
     * partial opacity.
     */
    private void initProgressView() {
        downloadProgressV.setRoundedCorners(true, 10.0f);
        downloadProgressV.showProgress(true);
        downloadProgressV.setColor("#44B6D4");
        PercentStyle innerPercentStyle = new PercentStyle(Paint.Align.CENTER, 150.0f, true);
        innerPercentStyle.setTextColor(Color.parseColor("#fafafa"));
        downloadProgressV.setPercentStyle(innerPercentStyle);
        downloadProgressV.setOpacity(70);
    }

    /**
     * The adapter starts in the loading state and routes item taps, header actions and load-more
     * triggers back to this activity.
     */
    private void initRecyclerView() {
        adapter = new ResourceAdapter(this, resources, true);
        adapter.setLoading(true);

        adapter.setItemSize(itemWidth);

        adapter.setItemListener(this);
        adapter.setActionListener(this);
        adapter.setLoadMoreListener(this);
        // Two columns, so each cell is about half the screen width, matching itemWidth.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(this, 6.0f), 1));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The retry button and the overlay container both route here, but every click is ignored while
     * the overlay is visible. A click on the overlay also finds no case in the switch, so only
     * retry triggers a refresh.
     */
    @OnClick({R.id.kz, R.id.h6})
    public void onViewClicked(View v) {
        if(downloadViewContainer.getVisibility() == View.VISIBLE){
            return;
        }
        switch (v.getId()) {
            case R.id.kz:
                onRefresh();
                break;
        }
    }

    /**
     * Restarts paging from page 1. Any current task gets cancel(true) and is dropped before a new
     * refresh task starts.
     */
    @Override
    public void onRefresh() {
        page = 1;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ResourceLoadTask(true);
        loadTask.execute();
    }

    /**
     * Nothing happens while a load runs. At the last page, unless force is set, the end footer is
     * posted after 1000 ms. Otherwise page is advanced before the task starts, so page 2 of 5
     * loads page 3.
     */
    @Override
    public void onLoadMore(boolean force) {
        if(loadTask != null && loadTask.running){
            return;
        }
        if (page == pageCount && !force) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null) {
                        adapter.setFooterLayout(R.layout.cc);
                    }
                }
            }, 1000);
        } else {
            page++;
            if(loadTask != null){
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new ResourceLoadTask(false);
            loadTask.execute();
        }
    }

    /**
     * Already downloaded resources are applied at once. Otherwise a tap on the resource already
     * downloading only shows the overlay again, and any other tap makes it the tracked resource,
     * shows its cover and starts the download service.
     */
    @Override
    public void onItemClick(final GenericViewHolder holder, final Resource resource, int position){
        Analytics.logResourceEvent(this, resource.getId(), "clkInList");
        Analytics.logEvent(this, "homepage", "clk" + resource.getName());

        if(downloadedIds != null && downloadedIds.contains(resource.getId())) {
            applyResource(resource);
        } else {
            // Redraws the tapped cell once the download finishes. The holder's position is read
            // when this runs, and the redraw is skipped if the item is gone or out of range.
            Runnable refreshTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        int adapterPosition = holder.getAdapterPosition();
                        if(adapterPosition != RecyclerView.NO_POSITION && adapterPosition < adapter.getItemCount()){
                            adapter.notifyItemChanged(adapterPosition);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            if(downloadingResource != null && resource.getId() == downloadingResource.getId()){
                downloadViewContainer.setVisibility(View.VISIBLE);
                if(downloadedIds.contains(resource.getId())){
                    if(downloadViewContainer.getVisibility() == View.VISIBLE){
                        downloadViewContainer.setVisibility(View.GONE);
                        applyResource(resource);
                    }
                    downloadedIds.add(resource.getId());
                    adapter.setSelectedIds(downloadedIds);
                    if(refreshTask != null) {
                        mRecyclerView.post(refreshTask);
                    }
                }
            } else {
                downloadingResource = resource;
                downloadViewContainer.setVisibility(View.VISIBLE);
                // NetworkPolicy.OFFLINE makes Picasso serve the cover only from its caches, so the
                // overlay reuses the image the grid already fetched without a new request.
                Picasso.get().load(resource.getCoverImageUrl())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .resize(itemWidth, itemWidth)
                        .centerCrop()
                        .into(downloadProgressV.getImageView());
                // Reset so the percentage of an earlier download is not shown.
                downloadProgressV.setProgress(0);

                Intent intent = new Intent(this, AlSRDS.class);
                intent.putExtra("url", resource.getDownloadUrl());
                intent.putExtra("cateName", resource.getName());
                intent.putExtra("type", "scene");
                // The Handler is created on the main thread, so the receiver's callbacks run there
                // and may touch views and downloadedIds directly.
                intent.putExtra("receiver", new DownloadReceiver(new Handler(), resource, refreshTask));
                startService(intent);
                Analytics.logResourceEvent(this, resource.getId(), "download");
            }
        }
    }

    /**
     * Receives progress from the download service for one resource. Because it keeps its own
     * resource, an earlier download still completes for that resource after the overlay has moved
     * on to another.
     */
    private class DownloadReceiver extends ResultReceiver {
        private Resource resource;
        private Runnable onFinished;

        public DownloadReceiver(Handler handler, Resource resource, Runnable onFinished) {
            super(handler);
            this.resource = resource;
            this.onFinished = onFinished;
        }

        @Override
        @SuppressLint("StringFormatInvalid")
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // result code of a download progress update
            if (resultCode == 8344) {
                // A negative progress value signals failure.
                int progress = resultData.getInt("progress");
                if(progress < 0){
                    onDownloadFailed();
                } else {
                    // The overlay shows this percentage only while this receiver's resource is the
                    // tracked one and the overlay is visible.
                    if (downloadingResource != null && resource.getId() == downloadingResource.getId()
                            && downloadViewContainer.getVisibility() == View.VISIBLE) {
                        downloadProgressV.setProgress(progress);
                    }
                    // Checking the set first means completion runs only once even if 100 arrives
                    // twice, and it is skipped if the id is already known, e.g. from an earlier
                    // LongHolder event.
                    if (progress == 100 && !downloadedIds.contains(resource.getId())) {
                        downloadedIds.add(resource.getId());
                        onDownloadComplete(resource);
                    }
                }
            }
        }

        /**
         * Stores the scene in the database with the path toAbsolute(".resource/scene/<name>"),
         * then broadcasts its id as a LongHolder, which this activity also receives. If the
         * overlay still shows this resource, it is closed and the resource applied; last, the
         * adapter selection and the tapped cell are refreshed.
         */
        private void onDownloadComplete(Resource resource) {
            String path = FileUtils.toAbsolute(".resource/scene/" + resource.getName());
            SceneRes sceneRes = SceneRes.fromResource(resource, path);
            DbManager.getInstance(Panda.this).saveSceneRes(sceneRes);
            EventBus.getDefault().post(new LongHolder(resource.getId()));

            if (downloadingResource != null && resource.getId() == downloadingResource.getId()
                    && downloadViewContainer.getVisibility() == View.VISIBLE) {
                downloadViewContainer.setVisibility(View.GONE);
                applyResource(resource);
            }
            downloadedIds.add(resource.getId());
            if(adapter != null) {
                adapter.setSelectedIds(downloadedIds);
            }
            if(onFinished != null) {
                mRecyclerView.post(onFinished);
            }
        }

        /**
         * Only the tracked resource's failure clears it, so a later tap downloads it again. The
         * overlay is closed and the toast shown only while the overlay is visible.
         */
        private void onDownloadFailed() {
            if (downloadingResource == null || resource.getId() != downloadingResource.getId()) {
                return;
            }
            if (downloadViewContainer.getVisibility() == View.VISIBLE) {
                downloadViewContainer.setVisibility(View.GONE);
                Toast.makeText(Panda.this, getString(R.string.dj), Toast.LENGTH_SHORT).show();
            }
            downloadingResource = null;
        }
    }

    /**
     * Logs the apply and posts ApplyResourceEvent. Type 4 resources then open ThrLion with the
     * resource id, and every other type opens Lion with the "scene" action and the id.
     */
    private void applyResource(Resource resource) {
        Analytics.logResourceEvent(this, resource.getId(), "apply");
        EventBus.getDefault().post(new ApplyResourceEvent(resource.getId()));
        Analytics.logEvent(this, "applyscene", resource.getName());
        Analytics.logEvent(this, "storehomepage", "apply" + resource.getName());
        if(resource.getType() == 4){
            startActivity(ThrLion.createIntent(this, resource.getId(), false, "enter_3dl"));
            Analytics.logStep(getApplicationContext(), "4", "start");
            Analytics.logStep(getApplicationContext(), "5", "start");
            Analytics.logStep(getApplicationContext(), "6", "start");

            Analytics.logStep(getApplicationContext(), "4", "pick");
            Analytics.logStep(getApplicationContext(), "5", "pick");
            Analytics.logStep(getApplicationContext(), "6", "pick");
        } else {
            startActivity(Lion.createActionIntent(this, "scene",
                    4, resource.getId()));
        }
    }

    /**
     * Maps header action codes 0 to 4 to their screens; any other code does nothing.
     */
    @Override
    public void onItemAction(GenericViewHolder holder, int action) {
        if (action == 0) {
            startActivity(HeronLion.start(this, false, "enter_bgm"));
            Analytics.logEvent(getApplicationContext(), "homepage", "Lev");
        } else if (action == 1) {
            startActivity(Lion.createActionIntent(this, "null", -1, -1L));
            Analytics.logEvent(getApplicationContext(), "homepage", "clickcamera");
        } else if (action == 2) {
            startActivity(Carrot.createIntent(this));
            Analytics.logEvent(this, "homepage", "clickalbumn");
        } else if (action == 3) {
            startActivity(new Intent(this, Giraffe.class));
            Analytics.logEvent(getApplicationContext(), "homepage", "clickhistory");
        } else if(action == 4){
            startActivity(ThrPk.newIntent(this, false, null, "enter_3dm"));
            Analytics.logEvent(getApplicationContext(), "homepage", "3D");
        }
    }

    /**
     * When request 110 returns grants for both permissions, the activity relaunches itself in a
     * fresh task that clears the old one, with no transition. Any denial leaves the screen as it
     * is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 110 && grantResults.length >= 2){
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED ){
                Intent intent = new Intent(this, Panda.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        }
    }

    /**
     * Clearing the menu and returning true leaves an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the overlay is visible, every item selection is consumed here.
        if(downloadViewContainer.getVisibility() == View.VISIBLE){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches tag "114" asynchronously and stores show_edit_result as true only when its value is
     * "B". A failed call stores false, and a response without data leaves the preference
     * unchanged.
     */
    private void requestEditFlag() {
        ApiFactory.getTagApi().getTag("114").enqueue(new Callback<TagResponse>() {
            @Override
            public void onResponse(Call<TagResponse> call, Response<TagResponse> response) {
                TagResponse tagListResponse = response.body();
                if (tagListResponse != null && tagListResponse.getData() != null) {
                    String result = tagListResponse.getData().getValue();
                    PrefUtil.putBoolean(getApplicationContext(), "show_edit_result", TextUtils.equals("B", result));
                }
            }

            @Override
            public void onFailure(Call<TagResponse> call, Throwable t) {
                PrefUtil.putBoolean(getApplicationContext(), "show_edit_result", false);
            }
        });
    }

    /**
     * The first press, or a press more than 2000 ms after the last toast, shows the exit toast and
     * restarts the window. A second press within it fetches the edit flag and finishes, so presses
     * at 0 and 1500 ms exit, while 0 and 2500 ms only toast twice.
     */
    private boolean handleBackPress() {
        if(System.currentTimeMillis() - lastBackPressTime > 2000){
            Toast.makeText(this, getString(R.string.h9), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            requestEditFlag();
            finish();
        }
        return true;
    }

    /**
     * Back first closes the overlay, then the side menu, and only then reaches the double-press
     * exit check.
     */
    @Override
    public boolean popBackStackOrFinish() {
        boolean result = true;
        if(downloadViewContainer.getVisibility() == View.VISIBLE){
            downloadViewContainer.setVisibility(View.GONE);
        } else if(menuView.getVisibility() == View.VISIBLE) {
            slidingMenu.close();
        } else {
            if(!handleBackPress()){
                result = super.popBackStackOrFinish();
            }
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hardware menu key is swallowed here, so it cannot open the options menu.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Refreshes the photo list helper whenever the photo list changes.
     */
    public void onEventMainThread(PhotoListChangedEvent event) {
        if(event != null){
            PhotoListHelper.update(this);
        }
    }

    /**
     * Position 0 is the header row, so it is redrawn and scrolled into view.
     */
    public void onEventMainThread(HeaderChangedEvent event) {
        if(event != null && adapter != null){
            adapter.notifyItemChanged(0);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * An id of 0 is ignored. Otherwise the id joins the set and the whole list is rebound so every
     * cell redraws its downloaded state; an exception from the rebind is printed and dropped.
     */
    public void onEventMainThread(LongHolder longHolder) {
        if(longHolder != null && longHolder.value != 0 && adapter != null){
            downloadedIds.add(longHolder.value);
            if(adapter != null) {
                adapter.setSelectedIds(downloadedIds);
            }
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception ignore){
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Starts a fresh refresh task and shows the header again. Unlike onRefresh, it leaves page
     * unchanged.
     */
    public void onEventMainThread(ResourceRefreshEvent event) {
        if(event != null) {
            if(loadTask != null){
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new ResourceLoadTask(true);
            loadTask.execute();

            if(adapter != null){
                adapter.notifyItemChanged(0);
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    public void onEventMainThread(TopicEntryEvent event) {
        // Stored before the null check, so any delivered event sets the preference.
        PrefUtil.putBoolean(this, "show_topic_entry", true);
        if(event != null && adapter != null){
            adapter.notifyItemChanged(0);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void onDestroy() {
        // The load is cancelled before the adapter reference is cleared; callbacks that check
        // adapter for null skip their work afterwards.
        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        if(adapter != null){
            adapter.triggerLoadMore();
            adapter = null;
        }

        Analytics.endSession(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads one page off the main thread. onPreExecute resets the views and, on refresh, empties
     * the list; doInBackground fetches the page into loadedResources; onPostExecute merges them
     * into resources on the main thread. refresh chooses between replacing the list and appending
     * to it.
     */
    private class ResourceLoadTask extends OmAsyncTask<Object, Object, Boolean> {

        private boolean refresh;
        private ArrayList<Resource> loadedResources;
        private String errorCode;
        private String errorMessage;
        private long startTime;
        /**
         * Cleared at the end of onPostExecute; onLoadMore reads it to skip overlapping loads.
         */
        boolean running = true;

        private ResourceLoadTask(boolean refresh) {
            this.refresh = refresh;
            this.running = true;
        }

        @Override
        protected void onPreExecute() {
            if (!refresh) {
                mLoadingView.setVisibility(View.GONE);
                mNoNetworkView.setVisibility(View.GONE);
            } else {
                // The shared list is emptied and the adapter notified at once, so the adapter
                // never holds stale positions while the new page loads.
                resources.clear();
                adapter.notifyDataSetChanged();
                mLoadingView.setVisibility(View.GONE);
                mNoNetworkView.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(true);
            }
            loadedResources = new ArrayList<>();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // Downloaded ids are reloaded only on refresh. Paging keeps the current set.
                // The set is read on the main thread, so it is changed there too.
                if(refresh) {
                    final HashSet<Long> ids = DbManager.getInstance(Panda.this).getResourceIds();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadedIds.clear();
                            if (ids != null) {
                                downloadedIds.addAll(ids);
                            }
                        }
                    });
                }

                // page is read from the activity when the request is built, and pageCount is
                // written from the response on this background thread.
                Call<ResourceListResponse> call = ApiFactory.getResourceApi().listResources(page,null);
                Response<ResourceListResponse> response = call.execute();
                if (response != null && response.isSuccessful()) {
                    ResourceListResponse listResponse = response.body();
                    // A successful response without data or without a list falls through to return
                    // false, the same as a failure.
                    if (listResponse.getData() != null && listResponse.getData().getList() != null) {
                        pageCount = listResponse.getData().getPageCount();
                        for (Resource resource : listResponse.getData().getList()) {
                            loadedResources.add(resource);
                        }
                        return true;
                    }
                } else {
                    // errorMessage is built as URL, then resolved IP, then HTTP message, e.g.
                    // "<url> ip: <ip> err: Not Found", and errorCode holds the HTTP status.
                    if (call.request() != null && call.request().url() != null) {
                        errorMessage = call.request().url().toString();
                        errorMessage += " ip: " + ApiFactory.resolveIp(call.request().url().host());
                    }
                    if (response != null) {
                        errorCode = String.valueOf(response.code());
                        errorMessage += " err: " + response.message();
                    }
                }

                // keep the refresh indicator visible for at least two seconds on failure
                if (refresh) {
                    long costTime = System.currentTimeMillis() - startTime;
                    if (costTime < 2000) {
                        try {
                            Thread.sleep(2000 - costTime);
                        } catch (InterruptedException ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached by every failure path, including exceptions, which are printed and dropped.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            if (refresh) {
                // Posted so the indicator is turned off after any pending layout work.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                });
            }
            // A failed refresh shows the no-network view. A failed page load shows the end footer
            // and steps the page back, so the next load asks for it again.
            // The error is logged with defaults when codes are missing.
            if (!loaded) {
                mLoadingView.setVisibility(View.GONE);
                if (refresh) {
                    mNoNetworkView.setVisibility(View.VISIBLE);
                } else {
                    page--;
                    mRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if(adapter != null) {
                                adapter.setFooterLayout(R.layout.cc);
                            }
                        }
                    });
                }
                if (TextUtils.isEmpty(errorCode)) {
                    errorCode = "-1";
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "unknown";
                }
                Analytics.logRequestError(Panda.this, errorCode, "SCENE_HOME", errorMessage);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mNoNetworkView.setVisibility(View.GONE);
                if (refresh) {
                    // Two blank entries lead the list on refresh, and paging appends after them,
                    // so loaded item n sits at list index n + 2.
                    resources.add(new Resource());
                    resources.add(new Resource());
                    resources.addAll(loadedResources);
                    if(adapter != null) {
                        adapter.setHeaderLayout(R.layout.cf);
                        adapter.setSelectedIds(downloadedIds);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    resources.addAll(loadedResources);
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Cleared last, so onLoadMore stays blocked until the new items are in the list.
            running = false;
        }
    }
}
