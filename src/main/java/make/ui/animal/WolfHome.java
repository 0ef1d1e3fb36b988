/*
 * Loads a topic's posts off the main thread and, once they arrive, builds a three-tab pager: the
 * posts in server order, the same posts sorted by like count, and a rules page pointed at a URL
 * built from the topic number. loadPosts cancels any running PostLoadTask and shows the loading
 * view. The task's result comes back through onPostsLoaded, which either shows the error view with
 * its retry button on null, or adds this session's likes from WolfView.likedPids before showPages
 * gives each tab its own parcel copies. onDestroy cancels a pending load.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.photoinhole.editor.frame.camera.R;
import com.yz.common.util.OmAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import make.ui.fruit.Piyata;
import make.ui.fruit.PiyataHt;
import make.ui.fruit.PiyataRl;

import retrofit2.Response;
import retrofit2.http.parcelable.Post;

import west.analytics.Analytics;
import west.api.ApiFactory;

/**
 * The topic section: the topic's posts from the content server, newest first in a grid (Piyata)
 * and ranked by likes (PiyataHt), and the topic's rules picture (PiyataRl), as three tabs.
 */
public class WolfHome extends Elephant {

    /**
     * Extra keys written by createIntent and read back in onCreate.
     */
    public static final String EXTRA_TOPIC_TYPE = "topic_type";
    public static final String EXTRA_SHOW_RULES = "show_rules";

    /** Posts asked for; the home banner asks for as many ahead of opening this screen. */
    static final int POST_COUNT = 10;

    /**
     * Position of the rules page, which is the third page added in showPages; reordering the pages
     * means changing this value.
     */
    private static final int TAB_RULES = 2;

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private View mLoadingView;
    private View mErrorView;

    private int topicType;
    private boolean showRules;
    /**
     * The load in flight, or null; kept so a retry or onDestroy can cancel it, and cleared once
     * its result is handled.
     */
    private PostLoadTask loadTask;

    /**
     * @param topicType the topic whose posts are shown, e.g. 3
     * @param showRules true to open on the rules tab instead of the posts
     */
    public static Intent createIntent(Context context, int topicType, boolean showRules) {
        Intent intent = new Intent(context, WolfHome.class);
        intent.putExtra(EXTRA_TOPIC_TYPE, topicType);
        intent.putExtra(EXTRA_SHOW_RULES, showRules);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wolf_home);

        mToolbar = findViewById(R.id.wolf_home_toolbar);
        mTabLayout = findViewById(R.id.wolf_home_tabs);
        mViewPager = findViewById(R.id.wolf_home_pager);
        mLoadingView = findViewById(R.id.wolf_home_loading);
        mErrorView = findViewById(R.id.wolf_home_error);

        setSupportActionBar(mToolbar);
        configureActionBar(true, getString(R.string.screens_topic_title));

        // Without the extras the screen shows topic 3 and opens on the posts.
        topicType = getIntent().getIntExtra(EXTRA_TOPIC_TYPE, 3);
        showRules = getIntent().getBooleanExtra(EXTRA_SHOW_RULES, false);

