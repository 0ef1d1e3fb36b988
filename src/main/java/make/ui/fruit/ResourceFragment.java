/*
 * Shows server backgrounds in a two-column grid, fetched one page at a time. onCreateView finds
 * the list, loading and error views, and onActivityCreated then builds the adapter over the shared
 * resources list and loads page 1. Each page comes from a PageLoadTask, whose result reaches
 * onPageLoaded on the main thread; that method appends to the list and refreshes the adapter. The
 * adapter asks for further pages through onLoadMore, and the loadTask field keeps at most one
 * request in flight.
 */
package make.ui.fruit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photoinhole.editor.frame.camera.R;
import com.yz.common.util.OmAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Response;
import retrofit2.http.parcelable.Resource;

import west.adapter.ResourceAdapter;
import west.analytics.Analytics;
import west.api.ApiFactory;
import west.api.model.ResourceListResponse;
import west.home.adapter.ItemListener;
import west.home.adapter.LoadMoreListener;
import west.util.DisplayUtils;

/**
 * The online backgrounds of the content server (resources of type 3) as a two-column grid, page
 * by page. A tap goes to the item listener the host sets (HeronPk opens the background editor).
 */
public class ResourceFragment extends Fragment implements LoadMoreListener {

    /** Resource type of the backgrounds. */
    static final int TYPE_BACKGROUND = 3;

    private RecyclerView mRecyclerView;
    private View mLoadingView;
    private View mErrorView;

    /**
     * Owned here and handed to the adapter by reference, so after notifyDataSetChanged the adapter
     * displays whatever onPageLoaded has put in it.
     */
    private final List<Resource> resources = new ArrayList<>();
    private ResourceAdapter adapter;
    private ItemListener<Resource> itemListener;
    /**
     * Non-null only while a request runs; onLoadMore uses it to skip requests, and onPageLoaded
     * clears it.
     */
    private PageLoadTask loadTask;
    /**
     * page is the last page loaded successfully and pageCount is the total the server reported; a
     * failed load changes neither.
     */
    private int page = 1;
    private int pageCount = 1;

    public static ResourceFragment newInstance() {
        return new ResourceFragment();
    }

    /**
     * May be called before onActivityCreated; the listener is kept and handed to the adapter once
     * the adapter exists.
     */
    public void setItemListener(ItemListener<Resource> itemListener) {
        this.itemListener = itemListener;
        if (adapter != null) {
            adapter.setItemListener(itemListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_resource, container, false);
        mRecyclerView = root.findViewById(R.id.resource_list);
        mLoadingView = root.findViewById(R.id.resource_loading);
        mErrorView = root.findViewById(R.id.resource_error);
        root.findViewById(R.id.resource_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over from page 1, which clears the list when it succeeds.
                load(1);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each cell is half the screen width less 2 dp; at 1080 px wide the half is 540 px, from
        // which the 2 dp, converted to pixels by DisplayUtils, are taken.
        int itemWidth = getResources().getDisplayMetrics().widthPixels / 2
                - DisplayUtils.dpToPx(getContext(), 2f);
        adapter = new ResourceAdapter(getContext(), resources, true);
        adapter.setHeaderHidden(true);
        adapter.setItemSize(itemWidth);
        adapter.setItemListener(itemListener);
        adapter.setLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(adapter);
        load(1);
    }

    @Override
    public void onLoadMore(boolean isRefresh) {
        // The isRefresh flag is ignored, and a call that arrives while a page is loading is
        // dropped rather than queued.
        if (loadTask != null) {
            return;
        }
        // With page 3 of 3 loaded, no request is made and the footer switches to R.layout.cc.
        if (page < pageCount) {
            load(page + 1);
        } else {
            adapter.setFooterLayout(R.layout.cc);
        }
    }

    private void load(int pageToLoad) {
        // Cancelling the previous task first means only the newest request reaches onPageLoaded,
        // so a retry overtakes a pending next page.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Only a first-page load shows the full-screen loading view; later pages load behind the
        // grid.
        if (pageToLoad == 1) {
            mErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
        loadTask = new PageLoadTask(pageToLoad);
        loadTask.execute();
    }

    private void onPageLoaded(int loadedPage, ResourceListResponse.Data data) {
        // Cleared first so the adapter may request the next page again, even after a failure.
        loadTask = null;
        mLoadingView.setVisibility(View.GONE);
        // Null means the request failed; page is left as it was, so a later onLoadMore asks for
        // the same next page again.
        if (data == null) {
            if (loadedPage == 1) {
                mErrorView.setVisibility(View.VISIBLE);
            } else {
                adapter.setFooterLayout(R.layout.cc);
            }
            return;
        }
        page = loadedPage;
        pageCount = data.getPageCount();
        // A first page replaces the list instead of appending to it, so a retry or reload never
        // duplicates items.
        if (loadedPage == 1) {
            resources.clear();
            // the loading row at the end of the grid, which asks for the next page
            adapter.setHeaderLayout(R.layout.cf);
        }
        if (data.getList() != null) {
            resources.addAll(data.getList());
        }
        // Backgrounds are used from the server as they are: no cell shows the download mark.
        HashSet<Long> ids = new HashSet<>();
        // The set is rebuilt from the whole list each time, so it covers the items of every page
        // loaded so far.
        for (Resource resource : resources) {
            ids.add(resource.getId());
        }
        adapter.setSelectedIds(ids);
        adapter.setLoading(true);
        // Rebinds the whole grid, since both the list and the adapter's state have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cancels the request so that its result is not delivered for views that are gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    /** Asks the content server for one page of backgrounds; null data when the request fails. */
    private class PageLoadTask extends OmAsyncTask<Void, Void, ResourceListResponse.Data> {
        private final int pageToLoad;

        PageLoadTask(int pageToLoad) {
            this.pageToLoad = pageToLoad;
        }

        @Override
        protected ResourceListResponse.Data doInBackground(Void... params) {
            try {
                // A blocking Retrofit call on the background thread; a non-2xx status, an empty
                // body or an IOException all give null, as does a body with no data.
                Response<ResourceListResponse> response = ApiFactory.getResourceApi()
                        .listResources(pageToLoad, TYPE_BACKGROUND).execute();
                if (response.isSuccessful() && response.body() != null) {
                    return response.body().getData();
                }
            } catch (IOException e) {
                // reported below as a failed page
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResourceListResponse.Data data) {
            // isAdded guards against a result that lands after the fragment has left its activity,
            // when getContext and the views may no longer be usable.
            if (isAdded()) {
                if (data == null) {
                    Analytics.logEvent(getContext(), "bgpickpage", "loadError");
                }
                onPageLoaded(pageToLoad, data);
            }
        }
    }
}
