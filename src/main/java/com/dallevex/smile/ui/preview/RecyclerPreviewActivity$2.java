package com.dallevex.smile.ui.preview;

import android.support.annotation.Nullable;

import com.dallevex.smile.gson.ApiWallpaper;

class RecyclerPreviewActivity$2
  implements IPreviewDataSource.LoadCallback
{
  final RecyclerPreviewActivity activity;

  RecyclerPreviewActivity$2(RecyclerPreviewActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onLoadStart() {}
  
  /**
   * Any completed load rebinds the whole list; data is ignored and may be null.
   */
  @Override
  public void onLoaded(@Nullable ApiWallpaper data)
  {
    this.activity.adapter.notifyDataSetChanged();
  }
}
