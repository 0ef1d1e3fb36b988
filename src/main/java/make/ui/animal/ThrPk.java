/*
 * Shows a paged two-column grid of downloadable scenes. A tapped scene is applied at once if it is
 * already stored locally; otherwise the AlSRDS service downloads it while a progress overlay
 * covers the screen. SceneLoadTask fetches pages from the resource API and appends them to the
 * shared resources list behind the ResourceAdapter, and onLoadMore and reloadScenes replace the
 * running task. DownloadReceiver gets progress from the service on the main thread, records
 * finished scenes in the database and the downloadedIds set, and applies the selected one. While
 * the overlay is visible, clicks and menu items are held off, and a back press only closes the
 * overlay.
 */
package make.ui.animal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.halcyon.squareprogressbar.SquareProgressBar;
import ch.halcyon.squareprogressbar.utils.PercentStyle;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yz.common.util.OmAsyncTask;
import com.yz.view.RobotoTextView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import make.ptoes.AlSRDS;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.parcelable.Resource;

import west.adapter.ResourceAdapter;
import west.home.adapter.GenericViewHolder;
import west.home.adapter.ItemListener;
import west.home.adapter.LoadMoreListener;
import west.api.ApiFactory;
import west.api.model.ResourceListResponse;
import west.db.DbManager;
import west.db.entity.SceneRes;
import west.event.FinishEvent;
import west.event.ApplyResourceEvent;
import west.event.ResourceDownloadedEvent;
import west.analytics.Analytics;
import west.util.DisplayUtils;
import west.util.FileUtils;
import west.util.GuideStrings;
import west.view.GridSpacingDecoration;
import west.view.GuideDialog;
import west.view.GuideItemProvider;

/**
 * Acts as its own grid adapter's item listener and load-more listener, both set in setupGrid.
 */
public class ThrPk extends ElephantPicture implements ItemListener<Resource>, LoadMoreListener {
  @BindView(R.id.hi) View mPreviewView;
  @BindView(R.id.g4) ImageView mSelPreView;
  @BindView(R.id.h7) SquareProgressBar downloadProgressV;
  @BindView(R.id.h6) FrameLayout downloadViewContainer;
  @BindView(R.id.h0) RecyclerView mRecyclerView;
  @BindView(R.id.kw) LinearLayout mNoNetworkView;
  @BindView(R.id.kz) RobotoTextView mRetryBtn;
  @BindView(R.id.l0) LinearLayout mLoadingView;

  /**
   * Backing list shared by reference with gridAdapter; SceneLoadTask clears it on a refresh and
   * appends each fetched page, then notifies the adapter.
   */
  private ArrayList<Resource> resources = new ArrayList<>();
  private ResourceAdapter gridAdapter;
  private SceneLoadTask loadTask;

  /**
   * 1-based page of the latest requested load; onLoadMore raises it before a load-more and a
   * failed load-more lowers it again, while totalPages comes from the latest successful response's
   * page count.
   */
  private int page = 1;
  private int totalPages = 1;
  private boolean is4Challenge;
  private String imagePath, imageBackPath, fromAction, actionPath;
  /**
   * Ids of scenes stored locally, refilled from the database on each refresh load and extended
   * when a download reaches 100; it decides whether a tap applies or downloads, and it is handed
   * to the adapter as its selected ids.
   */
  private HashSet<Long> downloadedIds = new HashSet<>();
  /**
   * Scene whose download the overlay currently shows; progress drawing and auto-apply act only for
   * a receiver whose resource has this id.
   */
  private Resource selectedResource;
  private int itemWidth;
  private GuideDialog guideDialog;
  private boolean fromGuide;

  /**
   * Receives clicks for the overlay container, back, guide and retry views bound in
   * ThrPk_ViewBinding; the overlay itself has no case, so tapping it only swallows the click.
   */
  @OnClick({R.id.h6, R.id.fl, R.id.fj, R.id.kz}) public void onViewClicked(View view) {
    // 如果Download中，就不要处理了
    if (downloadViewContainer.getVisibility() == View.VISIBLE) return;

    switch (view.getId()) {
      case R.id.fl:
        onBackPressed();
        break;
      case R.id.fj:
        showGuide();
        break;
      case R.id.kz:
        reloadScenes();
        break;
    }
  }

