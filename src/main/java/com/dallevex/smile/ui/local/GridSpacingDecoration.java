/*
 * Pads items of a three-column grid so each column gets the same total horizontal inset, an equal
 * gap between columns and at both outer edges, a top gap on the first row only, and a bottom gap
 * on every row.
 */
package com.dallevex.smile.ui.local;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jy.base.util.DisplayUtil;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int offset = DisplayUtil.dpToPx(7);
        int position = parent.getChildAdapterPosition(view);
        int divide = position % 3;
        // The products are computed before dividing, so with an offset of 21px, columns 0, 1 and 2
        // get left/right insets of 21/7, 14/14 and 7/21.
        outRect.left = offset - (divide * offset / 3);
        outRect.right = (divide + 1) * offset / 3;
        if (position < 3) {
            outRect.top = offset;
        }
        outRect.bottom = offset;
    }
}
