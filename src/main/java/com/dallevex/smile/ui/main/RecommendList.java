/*
 * Fragment showing a vertical, paged feed of recommended wallpapers with one inline video.
 * PagedAdapter asks loadPage for each page; loadPage fetches it through ListApi and returns the
 * formatted items through the page callback. A single SharedPlayer plays at most one item at a
 * time. autoPlayVisibleVideo picks that item when scrolling stops, on the first layout that has
 * data, on resume, and when the tab becomes visible. Scrolling pauses the player, while hiding the
 * tab, pausing or destroying the fragment releases it for this activity.
 */
package com.dallevex.smile.ui.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dallevex.smile.R;
import com.dallevex.smile.api.ListApi;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.jy.base.BaseApp;
import com.jy.base.api.ApiRspResult;
import com.jy.base.api.ApiSubscriber;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.LogUtils;
import com.jy.base.util.NetworkUtil;
import com.jy.base.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendList extends Fragment {
    private RecyclerView recyclerView;

    protected PagedAdapter<ApiWallpaper> adapter;

    /**
     * Mirrors setUserVisibleHint, so videos start automatically only while this pager page is the
     * one shown.
     */
    private boolean visibleToUser;

    /**
     * Keeps the load-at-once flag in the arguments bundle, so it survives the system recreating
     * the fragment.
     */
    public static RecommendList newInstance(boolean initVisible) {
        RecommendList list = new RecommendList();
        Bundle args = list.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("args_init_visible", initVisible);
        list.setArguments(args);

        return list;
    }

    private boolean isInitiallyVisible() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("args_init_visible", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.main_recommend_list, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // recyclerView and adapter are assigned in setupRecyclerView, and setupScrollListeners
        // uses both, so these two calls must stay in this order.
        setupRecyclerView(getView());
        setupScrollListeners();

        // Only a fragment created with the flag loads here; any instance also reloads from
        // setUserVisibleHint(true).
        if (isInitiallyVisible()) {
            refreshData();
        }
    }

    private void setupRecyclerView(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
            false);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets 30dp above it and every later item 20dp, so the feed opens
                // with a larger top gap.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.top = DisplayUtil.dpToPx(30.0F);
                } else {
                    outRect.top = DisplayUtil.dpToPx(20.0F);
                }
            }
        };
        recyclerView.addItemDecoration(decoration);

        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipe_container);

        this.recyclerView = recyclerView;
        // The adapter also drives pull-to-refresh and requests pages of 20. A tap opens the
        // preview screen with this adapter and the tapped position.
        this.adapter = new PagedAdapter<ApiWallpaper>() {
            @Override
            public void onLoadPage(int page, PagedAdapter.PageCallback<ApiWallpaper> pageCallback) {
                loadPage(page, pageCallback);
            }

            @Override
            public int getItemType(int position) {
                // A single view type, 0, which is the only one onCreateItemHolder accepts.
                return 0;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                switch (viewType) {
                    case 0: {
                        return new RecommendView(inflater.inflate(R.layout.main_recommend_item, parent,
                            false));
                    }
                    default: {
                        throw new RuntimeException("invalid view type");
                    }
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                switch (getItemViewType(position)) {
                    case 0: {
                        ((RecommendView) holder).bind(position, getItem(position));
                        break;
                    }
                }
            }
        }.bindRecyclerView(recyclerView)
               .bindRefreshLayout(swipeRefreshLayout)
               .setPageSize(20)
               .setOnItemClickListener(new PagedAdapter.ItemClickListener() {
                   @Override
                   public void onItemClick(RecyclerView view, View child, int position) {
                       RecyclerPreviewActivity.startHelperList(getActivity(), adapter, position, false);
                   }
               })
               .build();
    }

    private void setupScrollListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling goes idle, a visible page picks a video to play. Any other state,
                // dragging or settling, pauses playback at once.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    if (visibleToUser) {
                        autoPlayVisibleVideo();
                    }
                } else {
                    SharedPlayer.getInstance()
                                .pause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Fires on every layout until the adapter holds data. Then it plays the visible item if
        // the page is shown and removes itself.
        recyclerView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (adapter.getDataCount() > 0) {
                                if (visibleToUser) {
                                    autoPlayVisibleVideo();
                                }
                                recyclerView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
    }

    private void autoPlayVisibleVideo() {
        if (recyclerView == null) {
            return;
        }

        if (!NetworkUtil.isConnected(BaseApp.getInstance())) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        // Capped at the last data index because the visible range can reach positions past the
        // data count. For example, with 20 items loaded and last visible position 20, last becomes
        // 19.
        int last = Math.min(adapter.getDataCount() - 1, layoutManager.findLastVisibleItemPosition());
        LogUtils.Logger.debug("check active video item, first:%d, last:%d", first, last);
        Rect rect = new Rect();
        // min height for item's visible part
        int minVisibleHeight = DisplayUtil.getScreenHeight() / 2;

        for (int i = first; i <= last; i++) {
            int offset = i - first;
            // Children are indexed from the first visible one, so i - first maps an adapter
            // position to its on-screen view.
            View child = layoutManager.getChildAt(offset);
            if (child == null) {
                continue;
            }
            AutoAspectFrameLayout container = child.findViewById(R.id.video_container);
            if (container == null) {
                continue;
            }
            FrameLayout videoContainer = container.findViewById(R.id.video_view_container);

            container.getLocalVisibleRect(rect);
            // On a 1920-pixel-tall screen, an item counts as active when at least 960 pixels of
            // its video container are visible. The loop stops at the first such item, so only one
            // video starts.
            boolean isActive = rect.bottom - rect.top >= minVisibleHeight;
            LogUtils.Logger.debug("check active video item, rect:%s, active:%b", rect, isActive);
            ApiWallpaper wallpaper = adapter.getItem(i);
            if (isActive) {
                // play type 2: the preview video
                SharedPlayer.getInstance()
                            .play(wallpaper, videoContainer, 2);
                break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            refreshData();
            autoPlayVisibleVideo();
        } else {
            SharedPlayer.getInstance()
                        .release(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            autoPlayVisibleVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPlayer.getInstance()
                    .release(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPlayer.getInstance()
                    .release(getActivity());
    }

    /**
     * Does nothing until setupRecyclerView has created the adapter, since setUserVisibleHint can
     * arrive before the view exists.
     */
    private void refreshData() {
        if (adapter != null) {
            adapter.reload();
        }
    }

    private void loadPage(final int page, final PagedAdapter.PageCallback<ApiWallpaper> pageCallback) {
        RequestUtil.request(ListApi.getRecommendList(page), this)
                   .subscribe(new ApiSubscriber<ApiRspResult<List<ApiWallpaper>>>() {
                       @Override
                       public void onSuccess(ApiRspResult<List<ApiWallpaper>> rsp) {
                           // A response that is not ok yields an empty page, while a request error
                           // passes null, so the adapter can tell the two apart. Items whose
                           // format() returns null are dropped.
                           if (rsp != null && rsp.isOk()) {
                               List<ApiWallpaper> videos = new ArrayList<>();
                               for (ApiWallpaper wallpaper : rsp.getData()) {
                                   wallpaper = wallpaper.format();
                                   if (wallpaper != null) {
                                       videos.add(wallpaper);
                                   }
                               }
                               pageCallback.onPageLoaded(page, videos);
                           } else {
                               pageCallback.onPageLoaded(page, new ArrayList<>());
                           }
                       }

                       @Override
                       public void handleError(int code, String msg) {
                           pageCallback.onPageLoaded(page, null);
                       }
                   });
    }
}
