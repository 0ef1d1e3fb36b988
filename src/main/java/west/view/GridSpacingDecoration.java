/*
 * Works out each cell's offsets from its span position. getItemOffsets asks the GridLayoutManager
 * for the cell's span index, span size and row. It splits the column gap so every column loses the
 * same width, and adds the row gap above every row but the first.
 */
package west.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: spacing pixels between columns and between rows, none
 * at the outer edges. Cells that take the whole row (headers, the footer) get only the row gap.
 * orientation is the list's scroll direction, RecyclerView.VERTICAL (1) or HORIZONTAL (0); for a
 * horizontal list columns and rows swap.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int orientation;

    public GridSpacingDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position, so it gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Without a GridLayoutManager the list counts as one column, with each item in its own
        // row.
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        int row = position;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        // Each cell gives up part of the gap on each side, so all cells stay the same width:
        // with 2 columns and 6 px, the left cell gives 3 px on its right and the right cell 3 px
        // on its left.
        int before = spacing * spanIndex / spanCount;
        // E.g. 3 columns and 6 px give before/after of 0/4, 2/2 and 4/0, each cell losing 4 px. A
        // full-row cell gets 0 on both sides.
        int after = spacing - spacing * (spanIndex + spanSize) / spanCount;
        // The first row gets no top gap, so the grid has no gap at its outer edge.
        int top = row > 0 ? spacing : 0;
        if (orientation == RecyclerView.HORIZONTAL) {
            // Horizontal lists put the row gap on the left and the column split on top and bottom.
            outRect.set(top, before, 0, after);
        } else {
            outRect.set(before, top, after, 0);
        }
    }
}
