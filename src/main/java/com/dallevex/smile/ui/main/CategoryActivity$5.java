package com.dallevex.smile.ui.main;

import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.jy.base.api.ApiRspResult;
import com.jy.base.api.ApiSubscriber;

import java.util.ArrayList;
import java.util.List;

class CategoryActivity$5
  extends ApiSubscriber<ApiRspResult<List<ApiWallpaper>>>
{
  final CategoryActivity activity;
  final PagedAdapter.PageCallback callback;
  final int page;

  CategoryActivity$5(CategoryActivity activity, PagedAdapter.PageCallback callback, int page) {
    this.activity = activity;
    this.callback = callback;
    this.page = page;
  }
  
  @Override
  public void onSuccess(ApiRspResult<List<ApiWallpaper>> result) {
    // An OK result must have non-null data. Items whose format() returns null are dropped from the
    // page.
    if ((result != null) && (result.isOk())) {
      List<ApiWallpaper> list = new ArrayList<>();
      for (ApiWallpaper item : result.getData()) {
        ApiWallpaper wallpaper = item.format();
        if (null != wallpaper) {
          list.add(wallpaper);
        }
      }
      
      this.callback.onPageLoaded(this.page, list);
    } else {
      // A null or non-OK result gives an empty page. A request error gives null instead, so
      // callbacks must tell the two apart.
      this.callback.onPageLoaded(this.page, new ArrayList());
    }
  }
  
  @Override
  public void handleError(int errorCode, String message) {
    this.callback.onPageLoaded(this.page, null);
  }
}
