package com.dallevex.smile.ui.main;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jy.base.util.DisplayUtil;

class CategoryActivity$2
  extends RecyclerView.ItemDecoration
{
  final CategoryActivity activity;

  CategoryActivity$2(CategoryActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int offset = DisplayUtil.dpToPx(13.0F);
    int position = parent.getChildAdapterPosition(view);
    // Two-column version of the grid offsets with o = 13dp. Column 0 = (o, o/2) and column 1 =
    // (o/2, o), so the middle gap adds up to o. This matches the three 13dp gaps in ItemView's
    // width.
    int divide = position % 2;
    outRect.left = (offset - divide * offset / 2);
    outRect.right = ((divide + 1) * offset / 2);
    // Only the first row gets a top offset.
    if (position < 2) {
      outRect.top = offset;
    }
    outRect.bottom = offset;
  }
}
