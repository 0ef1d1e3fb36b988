/*
 * Shows the posts from the "post_list" argument as a vertical list, using the same argument,
 * EventBus and lifecycle order as the grid fragment. Adapter row 0 is a single triple row that
 * shows posts 0, 1 and 2 side by side. Each later row n shows post n+2 with the rank label "#"
 * followed by n+3. For example, with 5 posts there are 3 rows: row 1 shows post 3 as "#4" and row
 * 2 shows post 4 as "#5". Tapping any post opens WolfView.newIntent with the whole list and that
 * post's index, and logs "viewPost". LikeChangedEvent updates the shared list and redraws every
 * row.
 */
package make.ui.fruit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.photoinhole.editor.frame.camera.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import make.ui.animal.WolfView;

import retrofit2.http.parcelable.Post;

import west.analytics.Analytics;
import west.model.LikeChangedEvent;

public class PiyataHt extends Fragment {

    /**
     * Shared by both bind paths, the click handlers and the like-event handler. It starts empty,
     * so the list has no rows without arguments.
     */
    private ArrayList<Post> posts = new ArrayList<>();

    @BindView(R.id.jh)
    RecyclerView mRecycleView;

    /**
     * Set in initFromArguments before setupRecycler, because onCreateViewHolder inflates with it.
     */
    private LayoutInflater inflater;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so like events arrive for the fragment's whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bt, container, false);
        // Assigns mRecycleView through PiyataHt_ViewBinding, and must run before setupRecycler
        // uses it.
        ButterKnife.bind(this, root);
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the adapter reads posts and inflater from its first layout pass.
        initFromArguments();
        setupRecycler();
    }

    private void initFromArguments() {
        context = getContext();
        inflater = LayoutInflater.from(getContext());
        Bundle args = getArguments();
        if (args != null) {
            // Replaces the empty default list. Without arguments it stays empty and getItemCount
            // returns 0.
            posts = args.getParcelableArrayList("post_list");
        }
    }

    private void setupRecycler() {
        // Kept in a field so onEventMainThread can refresh it.
        adapter = new PostListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(adapter);
    }

    PostListAdapter adapter;

    /**
     * One post per row. Besides the thumbnail, title and likes, indexText carries the rank label.
     */
    private class IndexedPostViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView thumbImage;
        private TextView titleText;
        private TextView likeText;
        private TextView indexText;

        public IndexedPostViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbImage = itemView.findViewById(R.id.dh);
            titleText = itemView.findViewById(R.id.title);
            likeText = itemView.findViewById(R.id.l5);
            indexText = itemView.findViewById(R.id.l6);
        }
    }

    /**
     * Three side-by-side slots, each with its own container, image, content text and like count,
     * filled from posts 0, 1 and 2.
     */
    private class TripleRowViewHolder extends RecyclerView.ViewHolder {

        private View firstItemView;
        private ImageView firstImage;
        private TextView firstContent;
        private TextView firstLikes;

        private View secondItemView;
        private ImageView secondImage;
        private TextView secondContent;
        private TextView secondLikes;

        private View thirdItemView;
        private ImageView thirdImage;
        private TextView thirdContent;
        private TextView thirdLikes;


        public TripleRowViewHolder(View view) {

            super(view);

            firstItemView = view.findViewById(R.id.la);
            firstImage = view.findViewById(R.id.lb);
            firstContent = view.findViewById(R.id.lc);
            firstLikes = view.findViewById(R.id.ld);

            secondItemView = view.findViewById(R.id.l7);
            secondImage = view.findViewById(R.id.l8);
            secondContent = view.findViewById(R.id.l9);
            secondLikes = view.findViewById(R.id.l_);

            thirdItemView = view.findViewById(R.id.le);
            thirdImage = view.findViewById(R.id.lf);
            thirdContent = view.findViewById(R.id.lg);
            thirdLikes = view.findViewById(R.id.lh);
        }
    }

    public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;

            // Type 1 uses the triple-row layout, type 2 the single-post layout, and anything else
            // an empty holder.
            switch (viewType) {
                case 1:
                    View tripleRow = inflater.inflate(R.layout.cm,
                            parent, false);
                    viewHolder = new TripleRowViewHolder(tripleRow);
                    break;
                case 2:
                    View item = inflater.inflate(R.layout.cl,
                            parent, false);
                    viewHolder = new IndexedPostViewHolder(item);
                    break;
                default:
                    View emptyView = inflater.inflate(R.layout.c_, parent, false);
                    viewHolder = new RecyclerView.ViewHolder(emptyView) {
                        @Override
                        public String toString() {
                            return super.toString();
                        }
                    };
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (getItemViewType(position)) {

                case 1:
                    // The cast holds because only position 0 has type 1, and that holder was
                    // created by case 1.
                    bindTripleRow((TripleRowViewHolder) holder);
                    break;

                case 2:
                    // The first three posts are shown in the top row, so later rows are offset by two.
                    Post post = null;
                    // The bounds check uses the shifted index. With 2 or fewer posts, getItemCount
                    // is 1, so this case is never reached.
                    if (position + 2 < posts.size()) {
                        post = posts.get(position + 2);
                    }

                    if (post != null) {
                        // Passes the adapter position, not the post index. bindIndexedItem adds
                        // the offsets itself.
                        bindIndexedItem((IndexedPostViewHolder) holder, post, position);
                    }
                    break;
            }
        }

        private void bindTripleRow(TripleRowViewHolder holder) {

            // Each slot is bound only if its post exists. With fewer than three posts, the
            // remaining slots are left as the layout provides them.
            Post post = null;

            if (posts.size() > 0) {
                post = posts.get(0);
            }

            if (post != null) {

                holder.firstContent.setText(post.getContent());
                holder.firstLikes.setText(String.valueOf(post.getLikeCnt()));

                if (!TextUtils.isEmpty(post.getImageThumbUrl())) {

                    // The placeholder is set before the load so a recycled row doesn't show a
                    // stale image.
                    holder.firstImage.setImageResource(R.drawable.jj);
                    final String thumbUrl = post.getImageThumbUrl();

                    // Tries Picasso's offline cache first. onError repeats the load without the
                    // OFFLINE policy, so it may go to the network.
                    Picasso.get()
                            .load(thumbUrl)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.jj)
                            .into(holder.firstImage, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {

                                    Picasso.get()
                                            .load(thumbUrl)
                                            .placeholder(R.drawable.jj)
                                            .into(holder.firstImage);

                                }
                            });
                }

                // The index is fixed at 0 because this slot always shows the first post.
                holder.firstItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(WolfView.newIntent(context, posts, 0));
                        Analytics.logEvent(context, "viewPost", "");
                    }
                });
            }

            // Reset so the second slot is never filled from the first slot's post when there is
            // only one post.
            post = null;

            if (posts.size() > 1) {
                post = posts.get(1);
            }

            if (post != null) {

                holder.secondContent.setText(post.getContent());
                holder.secondLikes.setText(String.valueOf(post.getLikeCnt()));

                if (!TextUtils.isEmpty(post.getImageThumbUrl())) {

                    holder.secondImage.setImageResource(R.drawable.jj);
                    final String thumbUrl = post.getImageThumbUrl();

                    Picasso.get()
                            .load(thumbUrl)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.jj)
                            .into(holder.secondImage, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {

                                    Picasso.get()
                                            .load(thumbUrl)
                                            .placeholder(R.drawable.jj)
                                            .into(holder.secondImage);

                                }
                            });
                }

                holder.secondItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(WolfView.newIntent(context, posts, 1));
                        Analytics.logEvent(context, "viewPost", "");
                    }
                });
            }

            // Same reset for the third slot, which needs at least three posts.
            post = null;

            if (posts.size() > 2) {
                post = posts.get(2);
            }

            if (post != null) {

                holder.thirdContent.setText(post.getContent());
                holder.thirdLikes.setText(String.valueOf(post.getLikeCnt()));

                if (!TextUtils.isEmpty(post.getImageThumbUrl())) {

                    holder.thirdImage.setImageResource(R.drawable.jj);
                    final String thumbUrl = post.getImageThumbUrl();

                    Picasso.get()
                            .load(thumbUrl)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.jj)
                            .into(holder.thirdImage, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {

                                    Picasso.get()
                                            .load(thumbUrl)
                                            .placeholder(R.drawable.jj)
                                            .into(holder.thirdImage);

                                }
                            });
                }

                holder.thirdItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(WolfView.newIntent(context, posts, 2));
                        Analytics.logEvent(context, "viewPost", "");
                    }
                });
            }
        }

        private void bindIndexedItem(IndexedPostViewHolder holder, Post post, final int position) {

            if (post == null) {
                return;
            }

            holder.titleText.setText(post.getContent());
            // The label is position + 3, which is the post index plus one. For example, position 1
            // shows post 3 labelled "#4".
            holder.indexText.setText("#" + (position + 3));

            if (!TextUtils.isEmpty(post.getImageThumbUrl())) {

                holder.thumbImage.setImageResource(R.drawable.jj);
                final String thumbUrl = post.getImageThumbUrl();

                Picasso.get()
                        .load(thumbUrl)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.jj)
                        .into(holder.thumbImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {

                                Picasso.get()
                                        .load(thumbUrl)
                                        .placeholder(R.drawable.jj)
                                        .into(holder.thumbImage);
                            }
                        });
            }

            holder.likeText.setText(String.valueOf(post.getLikeCnt()));

            // The whole row is clickable. Its index is position + 2, matching the post this row
            // shows.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(WolfView.newIntent(context, posts, position + 2));
                    Analytics.logEvent(context, "viewPost", "");
                }
            });
        }

        @Override
        public int getItemCount() {

            // Empty list gives 0 rows; 1 to 3 posts give only the triple row; otherwise size minus
            // 2. For example, 10 posts give 8 rows: the triple row plus posts 3 through 9.
            int count = posts.size();
            if (count == 0) return 0;

            return count > 2 ? count - 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {

            // Only the first row is the triple row. Every other position maps to the single-post
            // layout.
            if (position == 0) {
                return 1;
            }
            return 2;
        }
    }

    /**
     * Finds the first post whose pid equals event.postId and adds event.count, clamped at 0.
     * For example, 3 + (-5) gives 0. A null event is ignored.
     */
    public void onEventMainThread(LikeChangedEvent event) {
        if (event == null) {
            return;
        }
        for (Post post : posts) {
            if (post.getPid() == event.postId) {
                if (post.getLikeCnt() + event.count < 0) {
                    post.setLikeCnt(0);
                } else {
                    post.setLikeCnt(post.getLikeCnt() + event.count);
                }
                break;
            }
        }
        // Redraws all rows, including the triple row, since any of them may show the changed post.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
