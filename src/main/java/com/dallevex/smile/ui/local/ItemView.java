/*
 * Holds one wallpaper cell. ButterKnife fills the container, cover, delete badge and heart fields.
 * The constructor sets the container width to a third of the screen after spacing. bind sets the
 * cell's aspect ratio and loads the cover for the given wallpaper.
 */
package com.dallevex.smile.ui.local;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiVideo;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.jy.base.BaseApp;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.StringUtils;

public class ItemView extends RecyclerView.ViewHolder {
    private ApiWallpaper wallpaper;
    @BindView(R.id.video_container)
    AutoAspectFrameLayout container;
    @BindView(R.id.image_cover)
    ImageView cover;
    @BindView(R.id.delete_item)
    ImageView deleteItem;
    @BindView(R.id.iv_favorite)
    ImageView favorite;

    public ItemView(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Four 7dp gaps (two outer, two between columns) leave three equal widths. On a 1080 px
        // screen at density 3: (1080 - 4*21)/3 = 332 px.
        container.getLayoutParams().width = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(7.0F) * 4) / 3;
        container.setAutoAspect(2);
        container.setAspectRatio(9, 16);
        container.requestLayout();
    }

    public void bind(final int position, Object wallpaper, String fragmentStyle) {
        if ("favorite_wallpapers".equals(fragmentStyle)) {
            // Only the favourite style turns the heart on; this method never hides it.
            favorite.setVisibility(View.VISIBLE);
        }
        this.wallpaper = (ApiWallpaper) wallpaper;
        // For a lover wallpaper the video shown is the one at selectedVideoIndex in its videos
        // list. Otherwise the wallpaper itself is the ApiVideo used.
        final ApiVideo videoInfo = this.wallpaper.isLoverWallpaper() ? this.wallpaper.videos.get(this.wallpaper.selectedVideoIndex) : this.wallpaper;
        // Replaces the 9:16 default with the video's own dimensions.
        container.setAspectRatio(videoInfo.width, videoInfo.height);
        // Loads through the application context, so the load isn't tied to the host activity. It
        // falls back to the video URL when there is no cover image.
        Glide.with(BaseApp.getInstance())
                .load(StringUtils.isEmpty(videoInfo.coverImage) ? videoInfo.videoUrl : videoInfo.coverImage).into(cover);
    }
}
