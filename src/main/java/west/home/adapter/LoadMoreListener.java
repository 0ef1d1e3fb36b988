package west.home.adapter;

/**
 * Asked for the next page when a list reaches its end.
 */
public interface LoadMoreListener {

    /** isRefresh: start again from the first page rather than append the next one. */
    void onLoadMore(boolean isRefresh);
}