        findViewById(R.id.wolf_home_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosts();
            }
        });

        loadPosts();
        Analytics.logEvent(this, "topicpage", "open");
    }

    private void loadPosts() {
        // A retry cancels a load that is still running before starting a new one, so only the
        // latest request feeds the pager.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        loadTask = new PostLoadTask();
        // The topic goes in as a String, which doInBackground passes straight to listPosts.
        loadTask.execute(String.valueOf(topicType));
    }

    private void onPostsLoaded(List<Post> posts) {
        loadTask = null;
        mLoadingView.setVisibility(View.GONE);
        // null is the task's failure signal, not an empty topic; an empty list still builds the
        // tabs, just with no posts.
        if (posts == null) {
            mErrorView.setVisibility(View.VISIBLE);
            return;
        }
        // Server counts leave out likes made in this session, so each post the user liked gets one
        // more; for example, a post served with 4 likes that the user liked shows 5. The posts are
        // changed in place before any copies are taken.
        for (Post post : posts) {
            if (WolfView.likedPids.contains(post.getPid())) {
                post.setLikeCnt(post.getLikeCnt() + 1);
            }
        }
        showPages(posts);
    }

    private void showPages(List<Post> posts) {
        TopicPagerAdapter adapter = new TopicPagerAdapter(getSupportFragmentManager());

        // Each list gets its own copies: the lists apply a like to their own posts, so a post
        // shared by both would be counted twice.
        Bundle newest = new Bundle();
        // Both post tabs read their list under the key "post_list".
        newest.putParcelableArrayList("post_list", copyOf(posts));
        Piyata grid = new Piyata();
        grid.setArguments(newest);
        adapter.addPage(grid, getString(R.string.screens_topic_newest));

        ArrayList<Post> ranked = copyOf(posts);
        // Most liked first; the sort is stable, so equal counts keep the server's order.
        Collections.sort(ranked, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                // Comparing b to a gives descending order; server counts 2, 7, 7 become 7, 7, 2.
                return Integer.compare(b.getLikeCnt(), a.getLikeCnt());
            }
        });
        Bundle hot = new Bundle();
        hot.putParcelableArrayList("post_list", ranked);
        PiyataHt ranking = new PiyataHt();
        ranking.setArguments(hot);
        adapter.addPage(ranking, getString(R.string.screens_topic_hot));

        Bundle rule = new Bundle();
        // the topic's rules picture, served beside its posts' pictures
        rule.putString("topic_rule_url", ApiFactory.getBaseUrl() + "files/topics/" + topicType + "/rule.webp");
        PiyataRl rules = new PiyataRl();
        rules.setArguments(rule);
        adapter.addPage(rules, getString(R.string.screens_topic_rules));

        // A limit of 2 keeps all three pages alive beside whichever is current, so switching tabs
        // never rebuilds a list.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        if (showRules) {
            // Selected after setAdapter, because the pager has no pages to move to before that.
            mViewPager.setCurrentItem(TAB_RULES);
        }
    }

    /** @return copies of the posts, made through their parcel form */
    static ArrayList<Post> copyOf(List<Post> posts) {
        ArrayList<Post> copy = new ArrayList<>(posts.size());
        for (Post post : posts) {
            // A round trip through a Parcel yields new Post objects with the same fields, so a
            // change to a copy never reaches the original or the other list.
            Parcel parcel = Parcel.obtain();
            try {
                post.writeToParcel(parcel, 0);
                // Rewinds to the start of the written data; without it createFromParcel would
                // begin reading at the end.
                parcel.setDataPosition(0);
                copy.add(Post.CREATOR.createFromParcel(parcel));
            } finally {
                // recycle in finally returns the parcel to the pool even when writing or reading
                // throws.
                parcel.recycle();
            }
        }
        return copy;
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so a late result does not go on to change the views of
        // a destroyed screen.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    /** Asks the content server for the topic's posts; null when the request fails. */
    private class PostLoadTask extends OmAsyncTask<String, Void, List<Post>> {

        @Override
        protected List<Post> doInBackground(String... types) {
            try {
                // execute() runs the call synchronously on the task's background thread; an HTTP
                // failure and an I/O failure are both logged, and both end in null.
                Response<List<Post>> response = ApiFactory.getPostApi()
                        .listPosts(POST_COUNT, types[0]).execute();
                if (response.isSuccessful() && response.body() != null) {
                    return response.body();
                }
                // Reached for a non-2xx status, or for a successful response with no body, in
                // which case the logged code is the 2xx one.
                Analytics.logEvent(getApplicationContext(), "topicpage", "error " + response.code());
            } catch (IOException e) {
                Analytics.logEvent(getApplicationContext(), "topicpage", "error " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Post> posts) {
            // A result that arrives while the activity is finishing is dropped.
            if (!isFinishing()) {
                onPostsLoaded(posts);
            }
        }
    }

    /**
     * Serves pages in the order addPage was called; all three are added before the adapter is
     * attached, because getCount is read as soon as it is.
     */
    private static class TopicPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> pages = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addPage(Fragment page, String title) {
            pages.add(page);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
