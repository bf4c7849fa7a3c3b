/*
 * Decorates a RecyclerView grid by computing each cell's offsets from its adapter position and the
 * GridLayoutManager's span count. Every cell gets a left margin unless it is in the first column
 * and a top margin unless it is in the first row. Right and bottom margins appear only on the
 * outer edges, and only with includeEdge.
 */
package in.lorlara.cockroachprank.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Margins in pixels between the cells of a grid; includeEdge adds them around the grid's outer
 * edges too.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final boolean includeEdge;

    public MarginDecoration(int horizontal, int vertical, boolean includeEdge) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Assumes a GridLayoutManager, where any other layout manager throws ClassCastException,
        // and assumes every item spans one column.
        int columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = position % columns;
        // Compares the item's row with the last item's row: with 7 items in 3 columns, only
        // position 6 has row 6 / 3 = 2, so only it is in the last row.
        boolean lastRow = position / columns == (state.getItemCount() - 1) / columns;
        // Example with 3 columns and includeEdge false: position 4 is column 1 of row 1, so it
        // gets left = horizontal, top = vertical and no right or bottom margin.
        outRect.set(column > 0 || includeEdge ? horizontal : 0, position >= columns || includeEdge ? vertical : 0,
                column == columns - 1 && includeEdge ? horizontal : 0, lastRow && includeEdge ? vertical : 0);
    }
}
