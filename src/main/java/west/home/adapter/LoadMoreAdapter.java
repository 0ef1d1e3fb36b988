/*
 * Base RecyclerView adapter that shows a list of T plus extra rows: an entrance row at position 0
 * and a header row at position 1 unless hidden, one trailing footer row when load-more is on, and
 * an empty or blank row for an empty list. getItemViewType picks each row's type, createHolder
 * builds the matching holder, and onBindViewHolder sends item rows through bindItem to the
 * subclass's bindData. The footer wraps one shared container holding whichever view setHeaderView
 * or setFooterView placed last. Listeners must be set before the adapter is attached, because the
 * scroll listener is added only at attach time and only if a LoadMoreListener exists then.
 */
package west.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.photoinhole.editor.frame.camera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import make.ui.animal.DolphinBg;
import make.ui.animal.DolphinThr;
import make.ui.animal.WolfHome;

import retrofit2.http.PostApi;

import west.analytics.Analytics;
import west.api.ApiFactory;
import west.util.PrefUtil;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //空页面
    public static final int EMPTY_VIEW = 100003;

    public static final int FOOTER_VIEW = 100002;

    public static final int ITEM_VIEW = 100001;

    /**
     * Returned for an empty list when no empty view exists; createHolder gives it a plain blank
     * View and binding skips it.
     */
    public static final int UNKOWN_VIEW = 100004;

    public static final int HEADER_VIEW = 100005;

    public static final int ENTRANCE_VIEW = 100006;

    /**
     * Rows 0 and 1 are counted from this list too, so while the header is shown the elements at
     * indexes 0 and 1 never reach bindData.
     */
    protected List<T> items;

    /**
     * Starts true, so the first scroll that reaches the end can request data before setLoading is
     * ever called.
     */
    private boolean loading = true;

    private boolean headerHidden = false;

    private LoadMoreListener loadMoreListener;

    protected ItemListener<T> itemListener;

    /**
     * Adds one row to getItemCount and turns on the end-of-list detection in the scroll listener.
     */
    private boolean hasLoadMore;

    /**
     * Created on first need by createHolder or attachToFooter and reused by every footer holder;
     * it holds at most one child.
     */
    private RelativeLayout footerContainer;

    /**
     * Kept so triggerLoadMore can tell whether the footer container is currently showing this
     * view.
     */
    private View headerView;

    private View footerView;

    protected Context context;

    private View emptyView;

    private ItemActionListener actionListener;

    public interface ItemActionListener {

        void onItemAction(GenericViewHolder viewHolder, int direction);
    }

    /**
     * A null list becomes a new empty ArrayList; a non-null list is held by reference, so later
     * changes to it appear once the caller notifies the adapter.
     */
    public LoadMoreAdapter(Context context, List<T> items, boolean hasloadMore) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
        this.hasLoadMore = hasloadMore;
    }

    protected abstract int getItemLayoutId();

    protected abstract void bindData(GenericViewHolder viewHolder, T item, int position);

    /**
     * Maps each view type to a holder; a type outside the six constants leaves the holder null.
     */
    public GenericViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        GenericViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_VIEW: {
                viewHolder = GenericViewHolder.create(context, getItemLayoutId(), viewGroup);
            }
            break;
            case FOOTER_VIEW: {
                // The container may already exist from setHeaderView or setFooterView, in which
                // case the view placed there shows in this footer row.
                if (footerContainer == null) {
                    footerContainer = new RelativeLayout(context);
                }
                viewHolder = GenericViewHolder.createFromView(footerContainer);
            }
            break;
            case EMPTY_VIEW: {
                viewHolder = GenericViewHolder.createFromView(emptyView);
            }
            break;
            case UNKOWN_VIEW:
                viewHolder = GenericViewHolder.createFromView(new View(context));
                break;

            case HEADER_VIEW:
                viewHolder = GenericViewHolder.createFromView(LayoutInflater.from(context).inflate(R.layout.ce, viewGroup, false));
                break;

            case ENTRANCE_VIEW:
                viewHolder = GenericViewHolder.createFromView(LayoutInflater.from(context).inflate(R.layout.cd, viewGroup, false));
        }
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only item, entrance and header rows are bound; footer, empty and blank rows keep whatever
     * createHolder built.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ITEM_VIEW:
                bindItem(holder, position);
                break;
            case ENTRANCE_VIEW:
                bindEntrance(holder, position);
                break;
            case HEADER_VIEW:
                bindHeader(holder, position);
                break;
        }
    }

    /**
     * Five click targets report to actionListener with codes 0 to 4, a guide stays visible until
     * its image is tapped, three buttons are sized from the screen width, and the topic part shows
     * only when the show_topic_entry preference is true.
     */
    private void bindEntrance(final RecyclerView.ViewHolder holder, int position) {
        final GenericViewHolder viewHolder = ((GenericViewHolder) holder);
        View topicEntrance = viewHolder.getView(R.id.ki);
        topicEntrance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, since rows may
                // have moved; a detached or stale holder fails the check and nothing is reported.
                // actionListener is called without a null check, so it has to be set before this
                // row can be clicked.
                int position = holder.getAdapterPosition();
                if (items.size() > position && position != RecyclerView.NO_POSITION) {
                    actionListener.onItemAction(viewHolder, 0);
                }
            }
        });

        // The guide shows by default and stays hidden once the ENTRANCE_3D_GUIDE flag has been
        // stored as false.
        final View guide = viewHolder.getView(R.id.kk);
        guide.setVisibility(View.VISIBLE);
        if (PrefUtil.getBoolean(context, "ENTRANCE_3D_GUIDE", true)) {
            guide.setVisibility(View.VISIBLE);
        } else {
            guide.setVisibility(View.GONE);
        }
        final View guideImage = viewHolder.getView(R.id.kj);
        guideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (items.size() > position && position != RecyclerView.NO_POSITION) {
                    actionListener.onItemAction(viewHolder, 4);
                }
                // The flag is stored before the delayed hide, so a rebind during the 500 ms wait
                // already keeps the guide hidden.
                PrefUtil.putBoolean(context, "ENTRANCE_3D_GUIDE", false);
                guide.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (guide != null)
                            guide.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });

        viewHolder.getView(R.id.kl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (items.size() > position && position != RecyclerView.NO_POSITION) {
                    actionListener.onItemAction(viewHolder, 1);
                }
            }
        });

        viewHolder.getView(R.id.km).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (items.size() > position && position != RecyclerView.NO_POSITION) {
                    actionListener.onItemAction(viewHolder, 2);
                }
            }
        });

        viewHolder.getView(R.id.kn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (items.size() > position && position != RecyclerView.NO_POSITION) {
                    actionListener.onItemAction(viewHolder, 3);
                }
            }
        });

        // Each of the three buttons gets full screen width and a height of 0.472 times that width,
        // truncated by the cast: a 1080-pixel wide screen gives 1080 * 0.472 = 509.76, so 509
        // pixels. The casts assume each button's parent is a LinearLayout.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        double rate = 0.472;
        int height = (int) (width * rate);

        View effect3dBtn = viewHolder.getConvertView().findViewById(R.id.ko);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) effect3dBtn.getLayoutParams();
        params.width = width;
        params.height = height;
        effect3dBtn.setLayoutParams(params);

        View bgBtn = viewHolder.getConvertView().findViewById(R.id.kp);
        LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) bgBtn.getLayoutParams();
        bgParams.width = width;
        bgParams.height = height;
        bgBtn.setLayoutParams(bgParams);

        View topicBtn = viewHolder.getConvertView().findViewById(R.id.kq);
        LinearLayout.LayoutParams topicParams = (LinearLayout.LayoutParams) topicBtn.getLayoutParams();
        topicParams.width = width;
        topicParams.height = height;
        topicBtn.setLayoutParams(topicParams);

        // When the flag is false, all five entrance views are hidden and no new click handlers are
        // set in this bind.
        if (PrefUtil.getBoolean(context, "show_topic_entry", false)) {
            topicEntrance.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
            effect3dBtn.setVisibility(View.VISIBLE);
            effect3dBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = DolphinThr.createIntent(context);
                    context.startActivity(intent);
                    Analytics.logEvent(context.getApplicationContext(), "enter3D", "");
                    Analytics.logEvent(context.getApplicationContext(), "homepage", "enter3D");
                }
            });

            bgBtn.setVisibility(View.VISIBLE);
            bgBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = DolphinBg.createIntent(context);
                    context.startActivity(intent);
                    Analytics.logEvent(context.getApplicationContext(), "enterBg", "");
                    Analytics.logEvent(context.getApplicationContext(), "homepage", "enterBg");
                }
            });

            topicBtn.setVisibility(View.VISIBLE);
            topicBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = WolfHome.createIntent(context,
                            3,
                            false);
                    context.startActivity(intent);
                    reportTopicEnter(10);
                    Analytics.logEvent(context.getApplicationContext(), "enterTopic", "");
                    Analytics.logEvent(context.getApplicationContext(), "homepage", "enterTopic");
                }
            });

            // Log the entry display only once
            if (!PrefUtil.getBoolean(context, "send_log_show_topic_entry", false)) {
                Analytics.logEvent(context, "ShowEntry");
                Analytics.logEvent(context, "ShowEntry");
                // Once this flag is stored as true, later binds skip both logEvent calls.
                PrefUtil.putBoolean(context, "send_log_show_topic_entry", true);
            }
        } else {
            effect3dBtn.setVisibility(View.GONE);
            bgBtn.setVisibility(View.GONE);
            topicBtn.setVisibility(View.GONE);
            topicEntrance.setVisibility(View.GONE);
            guideImage.setVisibility(View.GONE);
        }

    }

    /**
     * Runs the blocking execute() on a new thread so the request stays off the UI thread; the
     * response is ignored and an IOException is only printed, so the click never sees the outcome.
     */
    private void reportTopicEnter(final int type) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PostApi api = ApiFactory.getPostApi();
                try {
                    api.listPosts(type, String.valueOf(3)).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void bindHeader(final RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * bindData runs only when position is inside the list. The click handler is set on every bind
     * and passes the element at the click-time position to itemListener, which has no null check
     * and so must be set before any click.
     */
    private void bindItem(final RecyclerView.ViewHolder holder, int position) {
        final GenericViewHolder viewHolder = ((GenericViewHolder) holder);
        if (items.size() > position) {
            bindData(viewHolder, items.get(position), position);
        }

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                if (items.size() > position && position != RecyclerView.NO_POSITION) {
                    itemListener.onItemClick(viewHolder, items.get(position), position);
                }
            }
        });
    }

    /**
     * Counts list elements plus the optional footer; with load-more off and an empty list the
     * count is 0, so not even an empty view is shown.
     */
    @Override
    public int getItemCount() {
        return items.size() + footerCount();
    }

    /**
     * The order of checks matters: an empty list with an empty view shows it at every position,
     * the footer test runs before the header tests, and otherwise an empty list gets a blank row.
     * With 5 items, load-more on and the header shown, the count is 6: position 0 is the entrance,
     * 1 the header, 2 to 4 items, and 5 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty() && emptyView != null) {
            return EMPTY_VIEW;
        }

        if (isLoadMorePosition(position)) {
            return FOOTER_VIEW;
        }

        if (items.isEmpty()) {
            return UNKOWN_VIEW;
        }

        if (!headerHidden) {
            if (position == 0) {
                return ENTRANCE_VIEW;
            } else if (position == 1) {
                return HEADER_VIEW;
            }
        }

        return ITEM_VIEW;
    }

    /**
     * True only for the last row when load-more is on and there are at least two rows. An empty
     * list with load-more has a count of 1, and that single slot is not treated as the footer.
     */
    private boolean isLoadMorePosition(int position) {
        return hasLoadMore && getItemCount() > 1 && position >= getItemCount() - 1;
    }

    /**
     * In a staggered grid the footer row is made full span so it sits below every column; other
     * layout managers are left alone here.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        int position = viewHolder.getLayoutPosition();
        if (isLoadMorePosition(position)) {
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            if (params == null) {
                return;
            }
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                p.setFullSpan(true);
            }
        }
    }

    /**
     * For a GridLayoutManager the footer, and rows 0 and 1 while the header is shown, take all
     * spans, and every other row takes one. With 3 spans, 10 items and load-more, positions 0, 1
     * and 10 get span 3 and positions 2 to 9 get span 1.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    if (!headerHidden) {
                        return isLoadMorePosition(position) ||
                                position == 0 || position == 1 ? gridManager.getSpanCount() : 1;
                    }
                    return isLoadMorePosition(position) ? gridManager.getSpanCount() : 1;
                }
            });
        }
        attachScrollListener(recyclerView, manager);
    }

    /**
     * Added only when load-more is on and a LoadMoreListener is already set; setting the listener
     * after attach has no effect on this RecyclerView.
     */
    private void attachScrollListener(RecyclerView recyclerView, final RecyclerView.LayoutManager manager) {
        if (hasLoadMore && loadMoreListener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // While loading is true, a scroll whose last visible row is the final one
                    // (last visible 10 with a count of 11) triggers a load, and any other scroll
                    // clears loading. Once it is cleared, only a scroll that settles to idle on
                    // the final row triggers, until setLoading(true) re-enables this path.
                    if (loading && findLastVisiblePosition(manager) + 1 == getItemCount()) {
                        triggerLoadMore();
                    } else if (loading) {
                        loading = false;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && !loading && findLastVisiblePosition(manager) + 1 == getItemCount()) {
                        triggerLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Calls the listener only while the footer container's first child is the view from
     * setHeaderView; after setFooterView swaps in its own view, reaching the end makes no calls
     * until setHeaderView is used again.
     */
    private void triggerLoadMore() {
        if (footerContainer != null && footerContainer.getChildAt(0) == headerView) {
            loadMoreListener.onLoadMore(false);
        }
    }

    /**
     * Callers set this to re-enable the onScrolled trigger; triggerLoadMore itself never changes
     * it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * GridLayoutManager is a subclass of LinearLayoutManager, so grids take the first branch;
     * other managers give -1, which meets the end check only when the count is 0.
     */
    private int findLastVisiblePosition(RecyclerView.LayoutManager manager) {
        int lastVisibleItemPosition = -1;
        if (manager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // One entry per span; the largest is the last visible row overall. findMax reads
            // into[0], so the array needs at least one entry.
            int[] into = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = findMax(into);
        }
        return lastVisibleItemPosition;
    }

    private int findMax(int[] into) {
        int max = into[0];
        for (int value : into) {
            max = value > max ? value : max;
        }
        return max;
    }

    /**
     * Assumes footerContainer exists; attachToFooter creates it before calling this.
     */
    private void clearFooter() {
        footerContainer.removeAllViews();
    }

    /**
     * Replaces the footer content with targetView at full width and wrapped height; a null view
     * changes nothing.
     */
    private void attachToFooter(View targetView) {
        if (targetView != null) {
            if (footerContainer == null) {
                footerContainer = new RelativeLayout(context);
            }
            clearFooter();
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerContainer.addView(targetView, params);
        }
    }

    /**
     * The view is stored for triggerLoadMore's check and also shown in the footer, replacing any
     * view placed there earlier.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        attachToFooter(headerView);
    }

    public void setHeaderLayout(int layoutRes) {
        setHeaderView(inflateLayout(layoutRes));
    }

    /**
     * Swapping this view into the footer stops triggerLoadMore from calling the listener, because
     * the first child is no longer the header view.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        attachToFooter(this.footerView);
    }

    public void setFooterLayout(int layoutRes) {
        setFooterView(inflateLayout(layoutRes));
    }

    public int footerCount() {
        return hasLoadMore ? 1 : 0;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemListener(ItemListener<T> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A resource id of 0 or below gives null, so setHeaderLayout or setFooterLayout with such an
     * id stores null and leaves the footer content unchanged.
     */
    private View inflateLayout(int layout) {
        return layout > 0 ? LayoutInflater.from(context).inflate(layout, null) : null;
    }

    /**
     * Does not notify the RecyclerView; positions 0 and 1 keep their old view types and span sizes
     * until the adapter is refreshed.
     */
    public void setHeaderHidden(final boolean headerHidden) {
        this.headerHidden = headerHidden;
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
