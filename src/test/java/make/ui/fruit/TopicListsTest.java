/*
 * Builds a topic's two post views from the same five parsed posts, hosts both fragments in one
 * activity, and checks their rows and like counts. withPosts parses POSTS with Gson into Post
 * objects and hands them to a fragment as the "post_list" parcelable list argument. text reads a
 * TextView from the RecyclerView row at one adapter position. The test commits both fragments and
 * idles the main looper before reading rows. It then posts two LikeChangedEvents on the default
 * EventBus and idles again before reading the new counts.
 */
package make.ui.fruit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.photoinhole.editor.frame.camera.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.http.parcelable.Post;
import west.model.LikeChangedEvent;

/** The topic's post grid (Piyata) and ranked list (PiyataHt). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TopicListsTest {

    /**
     * Five posts with pids 1 to 5 and like counts 10 to 50. Gson reads the unquoted names and
     * single-quoted strings.
     */
    private static final String POSTS = "[{pid:1,content:'post 1',likeCnt:10},{pid:2,content:'post 2',likeCnt:20},"
            + "{pid:3,content:'post 3',likeCnt:30},{pid:4,content:'post 4',likeCnt:40},{pid:5,content:'post 5',likeCnt:50}]";

    private static <F extends Fragment> F withPosts(F fragment) {
        Bundle args = new Bundle();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<Post>, so Gson builds
        // Post elements rather than maps.
        ArrayList<Post> posts = new Gson().fromJson(POSTS, new TypeToken<ArrayList<Post>>() { }.getType());
        args.putParcelableArrayList("post_list", posts);
        fragment.setArguments(args);
        return fragment;
    }

    private static String text(Fragment fragment, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, which would
        // throw here. The tall screen from the class qualifiers leaves room for every row the test
        // reads.
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.jh);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theListsShowThePostsRankedFromTheFourthAndApplyLikes() {
        // setup() takes the activity through create, start and resume, so the fragments added next
        // come up at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Piyata grid = withPosts(new Piyata());
        PiyataHt ranked = withPosts(new PiyataHt());
        // commitNow runs the transaction before returning, so both fragments have views when the
        // looper is idled.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, grid).add(android.R.id.content, ranked).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The grid has one cell per post, so post 4 sits at index 3.
        assertEquals(5, ((RecyclerView) grid.getView().findViewById(R.id.jh)).getAdapter().getItemCount());
        assertEquals("post 4", text(grid, 3, R.id.title));
        assertEquals("40", text(grid, 3, R.id.l5));
        // row 0 holds the first three, then one row a post with its rank
        assertEquals(3, ((RecyclerView) ranked.getView().findViewById(R.id.jh)).getAdapter().getItemCount());
        // Five posts give one top row plus 5 - 3 = 2 single rows, 3 in all.
        assertEquals("post 1", text(ranked, 0, R.id.lc));
        assertEquals("post 3", text(ranked, 0, R.id.lg));
        // The rank is one-based: post 4, at list index 3, shows "#4".
        assertEquals("#4", text(ranked, 1, R.id.l6));
        assertEquals("post 5", text(ranked, 2, R.id.title));

        // a like of post 4, and an unlike that would go below zero
        EventBus.getDefault().post(new LikeChangedEvent(4, 1));
        // Post 1 has 10 likes, and 10 - 11 = -1. Both views then show 0 for it.
        EventBus.getDefault().post(new LikeChangedEvent(1, -11));
        shadowOf(Looper.getMainLooper()).idle();

        // Both fragments react to the same event: post 4 goes from 40 to 41 in each.
        assertEquals("41", text(grid, 3, R.id.l5));
        assertEquals("41", text(ranked, 1, R.id.l5));
        assertEquals("0", text(grid, 0, R.id.l5));
        assertEquals("0", text(ranked, 0, R.id.ld));
    }
}
