/*
 * Shows the posts passed in the fragment arguments under "post_list" as a two-column RecyclerView
 * grid. Each cell shows the post's content, its like count and a thumbnail, which Picasso tries
 * from its offline cache first and then loads normally. Tapping a cell's detail view opens
 * WolfView.newIntent with the whole list and that index, and logs "viewPost". The fragment is
 * registered on the default EventBus from onCreate to onDestroy, and LikeChangedEvent updates the
 * shared list before the grid is redrawn. onCreateView binds the views, then onActivityCreated
 * sets context, inflater and posts before the adapter is attached.
 */
package make.ui.fruit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Piyata extends Fragment {

    /**
     * One list is shared by the adapter, the click handlers (which pass the whole list on) and the
     * like-event handler. It starts empty, so the grid has zero items when the fragment has no
     * arguments.
     */
    private ArrayList<Post> posts = new ArrayList<>();

    /**
     * Assigned by Piyata_ViewBinding when ButterKnife.bind runs in onCreateView, and still null
     * before that.
     */
    @BindView(R.id.jh)
    RecyclerView mRecycleView;

    /**
     * Set in initFromArguments and used by onCreateViewHolder, so it must be assigned before the
     * adapter is attached.
     */
    private LayoutInflater inflater;
    /**
     * Used by the click listeners to start the activity and by bindItem to read dimension
     * resources.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so LikeChangedEvent is delivered for the fragment's
        // whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.bt, container, false);
        // Must run before setupRecycler, because this call is what assigns mRecycleView.
        ButterKnife.bind(this, root);
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before setupRecycler, so inflater, context and posts are ready when the adapter
        // first asks for items.
        initFromArguments();
        setupRecycler();
    }

    private void initFromArguments() {
        context = getContext();
        inflater = LayoutInflater.from(getContext());
        Bundle args = getArguments();
        if (args != null) {
            // Replaces the default empty list with the parcelled posts. Without arguments the list
            // stays empty.
            posts = args.getParcelableArrayList("post_list");
        }
    }

    private void setupRecycler() {
        // Kept in a field so onEventMainThread can call notifyDataSetChanged on it.
        adapter = new PostGridAdapter();
        // A span count of 2 puts each item in one of two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(adapter);
    }

    PostGridAdapter adapter;

    /**
     * Holds one grid cell's child views, looked up once at creation so bindings don't repeat
     * findViewById.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView thumbImage;
        private TextView contentText;
        private TextView likeText;
        /**
         * bindItem resizes leftContainer and rightContainer for each position.
         */
        private View leftContainer;
        private View rightContainer;
        private View detailButton;

        public PostViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbImage = itemView.findViewById(R.id.dh);
            contentText = itemView.findViewById(R.id.title);
            likeText = itemView.findViewById(R.id.l5);
            leftContainer = itemView.findViewById(R.id.bc);
            rightContainer = itemView.findViewById(R.id.bd);
            detailButton = itemView.findViewById(R.id.ig);

        }
    }


    /**
     * Every position reports view type 1, so every cell is created as a PostViewHolder.
     */
    public class PostGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;

            // Type 1 gets a post cell. Any other type gets a plain holder over an empty layout
            // with nothing bound to it.
            switch (viewType) {
                case 1:
                    View postView = inflater.inflate(R.layout.ck,
                            parent, false);
                    viewHolder = new PostViewHolder(postView);
                    break;
                default:
                    View emptyView = inflater.inflate(R.layout.c_, parent, false);
                    // RecyclerView.ViewHolder is abstract, so an anonymous subclass is needed to
                    // create one directly.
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
            Post post = null;
            // Guards the lookup so a position past the end of the list leaves the holder unbound
            // instead of throwing.
            if (position < posts.size()) {
                post = posts.get(position);
            }

            if (post != null) {
                // The cast holds because getItemViewType always returns 1, so the holder came from
                // case 1.
                bindItem((PostViewHolder) holder, post, position);
            }
        }

        private void bindItem(final PostViewHolder holder, Post post, final int position) {
            if (post == null) {
                return;
            }

            holder.contentText.setText(post.getContent());

            if (!TextUtils.isEmpty(post.getImageThumbUrl())) {
                // Setting the placeholder first keeps a recycled cell from showing the previous
                // post's image while the new one loads.
                holder.thumbImage.setImageResource(R.drawable.jj);
                final String thumbUrl = post.getImageThumbUrl();

                // Try the offline cache first; on failure load normally.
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
                                // The retry drops NetworkPolicy.OFFLINE, so Picasso may fetch the
                                // image from the network.
                                Picasso.get()
                                        .load(thumbUrl)
                                        .placeholder(R.drawable.jj)
                                        .into(holder.thumbImage);

                            }


                        });
            }

            holder.likeText.setText(String.valueOf(post.getLikeCnt()));

            // The listener is replaced on every bind. It captures the bind-time position, which
            // the opened screen uses as an index into posts.
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(WolfView.newIntent(context, posts, position));
                    Analytics.logEvent(context, "viewPost", "");
                }
            });

            // isWideSlot decides which container gets the fx width. Both heights are fx in either
            // branch.
            if (isWideSlot(position)) {

                // Wide slot: left is fx by fx and right is gz wide by fx high. The else branch
                // swaps the two widths.
                LinearLayout.LayoutParams leftContainerParams = (LinearLayout.LayoutParams) holder.leftContainer.getLayoutParams();
                leftContainerParams.width = context.getResources().getDimensionPixelSize(R.dimen.fx);
                leftContainerParams.height = context.getResources().getDimensionPixelSize(R.dimen.fx);
                holder.leftContainer.setLayoutParams(leftContainerParams);

                LinearLayout.LayoutParams rightContainerParams = (LinearLayout.LayoutParams) holder.rightContainer.getLayoutParams();
                rightContainerParams.width = context.getResources().getDimensionPixelSize(R.dimen.gz);
                rightContainerParams.height = context.getResources().getDimensionPixelSize(R.dimen.fx);
                holder.rightContainer.setLayoutParams(rightContainerParams);

            } else {

                LinearLayout.LayoutParams leftContainerParams = (LinearLayout.LayoutParams) holder.leftContainer.getLayoutParams();
                leftContainerParams.width = context.getResources().getDimensionPixelSize(R.dimen.gz);
                leftContainerParams.height = context.getResources().getDimensionPixelSize(R.dimen.fx);
                holder.leftContainer.setLayoutParams(leftContainerParams);

                LinearLayout.LayoutParams rightContainerParams = (LinearLayout.LayoutParams) holder.rightContainer.getLayoutParams();
                rightContainerParams.width = context.getResources().getDimensionPixelSize(R.dimen.fx);
                rightContainerParams.height = context.getResources().getDimensionPixelSize(R.dimen.fx);
                holder.rightContainer.setLayoutParams(rightContainerParams);
            }

        }

        // Odd positions within a run of post items use the first layout variant, even ones the second.
        private boolean isWideSlot(int position) {
            // Walks back while earlier items are type 1, ending at the last non-post position or
            // at -1. Position 0 gives i = -1 and 0 - (-1) = 1, which is odd, so true. Position 3
            // gives 4, which is even, so false. Because every type is 1, the result is true
            // exactly for positions 0, 2, 4 and so on, and the loop is linear in the position.
            int i = position - 1;
            while (i >= 0 && getItemViewType(i) == 1) {
                i--;
            }
            return (position - i) % 2 == 1;
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A constant, so onBindViewHolder's PostViewHolder cast always matches.
            return 1;
        }
    }

    /**
     * Finds the first post whose pid equals event.postId and adds event.count, never going
     * below 0. For example, 3 likes + (-5) gives 0, and 3 + 2 gives 5. A null event is ignored.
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
        // Redraws every cell, even when no pid matched.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
