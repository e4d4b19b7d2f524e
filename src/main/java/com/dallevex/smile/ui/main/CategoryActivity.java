package com.dallevex.smile.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dallevex.smile.R;
import com.dallevex.smile.api.ListApi;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.jy.base.BaseApp;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.RequestUtil;
import com.yysec.shell.StartShell;

public class CategoryActivity extends BaseCompatActivity {
    static {
        StartShell.restore(3);
    }

    static class ItemView extends RecyclerView.ViewHolder {
        @BindView(R.id.video_container)
        AutoAspectFrameLayout container;
        @BindView(R.id.image_cover)
        ImageView cover;

        private ApiWallpaper wallpaper;

        public ItemView(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Two columns with three 13dp gaps. For example, a 1080px screen at 3x density gives
            // (1080 - 3*39) / 2 = 481px.
            container.getLayoutParams().width = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(13) * 3) / 2;
            container.setAutoAspect(2);
            // A 9:16 placeholder until bind applies the wallpaper's own width and height.
            container.setAspectRatio(9, 16);
            container.requestLayout();
        }

        /**
         * data must be an ApiWallpaper. Glide is given the application context, so loads are not
         * tied to this activity's lifecycle.
         */
        public void bind(int position, Object data) {
            wallpaper = (ApiWallpaper) data;
            container.setAspectRatio(wallpaper.width, wallpaper.height);
            Glide.with(BaseApp.getInstance()).load(wallpaper.coverImage).into(cover);
        }
    }

    /**
     * CategoryActivity$3 reads this to look up the clicked item.
     */
    protected PagedAdapter<ApiWallpaper> adapter;
    private long categoryId;
    private String categoryName;

    public static void start(Context context, long categoryId, String categoryName) {
        Intent intent = new Intent(context, CategoryActivity.class);
        // Readers of these extras must get the keys from the same StartShell.F calls.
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
        initViews();
        bindListeners();
        adapter.reload();
    }

    private void setupToolbar() {
        ((TextView) findViewById(R.id.text_title)).setText(categoryName);
    }

    private void bindListeners() {
        findViewById(R.id.image_back).setOnClickListener(new CategoryActivity$1(this));
        adapter.setOnItemClickListener(new CategoryActivity$3(this));
    }

    private void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new CategoryActivity$2(this));
        adapter = new CategoryActivity$4(this).bindRecyclerView(recyclerView)
            .bindRefreshLayout(findViewById(R.id.swipe_container))
            .setPageSize(20)
            .setLoadMoreEnabled(true).build();
    }

    void loadPage(int page, PagedAdapter.PageCallback<ApiWallpaper> callback) {
        ListApi.getCategoryWallpapers(categoryId, page)
            .compose(RequestUtil.transformer())
            .subscribe(new CategoryActivity$5(this, callback, page));
    }
}
