/*
 * Feeds a list of video thumbnail bitmaps into a RecyclerView, one ImageView item per bitmap, all
 * of a single view type. Bitmaps can be swapped in later by position, and item views drop their
 * bitmap when recycled.
 */
package com.dallevex.smile.ui.trim;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevex.smile.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private List<Bitmap> thumbnails;

    /**
     * The given list is kept as is, not copied, so later edits by the caller show in the adapter;
     * null becomes an empty list.
     */
    public ThumbnailAdapter(List<Bitmap> thumbnails) {
        if (thumbnails != null) {
            this.thumbnails = thumbnails;
        } else {
            this.thumbnails = new ArrayList<>();
        }
    }

    public ThumbnailViewHolder createThumbnailHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout parameters from XML are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_progress_thumbnail, null);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
        holder.thumbnailView = view.findViewById(R.id.iv_video_progress_thumbnail);
        return holder;
    }

    public void bindThumbnail(ThumbnailViewHolder holder, int position) {
        Bitmap bitmap = thumbnails.get(position);
        // A null bitmap leaves the view as it is, which after recycling is empty.
        if (bitmap != null) {
            holder.thumbnailView.setImageBitmap(bitmap);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((ThumbnailViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        if (thumbnails == null || thumbnails.size() == 0) {
            return 0;
        } else {
            return thumbnails.size();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleThumbnail((ThumbnailViewHolder) holder);
    }

    /**
     * 回收时清除 ImageView 持有的图片
     */
    public void recycleThumbnail(ThumbnailViewHolder holder) {
        // Clearing the ImageView drops the view's reference to the bitmap, so a recycled view does
        // not keep it.
        super.onViewRecycled(holder);
        if (holder.thumbnailView != null) {
            holder.thumbnailView.setImageBitmap(null);
        }
    }

    /**
     * idx must be an existing position, as List.set does not grow the list; only that one item is
     * rebound.
     */
    public void updateThumbnail(Bitmap bm, int idx) {
        thumbnails.set(idx, bm);
        notifyItemChanged(idx);
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
