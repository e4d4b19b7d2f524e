package com.dallevex.smile.ui.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts spacing between the items of a linear list; includeEdge also puts it before the first and
 * after the last item. horizontal tells the list's orientation.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;
    private final boolean horizontal;

    public SpacingItemDecoration(int spacing, boolean includeEdge, boolean horizontal) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int start = position > 0 || includeEdge ? spacing : 0;
        int end = includeEdge && position == state.getItemCount() - 1 ? spacing : 0;
        if (horizontal) {
            outRect.set(start, 0, end, 0);
        } else {
            outRect.set(0, start, 0, end);
        }
    }
}
