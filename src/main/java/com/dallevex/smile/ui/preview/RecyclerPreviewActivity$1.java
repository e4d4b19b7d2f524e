package com.dallevex.smile.ui.preview;

import com.dallevex.smile.ui.main.SharedPlayer;
import com.jy.base.util.LogUtils;

class RecyclerPreviewActivity$1
  implements RecyclerPreviewActivity.OnPositionSnappedListener
{
  final RecyclerPreviewActivity activity;

  RecyclerPreviewActivity$1(RecyclerPreviewActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Each newly snapped page releases the shared player for this activity.
   */
  @Override
  public void onPositionSnapped(int position)
  {
    LogUtils.Logger.log(new StringBuilder().append("PreviewSnapHelper position:").append(position).toString());
    SharedPlayer.getInstance().release(this.activity);
  }
}
