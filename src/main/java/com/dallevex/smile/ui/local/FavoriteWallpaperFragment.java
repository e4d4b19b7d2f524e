/*
 * Shows the wallpapers stored under key 0 in a three-column grid, each with a heart icon that adds
 * it to that store or removes it. The loader copies the store list into page 0. The heart only
 * writes to the store and flips its own icon, so the grid keeps un-hearted items until an Api
 * notification that the favourite list changed triggers a reload. Tapping an item opens the
 * preview on the adapter's current list.
 */
package com.dallevex.smile.ui.local;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.jy.base.api.Api;

import java.util.ArrayList;
import java.util.List;

public class FavoriteWallpaperFragment extends BaseWallpaperFragment {

    @Override
    protected void initContent(View view) {
        initViews(view);
    }

    private void initViews(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration());

        adapter = new PagedAdapter<Object>() {
            @Override
            public int getItemType(int position) {
                return 0;
            }

            @Override
            public void onLoadPage(int page, PageCallback<Object> callback) {
                loadWallpapers(page, callback);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new ItemView(inflater.inflate(R.layout.main_category_video_item, parent, false));
            }

            @Override
            public void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                final ItemView itemView = (ItemView) holder;
                // Passing the favourite style makes ItemView show the heart icon.
                itemView.bind(position, getItem(position), "favorite_wallpapers");
                final ApiWallpaper wallpaper = (ApiWallpaper) getItem(position);
                // Membership is looked up by video URL, not by the wallpaper object.
                boolean contains = LocalWallpaperStore.containsVideo(wallpaper.videoUrl);
                itemView.favorite.setImageResource(contains ? R.drawable.ic_favorite_red : R.drawable.ic_favorite_white);
                itemView.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The store is queried again at click time instead of reusing the value
                        // from bind, so repeated taps follow the store's current state.
                        if(LocalWallpaperStore.containsVideo(wallpaper.videoUrl)) {
                            itemView.favorite.setImageResource(R.drawable.ic_favorite_white);
                            LocalWallpaperStore.remove(wallpaper, 0);
                        } else {
                            itemView.favorite.setImageResource(R.drawable.ic_favorite_red);
                            LocalWallpaperStore.add(wallpaper, 0);
                        }
                    }
                });

            }
        }.bindRecyclerView(recyclerView)
                .setPageSize(20)
                .setLoadMoreEnabled(true)
                .setOnItemClickListener((parent, itemView, position) -> {
                    // The grid's own list: an un-favourited item stays in it until the next reload.
                    RecyclerPreviewActivity.startFixedList(getActivity(), (List<ApiWallpaper>) (List<?>) adapter.getItems(), position, false);
                })
                .build();

        adapter.reload();
    }

    private void loadWallpapers(int page, PagedAdapter.PageCallback<Object> callback) {
        List<Object> items = new ArrayList<Object>();
        if (page == 0) { // the whole list is the first page; later pages are empty
            // Key 0 is read afresh on each reload, which is when un-favourited items finally drop
            // out of the grid.
            items.addAll(LocalWallpaperStore.getWallpapers(0));
        }
        callback.onPageLoaded(page, items);
    }

    @Override
    public void onApiSuccess(int api, Api.ApiResult result) {
        switch (api) {
            case Api.API_NOTIFY_FAVORITEWALLPAPER_CHANGED:
                // The reload is followed by a full rebind of the visible rows, so their heart
                // icons match the store.
                adapter.reload();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiError(int api, int errorCode, String errorMsg) {
    }
}
