/*
 * Lays out a two-column RecyclerView over a LoadMoreAdapter subclass and counts onLoadMore calls.
 * With loading on, the first layout asks for more once. After a footer view is set and a third
 * item added, a second layout asks no more.
 */
package west.home.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.photoinhole.editor.frame.camera.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    /**
     * Only the row layout and the constructor's true flag are supplied. Binding does nothing.
     */
    private static class Rows extends LoadMoreAdapter<String> {
        Rows(Context context, List<String> items) {
            super(context, items, true);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.ce;
        }

        @Override
        protected void bindData(GenericViewHolder viewHolder, String item, int position) {
        }
    }

    /**
     * Counts onLoadMore calls.
     */
    private int asked;

    /**
     * 2000 px of height lets every row be laid out and bound in one pass.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
    }

    @Test
    public void theLoadingRowAtTheEndAsksForMoreAndTheEndRowStopsIt() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> items = new ArrayList<>();
        items.add("a");
        items.add("b");
        Rows adapter = new Rows(context, items);
        adapter.setHeaderHidden(true);
        adapter.setHeaderView(new View(context));
        adapter.setLoading(true);
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(boolean isRefresh) {
                asked++;
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 2));
        list.setAdapter(adapter);
        layout(list);
        // The first layout reaches the loading row and asks once.
        assertEquals(1, asked);

        items.add("c");
        // Sets the footer view and loading again, then relayouts over three items.
        adapter.setFooterView(new View(context));
        adapter.setLoading(true);
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals("the end row shows: no more pages", 1, asked);
    }
}
