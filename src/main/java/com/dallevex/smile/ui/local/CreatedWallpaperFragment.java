/*
 * Lists the wallpapers stored under key 2, newest first, with a full-width title row for each
 * distinct creation time, and lets the user delete them in an edit mode. initViews wires the
 * toggle button, a three-column grid whose span sizes and spacing depend on the row type, and a
 * PagedAdapter whose loader reads the store, sorts it and inserts the headers. Rows read editMode
 * each time they are bound, so every change to the mode or the data goes through refreshView,
 * which reloads and rebinds.
 */
package com.dallevex.smile.ui.local;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.jy.base.api.Api;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.LogUtils;
import com.jy.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreatedWallpaperFragment extends BaseWallpaperFragment {
    /**
     * True while items shake and show their delete badge. The delete button flips it, and
     * onBindItemHolder reads it.
     */
    private boolean editMode;
    private Button deleteButton;
    /**
     * Last list built by buildWithHeaders, headers included, so its indices match adapter
     * positions rather than store indices.
     */
    List<ApiWallpaper> wallpapers;

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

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
                // editMode flips only after the label is chosen. Pressing while editing shows
                // "delete" and leaves edit mode; pressing otherwise shows "cancel" and enters it.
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
                // Rebinding every visible row is what starts or stops each item's shake for the
                // new mode.
                refreshView();
            }
        });

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Without this lookup each title row would fill only one of the three columns.
        gridLayoutManager.setSpanSizeLookup(new WallpaperSpanSizeLookup());
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addItemDecoration(new SpacingItemDecoration());


        adapter = new PagedAdapter<Object>() {
            @Override
            public int getItemType(int position) {
                // Every adapter item is an ApiWallpaper, header markers included. isHeader selects
                // view type 0 for titles and 1 for wallpapers.
                ApiWallpaper wallpaper = (ApiWallpaper) adapter.getItems().get(position);
                return wallpaper.isHeader ? 0 : 1; // 0标题 1内容
            }

            @Override
            public void onLoadPage(int page, PageCallback<Object> callback) {
                loadWallpapers(page, callback);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return (viewType == 0 ? new TitleViewHolder(inflater.inflate(R.layout.item_video_title, parent, false)) : new ItemView(inflater.inflate(R.layout.main_category_video_item, parent, false)));
            }

            @Override
            public void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                final ApiWallpaper wallpaper = (ApiWallpaper) getItem(position);
                switch (holder.getItemViewType()) {
                    case 0:
                        final TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                        // A header row holds only the creation time copied in buildWithHeaders,
                        // shown as its string form.
                        titleViewHolder.titleView.setText(wallpaper.createdTime + "");
                        break;
                    case 1:
                        final ItemView itemView = (ItemView) holder;
                        itemView.bind(position, wallpaper, "download_wallpapers");

                        if (editMode) {
                            ViewUtils.startShake(itemView.container);
                        } else {
                            ViewUtils.stopShake(itemView.container);
                        }
                        itemView.deleteItem.setVisibility(editMode ? View.VISIBLE : View.GONE);
                        itemView.deleteItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the wallpaper from the store under the key this tab
                                // reads, then from the adapter. refreshView then reloads from the
                                // store, so the headers are rebuilt; a date with no items left
                                // gets no header.
                                LocalWallpaperStore.remove((ApiWallpaper) getItem(position), 2);
                                adapter.removeItem(getItem(position));
                                refreshView();
                            }
                        });
                        itemView.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                wallpaper.selectedVideoPath = wallpaper.videoUrl;
                                // The preview receives the store's list, where header rows don't
                                // exist, so the adapter position would point at the wrong entry.
                                // indexOfWallpaper looks the wallpaper up in that list instead.
                                RecyclerPreviewActivity.startFixedList(getActivity(), LocalWallpaperStore.getWallpapers(2), indexOfWallpaper(wallpaper), false);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }.bindRecyclerView(recyclerView)
                .setPageSize(20)
                .setLoadMoreEnabled(true)
                .build();

        // The first load runs loadWallpapers, which sets deleteButton's visibility, so the button
        // has to be found at the top of initViews.
        adapter.reload();
    }

    /*
    * 自定义RecyclerView 列间距
    * */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Shares the spacing evenly across three columns. With 7dp = 21 px, column 0 gets left 21
         * and right 7, column 1 gets 14 and 14, and column 2 gets 7 and 21. Each inner gap is then
         * 7 + 14 = 21, and both outer edges are 21.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int spacing = DisplayUtil.dpToPx(7.0F);
            if (parent.getChildViewHolder(view).getItemViewType() == 1) {
                int position = parent.getChildAdapterPosition(view);
                int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

                outRect.left = spacing - column * spacing / 3;
                outRect.right = (column + 1) * spacing / 3;
                // Positions 1 to 3, just after the leading header, form the first content row and
                // get top spacing. Lower rows are spaced by the bottom offset of the row above.
                if (position < 4) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else if(parent.getChildViewHolder(view).getItemViewType() == 0){
                // Title rows get only a left inset, so their text lines up with the first column's
                // outer edge.
                outRect.left = spacing ;
            }

        }
    }

    class WallpaperSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        public WallpaperSpanSizeLookup() {
        }

        @Override
        public int getSpanSize(int position) {
            // A header row takes all three spans; a wallpaper takes one.
            switch (adapter.getItemViewType(position)) {
                case 0:
                    return 3;
                case 1:
                    return 1;
                default:
                    return -1;
            }
        }
    }

    private void refreshView() {
        // The reload pulls the store again, and notifyDataSetChanged forces a rebind even when the
        // data hasn't changed, which a mode toggle needs.
        adapter.reload();
        adapter.notifyDataSetChanged();
        LogUtils.Logger.debug("CreatedWallpaper:loadData " +adapter.getDataCount());
        deleteButton.setVisibility(adapter.getDataCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void loadWallpapers(int page, PagedAdapter.PageCallback<Object> callback) {
        // The store is read afresh on each page request, so changes made elsewhere show up on the
        // next reload.
        List<ApiWallpaper> list = LocalWallpaperStore.getWallpapers(2);
        deleteButton.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        // 排序、前端添加创建时间标头
        wallpapers = buildWithHeaders(list);
        List<Object> items = new ArrayList<Object>();
        if (page == 0) { // the whole list is the first page; later pages are empty
            items.addAll(wallpapers);
        }
        LogUtils.Logger.debug("CreatedWallpaper:loadData " +items.size());
        callback.onPageLoaded(page, items);
    }

    @Override
    public void onApiSuccess(int api, Api.ApiResult result) {
    }

    @Override
    public void onApiError(int api, int errorCode, String errorMsg) {
    }

    private List<ApiWallpaper> buildWithHeaders(List<ApiWallpaper> wallpapers) {
        // Null or empty input gives an empty list, so page 0 then delivers no items.
        if (null == wallpapers || wallpapers.size() == 0) {
            return new ArrayList<ApiWallpaper>();
        }
        // 按时间排序
        Collections.sort(wallpapers, (o1, o2) -> o2.createdTime.compareTo(o1.createdTime));

        List<ApiWallpaper> list = new ArrayList<>();
        // Sorting puts equal times next to each other, so a header goes in before each run. For
        // example, times 5,3,5,3 sort to 5,5,3,3 and become H5, a, b, H3, c, d.
        for (int i = 0; i < wallpapers.size(); i++) {
            if (i == 0) {
                // 第一个, 一定加header
                ApiWallpaper header = new ApiWallpaper();
                header.isHeader = true;
                header.createdTime = wallpapers.get(i).createdTime;
                list.add(header);
                list.add(wallpapers.get(i));
            } else {
                // 非第一个, 比较一下，if不同时间加header
                ApiWallpaper last = wallpapers.get(i - 1);
                ApiWallpaper current = wallpapers.get(i);
                if (last.createdTime.equals(current.createdTime)) {
                    list.add(current);
                } else {
                    ApiWallpaper header = new ApiWallpaper();
                    header.isHeader = true;
                    header.createdTime = wallpapers.get(i).createdTime;
                    list.add(header);
                    list.add(wallpapers.get(i));
                }
            }
        }
        return list;
    }

    private int indexOfWallpaper(ApiWallpaper wallpaper) {
        // indexOf compares with equals on ApiWallpaper and gives -1 when the wallpaper isn't in
        // the store list.
        return LocalWallpaperStore.getWallpapers(2).indexOf(wallpaper);

    }
}
