/*
 * A holder that shows one wallpaper out of a category's items list. bind stores the category and
 * the item's index in it, sizes the container to the wallpaper's aspect ratio, and loads its
 * cover. A click opens RecyclerPreviewActivity with the whole items list at that index.
 */
package com.dallevex.smile.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiCategory;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.jy.base.BaseApp;

public class CategoryVideoView extends RecyclerView.ViewHolder {
    ApiCategory category;
    int position;

    @BindView(R.id.video_container) AutoAspectFrameLayout container;
    @BindView(R.id.image_cover) ImageView cover;

    public CategoryVideoView(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        container.setAutoAspect(1);
        container.setAspectRatio(9, 16);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the category and position fields that bind sets, so position is
                // an index into category.items, not an adapter position. The holder must be bound
                // before it can be clicked.
                final boolean isLoverWallpaper = category.items.get(position).isLoverWallpaper();
                RecyclerPreviewActivity.startFixedList(itemView.getContext(), category.items, position,isLoverWallpaper);
            }
        });
    }

    public void bind(int position, ApiCategory category) {
        this.category = category;
        this.position = position;
        // The 9:16 ratio set in the constructor is replaced by the item's own width and height.
        container.setAspectRatio(this.category.items.get(position).width,this.category.items.get(position).height);
        Glide.with(BaseApp.getInstance())
                .load(this.category.items.get(position).coverImage)
                .into(cover);
    }
}
