/*
 * Checks the measured height of CutoutImageView with and without a drawable. It also checks the
 * offsets GridSpacingDecoration gives each cell of a two-column vertical grid whose first item
 * spans both columns.
 */
package west.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measuring and spacing rules of the list cells. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    @Test
    public void cutoutIsAsTallAsItsPictureAsksAndSquareWithout() {
        CutoutImageView cutout = new CutoutImageView(RuntimeEnvironment.getApplication());
        int exactly120 = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        // The height is left UNSPECIFIED so the view chooses it; with no drawable it must come out
        // square to the exact width, 120.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        cutout.measure(exactly120, any);
        assertEquals(120, cutout.getMeasuredHeight());

        // The bitmap's height is twice its width (100 / 50), so at width 120 the expected height
        // is 120 × 2 = 240.
        cutout.setImageDrawable(new BitmapDrawable(null, Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888)));
        cutout.measure(exactly120, any);
        assertEquals(240, cutout.getMeasuredHeight());
    }

    @Test
    public void gridGapsLieBetweenCellsAndFullRowsGetOnlyTheRowGap() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager grid = new GridLayoutManager(list.getContext(), 2);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes both spans as a full row; positions 1 to 4 fill two rows of two
                // cells.
                return position == 0 ? 2 : 1;
            }
        });
        list.setLayoutManager(grid);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                // Cells are 50px tall, so all five fit in the 1000px list and are laid out as
                // children, which the final assertion checks.
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // The gap is 6px, in a vertical list.
        GridSpacingDecoration spacing = new GridSpacingDecoration(6, RecyclerView.VERTICAL);
        list.addItemDecoration(spacing);
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 1000);

        // These are the expected offsets (left, top, right, bottom) by adapter position. The
        // full-width first row gets none. Each later row gets 6 on top, the row gap. A left cell
        // gets half the gap, 3, on its right and a right cell gets 3 on its left, so together they
        // make one 6px gap with none at the outer edges.
        Rect[] expected = {new Rect(0, 0, 0, 0), new Rect(0, 6, 3, 0), new Rect(3, 6, 0, 0),
                new Rect(0, 6, 3, 0), new Rect(3, 6, 0, 0)};
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            Rect offsets = new Rect();
            // The decoration is called directly with a null State, so this test expects it to work
            // without one.
            spacing.getItemOffsets(offsets, cell, list, null);
            // The expected rect is looked up by adapter position rather than child index, so the
            // check holds whatever order the children are in.
            assertEquals("cell " + i, expected[list.getChildAdapterPosition(cell)], offsets);
        }
        assertEquals(5, list.getChildCount());
    }
}
