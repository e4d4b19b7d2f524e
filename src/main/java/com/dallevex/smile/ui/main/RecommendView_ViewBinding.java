/*
 * Assigns a RecommendView's container, videoContainer and cover fields from the video_container,
 * video_view_container and image_cover views under a source view, and unbind nulls them again. If
 * an id is absent or its view has another type, the lookup reports an error naming the field.
 */
package com.dallevex.smile.ui.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;

public class RecommendView_ViewBinding<T extends RecommendView> implements Unbinder {
    protected T target;

    @UiThread
    public RecommendView_ViewBinding(T target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'container'",
                                  AutoAspectFrameLayout.class);
        target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_view_container, "field 'videoContainer'",
                                         FrameLayout.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'cover'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A binding can be cleared only once; after that target is null and any further unbind
        // throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.container = null;
        target.videoContainer = null;
        target.cover = null;

        this.target = null;
    }
}
