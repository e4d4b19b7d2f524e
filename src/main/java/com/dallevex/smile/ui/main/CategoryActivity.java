package com.dallevex.smile.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.jy.base.BaseApp;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.util.DisplayUtil;
import com.yysec.shell.StartException;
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

    public static void start(Context context, long categoryId, String categoryName) {
        Intent intent = new Intent(context, CategoryActivity.class);
        // Readers of these extras must get the keys from the same StartShell.F calls.
        intent.putExtra(StartShell.F(89), categoryId);
        intent.putExtra(StartShell.F(90), categoryName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        throw sneakyThrow(new StartException("function not found"));
    }

    private void setupToolbar() throws StartException {
        throw new StartException("function not found");
    }

    private void bindListeners() throws StartException {
        throw new StartException("function not found");
    }

    private void initViews() throws StartException {
        throw new StartException("function not found");
    }

    void loadPage(int page, PagedAdapter.PageCallback<ApiWallpaper> callback) {
        throw sneakyThrow(new StartException("function not found"));
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast never fails. The checked exception leaves methods that do not
        // declare it. The return type lets callers write "throw".
        throw (T) thrown;
    }
}
