/*
 * Assigns a CategoryView's title, more and list fields from the views with ids text_title,
 * text_more and list under a source view, and nulls them again on unbind. If a view is absent or
 * has another type, findRequiredViewAsType reports an error that uses the quoted field
 * description.
 */
package com.dallevex.smile.ui.main;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallevex.smile.R;

public class CategoryView_ViewBinding<T extends CategoryView> implements Unbinder {
    protected T target;

    @UiThread
    public CategoryView_ViewBinding(T target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'title'", TextView.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.text_more, "field 'more'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A binding can be cleared once; a second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.title = null;
            target.more = null;
            target.list = null;

            this.target = null;
        }
    }
}
