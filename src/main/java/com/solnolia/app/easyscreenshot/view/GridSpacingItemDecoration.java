/*
 * Gives each grid item its offsets from its adapter position alone: its column picks the left and
 * right spacing, whether it is in the first row picks the top, and whether it is in the last row
 * picks the bottom. The seven spacings are fixed in the constructor; spanCount must equal the span
 * count of the grid's layout manager.
 */
package com.solnolia.app.easyscreenshot.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid: the edges get their own spacing, and between items half the horizontal
 * spacing on each side and the vertical spacing above every row but the first.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int leftEdge;
    private final int topEdge;
    private final int rightEdge;
    private final int bottomEdge;

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing,
                                     int leftEdge, int topEdge, int rightEdge, int bottomEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.leftEdge = leftEdge;
        this.topEdge = topEdge;
        this.rightEdge = rightEdge;
        this.bottomEdge = bottomEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, keeps the offsets already in
        // outRect.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Start index of the last row. Example: three columns and seven items give (6 / 3) * 3 =
        // 6, so only item 6 gets the bottom edge, while item 4 sits in column 1 with half spacing
        // on both sides and the vertical spacing above it.
        int lastRowStart = (state.getItemCount() - 1) / spanCount * spanCount;
        outRect.left = column == 0 ? leftEdge : horizontalSpacing / 2;
        outRect.right = column == spanCount - 1 ? rightEdge : horizontalSpacing / 2;
        outRect.top = position < spanCount ? topEdge : verticalSpacing;
        outRect.bottom = position >= lastRowStart ? bottomEdge : 0;
    }
}
