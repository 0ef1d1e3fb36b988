/*
 * Takes a list of posts and a start index from the Intent, pages through them with a ViewPager of
 * inflated views, and keeps a like bar under the pager in step with the page shown. Like state
 * lives in the static likedPids set, which WolfHome also reads and which lasts as long as the
 * process. likeCounts holds this screen's displayed counts, indexed like posts. toggleLike flips
 * the set entry, adjusts the displayed count, redraws the bar and broadcasts the change on the
 * default EventBus, and onPageSelected redraws the bar for every newly shown page.
 */
package make.ui.animal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.http.parcelable.Post;

import west.analytics.Analytics;
import west.model.LikeChangedEvent;

/**
 * Shows one post of a topic list at a time (the others a swipe away) and lets the user like it.
 * A like or unlike is posted as a LikeChangedEvent (post id, +1 or -1) for the lists to apply.
 */
public class WolfView extends Elephant {

    /**
     * Keys shared by newIntent and onCreate.
     */
    public static final String EXTRA_POSTS = "post_list";
    public static final String EXTRA_INDEX = "index";

    /**
     * Posts the user liked while the app runs. The server keeps no likes, so WolfHome adds these
     * to the counts it loads.
     */
    static final Set<Long> likedPids = new HashSet<>();

    /**
     * Set once in onCreate and never null or empty after it, since onCreate finishes the screen
     * otherwise; the adapter and the like bar index into it.
     */
    private ArrayList<Post> posts;
    /** The counts shown; the posts themselves stay as they came. */
    private int[] likeCounts;

    private ViewPager mViewPager;
    private TextView mLikeButton;
    private TextView mLikeCount;

    public static Intent newIntent(Context context, ArrayList<Post> posts, int index) {
        Intent intent = new Intent(context, WolfView.class);
        intent.putParcelableArrayListExtra(EXTRA_POSTS, posts);
        intent.putExtra(EXTRA_INDEX, index);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wolf_view);

        posts = getIntent().getParcelableArrayListExtra(EXTRA_POSTS);
        if (posts == null || posts.isEmpty()) {
            finish();
            return;
        }
        // Counts start from the posts as received; WolfHome has already added session likes, so a
        // post liked earlier arrives with that like counted.
        likeCounts = new int[posts.size()];
        for (int i = 0; i < posts.size(); i++) {
            likeCounts[i] = posts.get(i).getLikeCnt();
        }

        Toolbar toolbar = findViewById(R.id.wolf_view_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar(true, getString(R.string.screens_topic_title));

        mViewPager = findViewById(R.id.wolf_view_pager);
        mLikeButton = findViewById(R.id.wolf_view_like);
        mLikeCount = findViewById(R.id.wolf_view_like_count);

        mViewPager.setAdapter(new PostPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateLikeBar(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Clamps an out-of-range index: 12 with 10 posts opens the last page, and -1 opens the
        // first.
        index = Math.max(0, Math.min(index, posts.size() - 1));
        mViewPager.setCurrentItem(index, false);
        // Drawn directly because onPageSelected is not called when the start index is already the
        // current page, for example index 0.
        updateLikeBar(index);

        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page is read at tap time, so the like always goes to the post on
                // screen.
                toggleLike(mViewPager.getCurrentItem());
            }
        });
    }

    /** Likes the post at position, or takes the like back when it is liked already. */
    private void toggleLike(int position) {
        Post post = posts.get(position);
        int change;
        // remove returns true only when the id was present, so one call both tests for a like and
        // clears it.
        if (likedPids.remove(post.getPid())) {
            change = -1;
        } else {
            likedPids.add(post.getPid());
            change = 1;
        }
        // The floor at 0 keeps an unlike from showing a negative count; 0 plus -1 shows 0.
        likeCounts[position] = Math.max(0, likeCounts[position] + change);
        updateLikeBar(position);
        // Subscribers receive the post id and the +1 or -1 change and apply it to their own copies
        // of the post.
        EventBus.getDefault().post(new LikeChangedEvent(post.getPid(), change));
        Analytics.logEvent(this, "viewPost", change > 0 ? "like" : "unlike");
    }

    private void updateLikeBar(int position) {
        // Liked state comes from the shared set, so a post liked earlier in the same process shows
        // as liked here.
        boolean liked = likedPids.contains(posts.get(position).getPid());
        mLikeButton.setSelected(liked);
        mLikeButton.setText(liked ? R.string.screens_topic_liked : R.string.screens_topic_like);
        mLikeCount.setText(String.valueOf(likeCounts[position]));
    }

    private class PostPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.wolf_view_page, container, false);
            Post post = posts.get(position);
            ((TextView) page.findViewById(R.id.wolf_view_content)).setText(post.getContent());
            ImageView image = page.findViewById(R.id.wolf_view_image);
            // Prefers the full image and falls back to the thumbnail; with neither, nothing is
            // loaded into the ImageView.
            String url = post.getImageUrl() != null ? post.getImageUrl() : post.getImageThumbUrl();
            if (url != null) {
                Picasso.get().load(url).placeholder(R.drawable.jj).into(image);
            }
            // The adapter must add the page to the container itself before returning it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