  /**
   * The dialog is kept in guideDialog so onDestroy can dismiss it if it is still showing.
   */
  private void showGuide() {
    guideDialog = new GuideDialog()
        .setGuides(GuideStrings.SCENE_PICK)
        .setCancelableOutside(false)
        .setShowClose(true)
        .setAutoPlay(false)
        .setItemProvider(new GuideItemProvider())
        .show(getFragmentManager());

    Analytics.logEvent(getApplicationContext(), "ShowGuide");
    Analytics.logEvent(this, "3dpickpage", "ShowGuide");
  }

  /**
   * Entry without picked images: the image paths stay null, so the preview is hidden and
   * applyResource opens ThrLion.
   */
  public static Intent newIntent(Context context, boolean is4Challenge, String fromAction, String actionPath) {
    return newIntent(context, is4Challenge, fromAction, actionPath, false);
  }

  public static Intent newIntent(Context context, boolean is4Challenge, String fromAction, String actionPath,
                                 boolean fromGuide) {
    Intent intent = new Intent(context, ThrPk.class);
    intent.putExtra("from_save", false);
    intent.putExtra("is_4_challenge", is4Challenge);
    intent.putExtra("from_action", fromAction);
    intent.putExtra("action_path", actionPath);
    intent.putExtra("fromGuide", fromGuide);
    return intent;
  }

  /**
   * Entry with foreground and back images; fromGuide isn't put here, so readIntentExtras reads
   * false, and when both paths are non-empty applyResource opens ThrEd with them.
   */
  public static Intent newIntentWithImages(Context context, String path, String backPath, boolean is4Challenge,
                                           String fromAction, String actionPath) {
    Intent intent = new Intent(context, ThrPk.class);
    intent.putExtra("image_path", path);
    intent.putExtra("image_back_path", backPath);
    intent.putExtra("from_save", false);
    intent.putExtra("is_4_challenge", is4Challenge);
    intent.putExtra("from_action", fromAction);
    intent.putExtra("action_path", actionPath);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ar);
    ButterKnife.bind(this);
    EventBus.getDefault().register(this);

    // Must follow ButterKnife.bind, since reading the extras already shows or hides the bound
    // preview views; initViews then starts the first load.
    readIntentExtras(getIntent());
    initViews();

