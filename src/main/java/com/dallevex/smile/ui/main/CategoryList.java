/*
 * A fragment that shows a vertical list of categories, each bound into a CategoryView holder, with
 * extra space above the first row and below the last. Data loads when the activity is created, but
 * only if the instance was created as initially visible, and again each time setUserVisibleHint
 * reports it as visible. For any page, loadPage fetches the category list, formats each category's
 * wallpapers, and delivers the categories to the adapter callback as plain objects.
 */
package com.dallevex.smile.ui.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.smile.R;
import com.dallevex.smile.api.ListApi;
import com.dallevex.smile.gson.ApiCategory;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.jy.base.api.ApiRspResult;
import com.jy.base.api.ApiSubscriber;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryList extends Fragment {
    protected PagedAdapter<Object> adapter;

    /**
     * A new fragment has no arguments, so a fresh Bundle is created to hold the visibility flag.
     */
    public static CategoryList newInstance(boolean initVisible) {
        CategoryList fragment = new CategoryList();
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putBoolean("args_init_visible", initVisible);
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean isInitVisible() {
        Bundle arguments = getArguments();
        // Returns false when there are no arguments or the flag is absent.
        return arguments != null && arguments.getBoolean("args_init_visible", false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_category_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is the view returned by onCreateView, so the list is built only after the layout
        // exists.
        initRecycler(getView());

        // Only the instance created as visible loads here; the others wait for setUserVisibleHint.
        if (isInitVisible()) {
            refresh();
        }
    }

    private void initRecycler(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Puts 27dp above the first row and 27dp below the last data item. The adapter field is
        // read at layout time, after it has been assigned below. With only one item, position 0
        // gets the top gap only, because of the else-if.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.top = DisplayUtil.dpToPx(27);
                } else if (pos == adapter.getDataCount() - 1) {
                    outRect.bottom = DisplayUtil.dpToPx(27);
                }
            }
        });

        adapter = new PagedAdapter<Object>() {

            @Override public int getItemType(int position) {
                return 0;
            }

            @Override
            public void onLoadPage(int page, PageCallback<Object> callback) {
                CategoryList.this.loadPage(page, callback);
            }

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                RecyclerView.ViewHolder holder = null;
                // Only type 0 is built. Any other type throws, which keeps the casts in
                // onBindItemHolder valid.
                switch (viewType) {
                    case 0:
                        holder = new CategoryView(inflater.inflate(R.layout.main_category_item, parent, false));
                        break;

                    default:
                        throw new RuntimeException("invalid view type");
                }

                return holder;
            }

            @Override
            public void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                switch (getItemViewType(position)) {
                    case 0:
                        ((CategoryView) holder).bind(position, getItem(position));
                        break;

                    default:
                        // Other view types are left unbound.
                        break;
                }
            }
        }.bindRecyclerView(recyclerView)
                .bindRefreshLayout(root.findViewById(R.id.swipe_container))
                .setPageSize(20)
                .setLoadMoreEnabled(true).build();

    }

    /**
     * Reloads each time the fragment becomes visible. A hint that arrives before onActivityCreated
     * finds adapter still null and is ignored by refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refresh();
        }
    }

    private void refresh() {
        if (adapter != null) {
            adapter.reload();
        }
    }

    /**
     * The request does not take the page number: the same category list is fetched for any page
     * and reported under the page that was asked for.
     */
    private void loadPage(final int page, final PagedAdapter.PageCallback<Object> callback) {
        RequestUtil.request(ListApi.getCategories(), this)
                .subscribe(new ApiSubscriber<ApiRspResult<List<ApiCategory>>>() {
                    @Override
                    public void onSuccess(ApiRspResult<List<ApiCategory>> result) {
                        if (result != null && result.isOk()) {
                            for (ApiCategory category : result.getData()) {
                                // Categories with null items are skipped. The return value of
                                // format is not used here, so unlike the category screen, no
                                // wallpaper is filtered out.
                                if (category.items != null) {
                                    for (ApiWallpaper wallpaper : category.items) {
                                        wallpaper.format();
                                    }
                                }
                            }

                            List<Object> data = new ArrayList<>();
                            // Copied into a List<Object> because the adapter is typed with Object.
                            data.addAll(result.getData());

                            callback.onPageLoaded(page, data);
                        } else {
                            callback.onPageLoaded(page, new ArrayList<>());
                        }
                    }

                    @Override
                    public void handleError(int errorCode, String message) {
                        // Null goes to the callback on failure, while a result that is not ok
                        // gives an empty list above.
                        callback.onPageLoaded(page, null);
                    }
                });
    }
}
