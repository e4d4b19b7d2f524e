/*
 * Hosts a horizontally paged RecyclerView of wallpaper previews, one full page per wallpaper. The
 * static start methods store the data source in the PreviewDataSources singleton, pass the start
 * position and lover flag as intent extras, and start the activity; onCreate reads them back,
 * takes the stored source and builds the list. A PagerSnapHelper subclass tracks the page being
 * snapped to and releases the shared player when it changes. The layout manager reports that page
 * when settling begins, which updates currentPosition and loads more items at the end. The shared
 * player follows the activity's pause, resume and destroy.
 */
package com.dallevex.smile.ui.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallevex.smile.R;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.service.VideoWallpaperService;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.main.SharedPlayer;
import com.jy.base.util.LogUtils;
import com.yysec.shell.StartShell;

import java.util.List;

public class RecyclerPreviewActivity extends AppCompatActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    PreviewSnapHelper snapHelper;
    PreviewAdapter adapter;
    PreviewLayoutManager layoutManager;

    IPreviewDataSource dataSource;

     /**
      * The selected page, which PreviewHolder.isCurrentPosition reads through getCurrentPosition.
      */
     int currentPosition;
    /**
     * Fixed for the activity's lifetime; it chooses the layout and holder type for every page.
     */
    boolean isLoverWallpaper;

    static {
        StartShell.restore(10);
    }

    /**
     * Passes no extras, so the activity starts at position 0 with regular pages.
     */
    public static void startSingle(Context ctx, ApiWallpaper wallpaper) {
        PreviewDataSources.getInstance().setDataSource(new PreviewDataSources.Single(wallpaper));

        ctx.startActivity(new Intent(ctx, RecyclerPreviewActivity.class));
    }

    public static void startFixedList(Context ctx, List<ApiWallpaper> wallpapers, int position, boolean isLoverWallpaper) {
        PreviewDataSources.getInstance().setDataSource(new PreviewDataSources.FixedList(wallpapers, position));

        Intent intent = new Intent(ctx, RecyclerPreviewActivity.class);
        intent.putExtra(StartShell.F(111), position);
        intent.putExtra(StartShell.F(112), isLoverWallpaper);
        ctx.startActivity(intent);
    }

    public static void startHelperList(Context ctx, PagedAdapter<ApiWallpaper> helper, int index, boolean isLoverWallpaper) {
        PreviewDataSources.getInstance().setDataSource(new PreviewDataSources.HelperList(helper, index));

        Intent intent = new Intent(ctx, RecyclerPreviewActivity.class);
        intent.putExtra(StartShell.F(109), index);
        intent.putExtra(StartShell.F(110), isLoverWallpaper);
        ctx.startActivity(intent);
    }

    private void onPositionSelected(int position) {
        currentPosition = position;
        // Loads more on reaching the last item. Example: with 20 items, selecting position 19
        // calls loadMore, and selecting it again calls it again.
        if (position >= dataSource.getCount() - 1) {
            dataSource.loadMore(new LoadMoreCallback(this));
        }
    }

    private void initRecyclerView() {
        layoutManager = new PreviewLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PreviewAdapter();
        recyclerView.setAdapter(adapter);
        // Starting from currentPosition means the first snap onto the start page is not reported
        // as a change.
        snapHelper = new PreviewSnapHelper(currentPosition).setListener(new SnapReleaseListener(this));
        snapHelper.attachToRecyclerView(recyclerView);
        // Jumps straight to the start page without animation.
        recyclerView.scrollToPosition(currentPosition);
    }

    private void onScrollSettled(int position) {
        onPositionSelected(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to VideoWallpaperService.
        VideoWallpaperService.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        ButterKnife.bind(this);
        // startFixedList writes its extras under F(111)/F(112), startHelperList under F(109)/F(110).
        currentPosition = getIntent().getIntExtra(StartShell.F(109), getIntent().getIntExtra(StartShell.F(111), 0));
        // After a recreation, the saved page overrides the intent's start position.
        if (savedInstanceState != null) currentPosition = savedInstanceState.getInt(StartShell.F(109), currentPosition);
        isLoverWallpaper = getIntent().getBooleanExtra(StartShell.F(110), getIntent().getBooleanExtra(StartShell.F(112), false));
        dataSource = PreviewDataSources.getInstance().getDataSource();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPlayer.getInstance().release(this);
        // The source is unbound only when the activity is finishing, so a configuration change
        // keeps it for the recreated activity.
        if (isFinishing()) PreviewDataSources.getInstance().unbind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPlayer.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPlayer.getInstance().resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back from the saved state.
        outState.putInt(StartShell.F(109), currentPosition);
    }

    class PreviewSnapHelper extends PagerSnapHelper {

        OnPositionSnappedListener listener;
        /**
         * The last page reported to the listener.
         */
        int snappedPosition;

        public PreviewSnapHelper(int position) {
            this.snappedPosition = position;
        }

        public PreviewSnapHelper setListener(OnPositionSnappedListener listener) {
            this.listener = listener;
            return this;
        }

        @Nullable
        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // For a view with a pending update this can be NO_POSITION (-1), which is not reported.
            int position = ((RecyclerView.LayoutParams) targetView.getLayoutParams()).getViewAdapterPosition();
            // A change is reported once, so repeated snaps onto the same page do not release the
            // player again.
            if (listener != null && position != RecyclerView.NO_POSITION && snappedPosition != position) {
                snappedPosition = position;
                listener.onPositionSnapped(snappedPosition);
            }

            // The snap distance itself is PagerSnapHelper's.
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
    }

    class PreviewLayoutManager extends LinearLayoutManager {

        public PreviewLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onScrollStateChanged(int state) {
            // Only SETTLING acts; IDLE is just logged.
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    LogUtils.Logger.log("onScrollStateChanged: " + state);
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    LogUtils.Logger.log("onScrollStateChanged: " + state);
                    // Taken as settling begins: the page the snap helper is settling on.
                    onScrollSettled(snapHelper.snappedPosition);
                    break;

                default:
                    break;
            }

            super.onScrollStateChanged(state);
        }
    }

    class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public PreviewAdapter() {}

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
           View view  = LayoutInflater.from(parent.getContext()).inflate(isLoverWallpaper?R.layout.preview_lover_wallpaper:R.layout.preview_wallpaper, parent, false);
            // onBindViewHolder casts by the same flag, so the holder type always matches.
            return isLoverWallpaper ? new Preview2Holder(view, RecyclerPreviewActivity.this) : new PreviewHolder(view, RecyclerPreviewActivity.this);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ApiWallpaper wallpaper = dataSource.getItem(position);
            if (isLoverWallpaper) {
                ((Preview2Holder) holder).bind(position, wallpaper);
            } else {
                ((PreviewHolder) holder).bindWallpaper(position, wallpaper);
            }
        }

        @Override
        public int getItemCount() {
            LogUtils.Logger.log("dataSource is null ?"+(dataSource==null));
            // Without a data source the list is empty.
            return dataSource != null ? dataSource.getCount() : 0;
        }
    }

    interface OnPositionSnappedListener {
        void onPositionSnapped(int position);
    }

    static class SnapReleaseListener implements RecyclerPreviewActivity.OnPositionSnappedListener {
        final RecyclerPreviewActivity activity;

        SnapReleaseListener(RecyclerPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPositionSnapped(int position)
        {
            LogUtils.Logger.log("PreviewSnapHelper position:" + position);
            // Stops playback started on the page the user is leaving.
            SharedPlayer.getInstance().release(this.activity);
        }
    }

    static class LoadMoreCallback implements IPreviewDataSource.LoadCallback {
        final RecyclerPreviewActivity activity;

        LoadMoreCallback(RecyclerPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadStart() {}

        @Override
        public void onLoaded(@Nullable ApiWallpaper data)
        {
            // The loaded item is ignored; the whole adapter is refreshed, rebinding every visible
            // page.
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