    // The enter_3dm path marks steps 1 to 3 as started; applyResource logs the matching pick steps
    // when a scene is used.
    if (!TextUtils.isEmpty(actionPath)) {
      switch (actionPath) {
        case "enter_3dm":
          Analytics.logStep(getApplicationContext(), "1", "start");
          Analytics.logStep(getApplicationContext(), "2", "start");
          Analytics.logStep(getApplicationContext(), "3", "start");
          break;
      }
    }
  }

  private void initViews() {
    // Each cell is half the screen width less 2 dp in pixels, e.g. a 1080 px wide screen gives 540
    // px minus that offset; the same size is used for the adapter items and for resizing the cover
    // in the overlay.
    itemWidth = (getResources().getDisplayMetrics().widthPixels / 2) - DisplayUtils.dpToPx(this, 2f);
    mLoadingView.setVisibility(View.VISIBLE);

    setupProgressBar();
    setupGrid();

    // The first load is a refresh, so it clears the list and shows the loading view.
    loadTask = new SceneLoadTask(true);
    loadTask.execute();
  }

  private void setupProgressBar() {
    downloadProgressV.setRoundedCorners(true, 10F);
    downloadProgressV.showProgress(true);
    downloadProgressV.setColor("#44B6D4");
    PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER, 150F, true);
    percentStyle.setTextColor(Color.parseColor("#fafafa"));
    downloadProgressV.setPercentStyle(percentStyle);
    downloadProgressV.setOpacity(70);
  }

  private void setupGrid() {
    gridAdapter = new ResourceAdapter(this, resources, true);
    gridAdapter.setHeaderHidden(true);
    gridAdapter.setLoading(true);
    gridAdapter.setItemSize(itemWidth);
    gridAdapter.setItemListener(this);
    gridAdapter.setLoadMoreListener(this);

    // Two spans, matching itemWidth being half the screen width.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(this, 6f), 1));
    mRecyclerView.setAdapter(gridAdapter);
  }

  private void readIntentExtras(Intent intent) {
    is4Challenge = intent.getBooleanExtra("is_4_challenge", false);
    imagePath = intent.getStringExtra("image_path");
    imageBackPath = intent.getStringExtra("image_back_path");
    fromAction = intent.getStringExtra("from_action");
    actionPath = intent.getStringExtra("action_path");
    fromGuide = intent.getBooleanExtra("fromGuide", false);

    // 显示前景图
    if (!TextUtils.isEmpty(imagePath)) {
      mPreviewView.setVisibility(View.VISIBLE);
      Picasso.get().load("file:///" + imagePath).into(mSelPreView);

    } else {
      mPreviewView.setVisibility(View.GONE);
    }
  }

  /**
   * Called by the retry button: restarts at page 1, cancelling any running task before starting a
   * refresh that clears the list.
   */
  public void reloadScenes() {
    page = 1;
    if (null != loadTask) {
      loadTask.cancel(true);
      loadTask = null;
    }
    loadTask = new SceneLoadTask(true);
    loadTask.execute();
  }

  @Override public void onLoadMore(final boolean isRefresh) { // 底部加载
    // Ignores the request while a load is still running, so scrolling near the end doesn't start
    // overlapping page loads.
    if (loadTask != null && loadTask.loading) return;
    // On the last page a non-refresh request loads nothing and sets the end footer after 1 s
    // instead; e.g. with totalPages 3, page 3 shows the footer, while page 2 becomes 3 and that
    // page is fetched.
    if (page == totalPages && !isRefresh) {
      mRecyclerView.postDelayed(new Runnable() {
        @Override public void run() {
          // The adapter is nulled in onDestroy, and this delayed runnable may run after that.
          if (null == gridAdapter) {
            return;
          }
          View view = LayoutInflater.from(ThrPk.this).inflate(R.layout.cc, null);
          TextView tv = view.findViewById(R.id.kh);
          tv.setTextColor(ContextCompat.getColor(ThrPk.this, R.color.f3));
          gridAdapter.setFooterView(view);
        }
      }, 1000);
    } else {
      page++;
      if (null != loadTask) {
        loadTask.cancel(true);
        loadTask = null;
      }
      loadTask = new SceneLoadTask(false);
      loadTask.execute();
    }
  }

  @Override public void onItemClick(final GenericViewHolder holder, final Resource item, final int position) {
    Analytics.logResourceEvent(this, item.getId(), "clkInList");
    Analytics.logEvent(this, "3dpickpage", "clk" + item.getName());

    // 如果本地有资源的话，直接应用
    if (downloadedIds != null && downloadedIds.contains(item.getId())) {
      applyResource(item);
      return;
    }
    // Redraws the tapped cell once its scene is downloaded, looking up the holder's current
    // adapter position because the list may have changed since the tap, and returning if the
    // holder is gone or past the end.
    final Runnable task = new Runnable() {
      @Override public void run() {
        try {
          int realPosition = holder.getAdapterPosition();
          if (realPosition == RecyclerView.NO_POSITION || realPosition >= gridAdapter.getItemCount()) return;

          gridAdapter.notifyItemChanged(realPosition);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    // Tapping the already selected scene again only reopens the overlay; no second download is
    // started.
    if (selectedResource != null && item.getId() == selectedResource.getId()) {
      downloadViewContainer.setVisibility(View.VISIBLE);
      if (downloadedIds.contains(item.getId())) {
        if (downloadViewContainer.getVisibility() == View.VISIBLE) {
          downloadViewContainer.setVisibility(View.GONE);
          applyResource(item);
        }
        downloadedIds.add(item.getId());
        gridAdapter.setSelectedIds(downloadedIds);
        if (task != null) mRecyclerView.post(task);
      }
    } else {
      // A new scene: select it, show its cover from Picasso's cache only (NetworkPolicy.OFFLINE)
      // inside the progress bar, and reset progress to 0.
      selectedResource = item;
      downloadViewContainer.setVisibility(View.VISIBLE);
      Picasso.get().load(item.getCoverImageUrl())
          .networkPolicy(NetworkPolicy.OFFLINE)
          .resize(itemWidth, itemWidth)
          .centerCrop()
          .into(downloadProgressV.getImageView());
      downloadProgressV.setProgress(0);

      // 启动下载服务
      Intent intent = new Intent(this, AlSRDS.class);
      intent.putExtra("url", item.getDownloadUrl());
      intent.putExtra("cateName", item.getName());
      intent.putExtra("type", "scene");
      // A fresh receiver per download, bound to this tap's resource and redraw task; its Handler
      // is created here on the main thread, so results arrive there and may touch views.
      DownloadReceiver receiver = new DownloadReceiver(new Handler(), item, task);
      intent.putExtra("receiver", receiver);
      startService(intent);
      Analytics.logResourceEvent(this, item.getId(), "download");
    }
  }

  /**
   * Broadcasts the choice on EventBus, then opens ThrLion with just the scene id when either image
   * path is missing, otherwise ThrEd with both images and the challenge and action extras.
   */
  private void applyResource(Resource resource) {
    Analytics.logResourceEvent(this, resource.getId(), "apply");
    EventBus.getDefault().post(new ApplyResourceEvent(resource.getId()));
    Analytics.logEvent(this, "applyscene", resource.getName());
    Analytics.logEvent(this, "storehomepage", "apply" + resource.getName());

    if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(imageBackPath)) {
      startActivity(ThrLion.createIntent(this, resource.getId(), false, actionPath, fromGuide));
      Analytics.logStep(getApplicationContext(), "1", "pick");
      Analytics.logStep(getApplicationContext(), "2", "pick");
      Analytics.logStep(getApplicationContext(), "3", "pick");

    } else {
      startActivity(ThrEd.createIntent(this,
          resource.getId(),
          imagePath,
          imageBackPath,
          is4Challenge,
          fromAction,
          actionPath));
      Analytics.logStep(getApplicationContext(), actionPath, "pick");
    }

    Analytics.logEvent(this, "DoneStep3");
  }

  /**
   * Consumes every menu item while the overlay is shown.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // 如果Download中，就不要处理了
    if (downloadViewContainer.getVisibility() == View.VISIBLE) return true;
    return super.onOptionsItemSelected(item);
  }

  /**
   * Unregisters from EventBus, dismisses the guide and cancels the load; gridAdapter is then set
   * to null, which the delayed footer runnable and the task's result handling check for.
   */
  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    if (guideDialog != null) {
      guideDialog.dismiss();
      guideDialog = null;
    }
    if (null != loadTask) {
      loadTask.cancel(true);
      loadTask = null;
    }

    if (null != gridAdapter) {
      gridAdapter.triggerLoadMore();
      gridAdapter = null;
    }
    super.onDestroy();
  }

  /**
   * A back press while the overlay is shown only hides it; later results from the receiver still
   * save a finished scene but don't apply it, since they check that the overlay is visible.
   */
  @Override public boolean popBackStackOrFinish() {
    if (downloadViewContainer.getVisibility() == View.VISIBLE) {
      downloadViewContainer.setVisibility(View.GONE);
      return true;
    }
    return super.popBackStackOrFinish();
  }

  /**
   * Closes this screen when a FinishEvent is posted; it is received on the main thread while
   * registered between onCreate and onDestroy.
   */
  public void onEventMainThread(FinishEvent event) {
    if (event != null) {
      finish();
    }
  }

  /**
   * Loads one page of scenes in the background; a refresh clears the list first and uses the
   * loading and no-network views, otherwise the page is appended and a failure shows a footer.
   */
  private class SceneLoadTask extends OmAsyncTask {
    /**
     * Read by onLoadMore to skip new requests; set false only at the end of onLoadResult.
     */
    boolean loading = true;
    private ArrayList<Resource> scenes;
    private boolean refresh;
    private long startTime;
    private String errorCode, errorMessage;

    private SceneLoadTask(boolean refresh) {
      this.refresh = refresh;
      this.loading = true;
    }

    @Override protected void onPreExecute() {
      if (!refresh) {
        mLoadingView.setVisibility(View.GONE);
        mNoNetworkView.setVisibility(View.GONE);
      } else {
        // reset
        resources.clear();
        gridAdapter.notifyDataSetChanged();

        mLoadingView.setVisibility(View.VISIBLE);
        mNoNetworkView.setVisibility(View.GONE);
      }
      // Each run collects into its own list, which is added to resources only on the main thread
      // in onLoadResult.
      scenes = new ArrayList<>();
      startTime = System.currentTimeMillis();
    }

    @Override protected Object doInBackground(Object[] params) {
      return loadInBackground(params);
    }

    protected Boolean loadInBackground(Object... params) {
      try {
        // The set is read on the main thread, so it is changed there too.
        if (refresh) {
          DbManager dbManager = DbManager.getInstance(ThrPk.this);
          final HashSet<Long> ids = dbManager.getResourceIds();
          runOnUiThread(new Runnable() {
            @Override public void run() {
              downloadedIds.clear();
              if (ids != null) downloadedIds.addAll(ids);
            }
          });
        }
        // Blocking Retrofit call for the current page; it runs off the main thread.
        Call<ResourceListResponse> call = ApiFactory.getResourceApi().listResources(page, 4);

        Response<ResourceListResponse> response = call.execute();
        if (response != null && response.isSuccessful()) {
          ResourceListResponse sceneResponse = response.body();
          // Success needs both data and its list; otherwise control falls through and counts as a
          // failure with no error code set.
          if (sceneResponse.getData() != null && sceneResponse.getData().getList() != null) {
            totalPages = sceneResponse.getData().getPageCount();
            for (Resource scene : sceneResponse.getData().getList()) {
              scenes.add(scene);
            }
            return true;
          }
        } else {
          // On an HTTP failure the message is built from the request URL, the resolved IP of its
          // host and the response message, for the error log in onLoadResult.
          if (call.request() != null && call.request().url() != null) {
            errorMessage = call.request().url().toString();
            errorMessage = errorMessage + " ip: " + ApiFactory.resolveIp(call.request().url().host());
          }
          if (response != null) {
            errorCode = String.valueOf(response.code());
            errorMessage = errorMessage + " err: " + response.message();
          }
        }

        // 首次加载至少显示2秒的加载界面
        if (refresh) {
          // Only failed requests reach this wait, because a successful page returns above; e.g. a
          // refresh failing after 500 ms sleeps 1500 ms more, so the loading view stays for at
          // least 2 s.
          long current = System.currentTimeMillis();
          if (current - startTime < 2000) {
            try {
              Thread.sleep(2000 - (current - startTime));
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Any exception, including an IOException from the network, ends here and is reported as a
      // failed load.
      return false;
    }

    @Override protected void onPostExecute(Object o) {
      onLoadResult((Boolean) o);
    }

    protected void onLoadResult(Boolean loaded) {
      if (!loaded) { // Load failed
        mLoadingView.setVisibility(View.GONE);

        // A failed first load shows the no-network page, whose retry calls reloadScenes; a failed
        // load-more sets the footer and steps the page back, so it is asked for again.
        if (refresh) {
          mNoNetworkView.setVisibility(View.VISIBLE);
        } else { // Load-more failed
          page--;
          if (null != gridAdapter) {
            View view = LayoutInflater.from(ThrPk.this).inflate(R.layout.cc, null);
            TextView tv = view.findViewById(R.id.kh);
            tv.setTextColor(ContextCompat.getColor(ThrPk.this, R.color.f3));
            gridAdapter.setFooterView(view);
          }
        }

        // Empty values default to -1 and unknown before logging, e.g. when a successful response
        // lacked a list.
        if (TextUtils.isEmpty(errorCode)) errorCode = "-1";
        if (TextUtils.isEmpty(errorMessage)) errorMessage = "unknown";
        Analytics.logRequestError(ThrPk.this, errorCode, "SCENE_3D", errorMessage);
      } else {
        mLoadingView.setVisibility(View.GONE);
        mNoNetworkView.setVisibility(View.GONE);

        // A refresh also sets the header view and hands the adapter the downloaded ids refilled at
        // the start of this load.
        if (refresh) {
          resources.addAll(scenes);
          if (null != gridAdapter) {
            View view = LayoutInflater.from(ThrPk.this).inflate(R.layout.cf, null);
            TextView tv = view.findViewById(R.id.ks);
            tv.setTextColor(ContextCompat.getColor(ThrPk.this, R.color.f3));
            gridAdapter.setHeaderView(view);
            gridAdapter.setSelectedIds(downloadedIds);
            gridAdapter.notifyDataSetChanged();
          }
        } else {
          resources.addAll(scenes);
          if (null != gridAdapter) {
            gridAdapter.notifyDataSetChanged();
          }
        }
      }

      // Cleared last, on both outcomes, so onLoadMore accepts the next request.
      loading = false;
    }
  }

  /**
   * Receives download results from AlSRDS for one resource, drives the overlay's progress, and
   * stores and applies the scene when it finishes.
   */
  private class DownloadReceiver extends ResultReceiver {

    private Resource resource;
    private Runnable onDone;

    public DownloadReceiver(Handler handler, Resource resource, Runnable onDone) {
      super(handler);
      this.resource = resource;
      this.onDone = onDone;
    }

    @Override @SuppressLint("StringFormatInvalid")
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      // Only result code 8344 is handled; a progress of 100 counts as finished and a negative
      // value as failure.
      if (resultCode == 8344) {
        int progress = resultData.getInt("progress");
        if (progress < 0) { // downloadFailed
          onDownloadFailed();
        } else {
          // Progress is drawn only for the selected scene while the overlay is open, so results
          // from an earlier download don't move the bar.
          if (selectedResource != null && resource.getId() == selectedResource.getId()
              && downloadViewContainer.getVisibility() == View.VISIBLE) {
            downloadProgressV.setProgress(progress);
          }
          // 下载完成
          if (progress == 100 && !downloadedIds.contains(resource.getId())) {
            downloadedIds.add(resource.getId());
            saveDownloadedScene(resource);
          }
        }
      }
    }

    private void saveDownloadedScene(Resource resource) {
      // The scene is stored under .resource/scene/ plus its name, resolved to an absolute path,
      // and recorded in the database so later refresh loads find it.
      String sceneDir = FileUtils.toAbsolute(".resource/scene/" + resource.getName());
      SceneRes resourceToSave = SceneRes.fromResource(resource, sceneDir);

      DbManager dbManager = DbManager.getInstance(ThrPk.this);
      dbManager.saveSceneRes(resourceToSave);

      // Other listeners learn of the finished download through EventBus.
      EventBus.getDefault().post(new ResourceDownloadedEvent(resource.getId()));

      // Auto-applies only if this scene is still the selected one and the overlay is still open.
      if (selectedResource != null
          && resource.getId() == selectedResource.getId()
          && downloadViewContainer.getVisibility() == View.VISIBLE) {
        downloadViewContainer.setVisibility(View.GONE);
        applyResource(resource);
      }
      downloadedIds.add(resource.getId());
      if (null != gridAdapter) {
        gridAdapter.setSelectedIds(downloadedIds);
      }
      // Posts the redraw task from onItemClick so the tapped cell shows its new state.
      if (onDone != null) {
        mRecyclerView.post(onDone);
      }
    }

    private void onDownloadFailed() {
      // Only the selected resource's failure clears the selection, so a later tap downloads it
      // again. The toast shows only while the overlay is still open.
      if (selectedResource == null || resource.getId() != selectedResource.getId()) return;
      if (downloadViewContainer.getVisibility() == View.VISIBLE) {
        downloadViewContainer.setVisibility(View.GONE);
        Toast.makeText(ThrPk.this, getString(R.string.dj), Toast.LENGTH_SHORT).show();
      }
      selectedResource = null;
    }
  }
}
