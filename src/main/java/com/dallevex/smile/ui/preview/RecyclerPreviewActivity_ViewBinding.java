/*
 * Looks up recycler_view in source and stores it in the activity's recyclerView field. unbind sets
 * the field back to null and clears target, and a second unbind throws IllegalStateException.
 */
package com.dallevex.smile.ui.preview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallevex.smile.R;

public class RecyclerPreviewActivity_ViewBinding<T extends RecyclerPreviewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RecyclerPreviewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
