/*
 * Shows the wallpapers of one category in a two-column grid that loads one page at a time. start
 * puts the category id and name into the intent, and onCreate reads them back, sets the title,
 * builds the grid and adapter, connects the click listeners, and then loads the first page. For
 * each page the adapter calls loadPage, which requests that page for the category and hands the
 * response to PageSubscriber. PageSubscriber reports a formatted list, an empty list, or null to
 * the adapter's callback. Tapping an item opens RecyclerPreviewActivity with the adapter and the
 * tapped position.
 */
package com.dallevex.smile.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dallevex.smile.R;
import com.dallevex.smile.api.ListApi;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.jy.base.BaseApp;
import com.jy.base.api.ApiRspResult;
import com.jy.base.api.ApiSubscriber;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.RequestUtil;
import com.yysec.shell.StartShell;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseCompatActivity {
    static {
        StartShell.restore(3);
    }

    /**
     * The holder for one grid cell. Its fields are filled in by the ItemView binding class when
     * ButterKnife.bind runs.
     */
    static class ItemView extends RecyclerView.ViewHolder {
        @BindView(R.id.video_container)
        AutoAspectFrameLayout container;
        @BindView(R.id.image_cover)
        ImageView cover;

        private ApiWallpaper wallpaper;

        public ItemView(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Two items plus three 13dp gaps fill the screen width. For example, with 1080px and
            // 13dp = 39px, the width is (1080 - 117) / 2 = 481px, which matches the insets from
            // ItemSpacingDecoration.
            container.getLayoutParams().width = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(13) * 3) / 2;
            container.setAutoAspect(2);
            // A 9:16 ratio is the starting value; bind replaces it with each wallpaper's own size.
            container.setAspectRatio(9, 16);
            container.requestLayout();
        }

        public void bind(int position, Object data) {
            wallpaper = (ApiWallpaper) data;
            // The cell's shape follows the wallpaper's own width and height, and the cover loads
            // through the application context instead of this activity.
            container.setAspectRatio(wallpaper.width, wallpaper.height);
            Glide.with(BaseApp.getInstance()).load(wallpaper.coverImage).into(cover);
        }
    }

    /**
     * WallpaperClickListener reads this to look up the clicked item.
     */
    protected PagedAdapter<ApiWallpaper> adapter;
    /**
     * Read from the intent in onCreate; it falls back to 0 when the extra is absent.
     */
    private long categoryId;
    private String categoryName;

    /**
     * The extra keys used here must be the same ones onCreate reads.
     */
    public static void start(Context context, long categoryId, String categoryName) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(StartShell.F(89), categoryId);
        intent.putExtra(StartShell.F(90), categoryName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);
        categoryId = getIntent().getLongExtra(StartShell.F(89), 0);
        categoryName = getIntent().getStringExtra(StartShell.F(90));
        setupToolbar();
        // initViews creates the adapter, so it must run before bindListeners and reload, which
        // both use it.
        initViews();
        bindListeners();
        adapter.reload();
    }

    private void setupToolbar() {
        ((TextView) findViewById(R.id.text_title)).setText(categoryName);
    }

    private void bindListeners() {
        findViewById(R.id.image_back).setOnClickListener(new BackClickListener(this));
        adapter.setOnItemClickListener(new WallpaperClickListener(this));
    }

    private void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        // Pages of 20 items, with loading more enabled; the adapter also drives the swipe refresh
        // layout.
        adapter = new CategoryAdapter(this).bindRecyclerView(recyclerView)
            .bindRefreshLayout(findViewById(R.id.swipe_container))
            .setPageSize(20)
            .setLoadMoreEnabled(true).build();
    }

    /**
     * The page number is passed as is to the category request. The result goes to the callback
     * through PageSubscriber.
     */
    void loadPage(int page, PagedAdapter.PageCallback<ApiWallpaper> callback) {
        ListApi.getCategoryWallpapers(categoryId, page)
            .compose(RequestUtil.transformer())
            .subscribe(new PageSubscriber(this, callback, page));
    }

    static class BackClickListener implements View.OnClickListener {
        final CategoryActivity activity;

        BackClickListener(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            this.activity.finish();
        }
    }

    /**
     * The two-column version of the spacing rule, with a 13dp offset. With an offset of 39px,
     * column 0 gets left 39 and right 19, and column 1 gets left 20 and right 39, so the middle
     * gap is also 39.
     */
    static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        final CategoryActivity activity;

        ItemSpacingDecoration(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int offset = DisplayUtil.dpToPx(13.0F);
            int position = parent.getChildAdapterPosition(view);
            int divide = position % 2;
            outRect.left = (offset - divide * offset / 2);
            outRect.right = ((divide + 1) * offset / 2);
            // Only the first row, positions 0 and 1, gets a top gap; every item gets a bottom gap.
            if (position < 2) {
                outRect.top = offset;
            }
            outRect.bottom = offset;
        }
    }

    static class WallpaperClickListener implements PagedAdapter.ItemClickListener {
        final CategoryActivity activity;

        WallpaperClickListener(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(RecyclerView parent, View view, int position) {
            // Reads the item through the activity's adapter field, which initViews has already
            // assigned by the time a click can happen.
            boolean isLoverWallpaper = this.activity.adapter.getItem(position).isLoverWallpaper();
            RecyclerPreviewActivity.startHelperList(this.activity, this.activity.adapter, position,isLoverWallpaper);
        }
    }

    static class CategoryAdapter extends PagedAdapter<ApiWallpaper> {
        final CategoryActivity activity;

        CategoryAdapter(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemType(int position) {
            // There is a single view type, so every item is created as an ItemView.
            return 0;
        }

        @Override
        public void onLoadPage(int page, PagedAdapter.PageCallback<ApiWallpaper> callback) {
            this.activity.loadPage(page, callback);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new CategoryActivity.ItemView(inflater.inflate(R.layout.main_category_video_item, parent, false));
        }

        @Override
        public void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((CategoryActivity.ItemView)holder).bind(position, getItem(position));
        }
    }

    /**
     * Reports one of three outcomes for its page to the callback: the formatted list on success,
     * an empty list when the result is null or not ok, and null when the request fails.
     */
    static class PageSubscriber extends ApiSubscriber<ApiRspResult<List<ApiWallpaper>>> {
        final CategoryActivity activity;
        final PagedAdapter.PageCallback callback;
        final int page;

        PageSubscriber(CategoryActivity activity, PagedAdapter.PageCallback callback, int page) {
            this.activity = activity;
            this.callback = callback;
            this.page = page;
        }

        @Override
        public void onSuccess(ApiRspResult<List<ApiWallpaper>> result) {
            if ((result != null) && (result.isOk())) {
                List<ApiWallpaper> list = new ArrayList<>();
                for (ApiWallpaper item : result.getData()) {
                    // Items whose format() returns null are dropped, so a page of 20 with two such
                    // items delivers 18.
                    ApiWallpaper wallpaper = item.format();
                    if (null != wallpaper) {
                        list.add(wallpaper);
                    }
                }

                this.callback.onPageLoaded(this.page, list);
            } else {
                this.callback.onPageLoaded(this.page, new ArrayList());
            }
        }

        @Override
        public void handleError(int errorCode, String message) {
            this.callback.onPageLoaded(this.page, null);
        }
    }
}
