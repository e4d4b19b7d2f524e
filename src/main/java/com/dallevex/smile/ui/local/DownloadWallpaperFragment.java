/*
 * Shows the wallpapers stored under key 1 in a flat three-column grid, with an edit mode for
 * deleting them. The loader copies the whole store list into page 0. Tapping an item opens the
 * preview on that store list at the same position. Deleting removes the item from both the store
 * and the adapter. An Api notification that the download list changed triggers a reload, so
 * changes made elsewhere appear while the fragment is attached.
 */
package com.dallevex.smile.ui.local;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.jy.base.api.Api;
import com.jy.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadWallpaperFragment extends BaseWallpaperFragment {
    /**
     * Read on each bind to start or stop the shake and to show the delete badge. The delete button
     * toggles it.
     */
    private boolean editMode;
    private Button deleteButton;

    @Override
    protected void initContent(View view) {
        initViews(view);
    }

    private void initViews(View view) {
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editMode flips after the label is set. Pressing while editing shows "delete" and
                // leaves edit mode; pressing otherwise shows "cancel" and enters it.
                if (editMode) {
                    // 编辑模式
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.yellow_ffd200));
                    deleteButton.setText(getResources().getString(R.string.delete));
                } else {
                    // 完成模式
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.gray_9f9f9f));
                    deleteButton.setText(getResources().getString(R.string.cancel));
                }
                editMode = !editMode;
                refreshView();
            }
        });

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration());

        adapter = new PagedAdapter<Object>() {
            @Override
            public int getItemType(int position) {
                // There is only one row type, so no span lookup is needed and each item takes one
                // column.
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
                itemView.bind(position, getItem(position), "download_wallpapers");

                if (editMode) {
                    ViewUtils.startShake(itemView.container);
                } else {
                    ViewUtils.stopShake(itemView.container);
                }
                itemView.deleteItem.setVisibility(editMode ? View.VISIBLE : View.GONE);
                itemView.deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes from the store under the key this tab reads and from the
                        // adapter's list. refreshView then only rebinds, without reloading.
                        LocalWallpaperStore.remove((ApiWallpaper) getItem(position), 1);
                        adapter.removeItem(getItem(position));
                        refreshView();
                    }
                });
            }
        }.bindRecyclerView(recyclerView)
                .setPageSize(20)
                .setLoadMoreEnabled(true)
                .setOnItemClickListener((parent, itemView, position) -> {
                    // Adapter positions match the store list because there are no header rows and
                    // page 0 holds the store list in its own order.
                    RecyclerPreviewActivity.startFixedList(getActivity(), LocalWallpaperStore.getWallpapers(1), position, false);
                })
                .build();

        adapter.reload();
    }

    private void refreshView() {

        // Rebinding the current items makes the new editMode take effect on every visible row.
        adapter.notifyDataSetChanged();
        deleteButton.setVisibility(adapter.getDataCount() == 0 ? View.GONE : View.VISIBLE);

    }

    private void loadWallpapers(int page, PagedAdapter.PageCallback<Object> callback) {
        List<ApiWallpaper> list = LocalWallpaperStore.getWallpapers(1);
        // Hides the delete button when the store list is empty, before the page is delivered.
        deleteButton.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        List<Object> items = new ArrayList<Object>();
        if (page == 0) { // the whole list is the first page; later pages are empty
            items.addAll(list);
        }
        callback.onPageLoaded(page, items);
    }

    @Override
    public void onApiSuccess(int api, Api.ApiResult result) {
        switch (api) {
            case Api.API_NOTIFY_DOWNLOADWALLPAPER_CHANGED:
                // The reload re-reads the store; refreshView then rebinds and updates the button.
                adapter.reload();
                refreshView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiError(int api, int errorCode, String errorMsg) {
    }
}
