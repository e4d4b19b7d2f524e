/*
 * Binds an ItemView's four view fields by looking up their ids under the given root view.
 * findRequiredViewAsType throws, naming the field, if an id is missing or has the wrong type.
 * unbind clears the fields and drops the target.
 */
package com.dallevex.smile.ui.local;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;

public class ItemView_ViewBinding<T extends ItemView> implements Unbinder {
  protected T target;

  @UiThread
  public ItemView_ViewBinding(T target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'container'", AutoAspectFrameLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'cover'", ImageView.class);
    target.deleteItem = Utils.findRequiredViewAsType(source, R.id.delete_item, "field 'deleteItem'", ImageView.class);
    target.favorite = Utils.findRequiredViewAsType(source, R.id.iv_favorite, "field 'favorite'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.cover = null;
    target.deleteItem = null;
    target.favorite = null;

    this.target = null;
  }
}
