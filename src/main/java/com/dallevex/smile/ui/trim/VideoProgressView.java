/*
 * Shows a left-to-right strip of thumbnail slots backed by a ThumbnailAdapter. setThumbnailCount
 * must run before setThumbnail or getThumbnailCount, because both go through the adapter it
 * creates. Each call to setThumbnailCount replaces the adapter and empties every slot.
 */
package com.dallevex.smile.ui.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dallevex.smile.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The thumbnail strip: a horizontal list of ThumbnailAdapter slots, filled as frames arrive.
 */
public class VideoProgressView extends RecyclerView {
    private ThumbnailAdapter adapter;

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public RecyclerView getRecyclerView() {
        return this;
    }

    /**
     * Makes count empty slots; setThumbnail fills them.
     */
    public void setThumbnailCount(int count) {
        // nCopies gives count null entries, and copying them into an ArrayList avoids the
        // fixed-size list that nCopies returns; a count of 0 gives an empty strip.
        adapter = new ThumbnailAdapter(new ArrayList<>(Collections.nCopies(count, (Bitmap) null)));
        setAdapter(adapter);
    }

    public void setThumbnail(int index, Bitmap bitmap) {
        adapter.updateThumbnail(bitmap, index);
    }

    public int getThumbnailCount() {
        return adapter.getItemCount();
    }

    public int getSingleThumbnailWidth() {
        return getResources().getDimensionPixelSize(R.dimen.trim_thumbnail_width);
    }
}
