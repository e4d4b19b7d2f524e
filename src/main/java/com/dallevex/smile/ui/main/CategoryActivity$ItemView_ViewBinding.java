/*
 * Looks up the container and cover views of a CategoryActivity.ItemView by id in its item layout
 * and sets them on the holder, failing if either view is absent or of another type. unbind clears
 * both fields again.
 */
package com.dallevex.smile.ui.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;

public class CategoryActivity$ItemView_ViewBinding<T extends CategoryActivity.ItemView> implements Unbinder
{
  protected T target;
  
  @UiThread
  public CategoryActivity$ItemView_ViewBinding(T target, View source) {
    this.target = target;
    target.container = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'container'", AutoAspectFrameLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'cover'", ImageView.class);
  }
  
  @Override
  public void unbind() {
    T target = this.target;
    // Target is set to null after the first unbind, so calling unbind a second time throws instead
    // of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    
    target.container = null;
    target.cover = null;
    
    this.target = null;
  }
}
