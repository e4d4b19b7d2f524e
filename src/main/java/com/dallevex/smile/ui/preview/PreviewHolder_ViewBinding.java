/*
 * Binds and clears the view fields of a PreviewHolder for ButterKnife. The constructor looks up
 * each view by id in source and stores it in the matching field of target, and unbind sets them
 * all back to null. Every lookup is a required one, so a layout missing any of these ids fails at
 * construction with the field's name in the message.
 */
package com.dallevex.smile.ui.preview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;

public class PreviewHolder_ViewBinding<T extends PreviewHolder> implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public PreviewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'container'", AutoAspectFrameLayout.class);
    target.videoViewContainer = Utils.findRequiredViewAsType(source, R.id.video_view_container, "field 'videoViewContainer'", FrameLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'cover'", ImageView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
    target.favorite = Utils.findRequiredViewAsType(source, R.id.favorite, "field 'favorite'", ImageView.class);
    target.apply = Utils.findRequiredViewAsType(source, R.id.apply, "field 'apply'", CardView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgress'", ProgressBar.class);
    target.applyText = Utils.findRequiredViewAsType(source, R.id.text_apply, "field 'applyText'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // tipView only needs a View, so no type is checked.
    target.tipView = Utils.findRequiredView(source, R.id.link_tip, "field 'tipView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.videoViewContainer = null;
    target.cover = null;
    target.play = null;
    target.favorite = null;
    target.apply = null;
    target.mProgress = null;
    target.applyText = null;
    target.toolbar = null;
    target.tipView = null;

    this.target = null;
  }
}
