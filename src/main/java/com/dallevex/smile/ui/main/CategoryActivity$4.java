package com.dallevex.smile.ui.main;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;

class CategoryActivity$4
  extends PagedAdapter<ApiWallpaper>
{
  final CategoryActivity activity;

  CategoryActivity$4(CategoryActivity activity) {
    this.activity = activity;
  }
  
  /**
   * There is a single view type, so every holder is an ItemView.
   */
  @Override
  public int getItemType(int position) {
    return 0;
  }
  
  @Override
  public void onLoadPage(int page, PagedAdapter.PageCallback<ApiWallpaper> callback) {
    // Page loading is delegated to the activity.
    this.activity.loadPage(page, callback);
  }
  
  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new CategoryActivity.ItemView(inflater.inflate(R.layout.main_category_video_item, parent, false));
  }
  
  @Override
  public void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ((CategoryActivity.ItemView)holder).bind(position, getItem(position));
  }
}
