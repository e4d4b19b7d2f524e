/*
 * Holder for one recommended item: a cover image and an aspect-sized frame that SharedPlayer puts
 * its video view into. The constructor sets a default 9:16 ratio. bind replaces it with the
 * wallpaper's own width and height and loads the cover with Glide.
 */
package com.dallevex.smile.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.jy.base.BaseApp;

public class RecommendView extends RecyclerView.ViewHolder {
    @BindView(R.id.video_container)
    AutoAspectFrameLayout container;

    @BindView(R.id.video_view_container)
    FrameLayout videoContainer;

    @BindView(R.id.image_cover)
    ImageView cover;

    public RecommendView(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        container.setAutoAspect(2);
        container.setAspectRatio(9, 16);
    }

    void bind(int position, Object item) {
        ApiWallpaper wallpaper = (ApiWallpaper) item;
        // Sizing the frame from each item keeps the cover and any attached player at that video's
        // proportions when holders are reused.
        container.setAspectRatio(wallpaper.width, wallpaper.height);
        // Glide is tied to the application object, so the load does not follow this screen's
        // lifecycle.
        Glide.with(BaseApp.getInstance())
             .load(wallpaper.coverImage)
             .into(cover);
    }
}
