package com.dallevex.smile.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;

class CategoryActivity$3
  implements PagedAdapter.ItemClickListener
{
  final CategoryActivity activity;

  CategoryActivity$3(CategoryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(RecyclerView parent, View view, int position) {
    // The flag comes from the clicked item. The preview gets the adapter itself, not a copy of its
    // items.
    boolean isLoverWallpaper = this.activity.adapter.getItem(position).isLoverWallpaper();
    RecyclerPreviewActivity.startHelperList(this.activity, this.activity.adapter, position,isLoverWallpaper);
  }
}
