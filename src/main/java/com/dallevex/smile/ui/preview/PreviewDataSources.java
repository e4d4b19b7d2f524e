/*
 * Holds one process-wide IPreviewDataSource for a preview screen to read; setDataSource sets it
 * and unbind releases it. Three sources are provided: Single wraps one wallpaper with no
 * neighbours, and FixedList copies a given list and moves a cursor over it. HelperList reads a
 * PagedAdapter and can request the adapter's next page when the cursor reaches the end. unbind
 * calls onUnbind before dropping the reference, so a HelperList detaches its page callback from
 * the adapter.
 */
package com.dallevex.smile.ui.preview;

import android.support.annotation.NonNull;

import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.adapter.PagedAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewDataSources {
    private static PreviewDataSources instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PreviewDataSources getInstance() {
        if(instance == null) {
            instance = new PreviewDataSources();
        }
        return instance;
    }

    private PreviewDataSources() {
    }

    private IPreviewDataSource dataSource;
    /**
     * Replaces any earlier source without calling its onUnbind. Call unbind first to release the
     * old one.
     */
    public void setDataSource(IPreviewDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * A second call does nothing, because the field is already null.
     */
    public void unbind() {
        if(dataSource != null) {
            dataSource.onUnbind();
            dataSource = null;
        }
    }

    public IPreviewDataSource getDataSource() {
        return dataSource;
    }

    /**
     * One-item source: getItem returns the wallpaper for any index, and previous and next always
     * return null without using the callback.
     */
    public static class Single implements IPreviewDataSource {
        private ApiWallpaper mWallpaper;

        public Single(ApiWallpaper wallpaper) {
            mWallpaper = wallpaper;
        }

        @Override
        public ApiWallpaper getItem(int index) {
            return mWallpaper;
        }

        @Override
        public ApiWallpaper previous() {
            return null;
        }

        @NonNull
        @Override
        public ApiWallpaper current() {
            return mWallpaper;
        }

        @Override
        public ApiWallpaper next(LoadCallback callback) {
            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void loadMore(LoadCallback callback) {

        }

        @Override
        public List<ApiWallpaper> getDatas() {
            // Builds a new list on each call, so changes to it do not reach this source.
            List<ApiWallpaper> list = new ArrayList<>();
            list.add(mWallpaper);
            return list;
        }

        @Override
        public void onUnbind() {

        }
    }

    /**
     * 固定已有数据源
     */
    public static class FixedList implements IPreviewDataSource {
        /**
         * The source's own copy of the list passed in, so later changes to that list are not seen.
         * getDatas returns this copy itself.
         */
        private List<ApiWallpaper> mWallpapers = new ArrayList<>();
        private int mCursor;

        public FixedList(List<ApiWallpaper> list, int position) {
            // Rejects a null list and any position outside 0..size-1. An empty list therefore
            // always fails.
            if(list == null || position >= list.size() || position<0) {
                throw new RuntimeException("invalid param");
            }
            mWallpapers.addAll(list);
            mCursor = position;
        }


        @Override
        public ApiWallpaper getItem(int index) {
            return mWallpapers.get(index);
        }

        @Override
        public ApiWallpaper previous() {
            // The cursor stays in 0..size-1. Example: with size 3 and cursor 2, next returns null
            // without moving, and previous moves to 1 and returns item 1.
            if(mCursor == 0)
                return null;
            return mWallpapers.get(--mCursor);
        }

        @NonNull
        @Override
        public ApiWallpaper current() {
            return mWallpapers.get(mCursor);
        }

        @Override
        public ApiWallpaper next(LoadCallback callback) {
            // The callback is never used, since a fixed list has nothing more to load.
            if(mCursor == mWallpapers.size() - 1)
                return null;
            return mWallpapers.get(++mCursor);
        }

        @Override
        public int getCount() {
            return mWallpapers != null ? mWallpapers.size() : 0;
        }

        @Override
        public void loadMore(LoadCallback callback) {
            // do nothing
        }

        @Override
        public List<ApiWallpaper> getDatas() {
            return mWallpapers;
        }

        @Override
        public void onUnbind() {

        }
    }

    /**
     * 基于分页Helper的数据源。
     */
    public static class HelperList implements IPreviewDataSource {
        /**
         * Cursor moves read from mHelper, while getItem and getCount read mDatas, the snapshot
         * plus pages appended by loadMore and next.
         */
        private int mCursor;
        /**
         * Set to null by onUnbind. After that, previous, current, next and loadMore must not be
         * called, as they all dereference it.
         */
        private PagedAdapter<ApiWallpaper> mHelper;
        private List<ApiWallpaper> mDatas;

        public HelperList(PagedAdapter<ApiWallpaper> helper, int cursor) {
            // The cursor is checked against the adapter's item count at construction.
            if(helper == null || cursor >= helper.getDataCount() || cursor < 0) {
                throw new RuntimeException("invalid params");
            }
            this.mHelper = helper;
            this.mCursor = cursor;

            mDatas = new ArrayList<>();
            mDatas.addAll(mHelper.getItems());
        }

        @Override
        public ApiWallpaper getItem(int index) {
            return mDatas.get(index);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public void loadMore(LoadCallback callback) {
            if(callback != null) {
                callback.onLoadStart();
            }
            // The callback is set before the page is requested. Since it has no page check, it
            // handles whichever page is loaded next.
            mHelper.setPageCallback(new PagedAdapter.PageCallback<ApiWallpaper>() {
                @Override
                public void onPageLoaded(int page, List<ApiWallpaper> datas) {
                    if(datas != null) {
                        mDatas.addAll(datas);
                    }
                    // Reading by index moves no cursor: the first new item is delivered.
                    if(callback != null)
                        callback.onLoaded(datas == null || datas.isEmpty() ? null : datas.get(0));
                }
            });
            mHelper.requestNextPage();
        }

        @Override
        public List<ApiWallpaper> getDatas() {
            return mDatas;
        }

        @Override
        public ApiWallpaper previous() {
            if(mCursor == 0)
                return null;
            return mHelper.getItem(--mCursor);
        }

        @NonNull
        @Override
        public ApiWallpaper current() {
            return mHelper.getItem(mCursor);
        }

        @Override
        public ApiWallpaper next(LoadCallback callback) {
            ApiWallpaper wallpaper = null;
            // When the cursor is not yet at the adapter's last item, it simply moves forward.
            // Otherwise null is returned now, and the item arrives later through
            // callback.onLoaded. Example: 20 items with cursor 19 gives null and a page request,
            // and handleLoadedData then moves to 20 if the adapter grew.
            if(mCursor < mHelper.getDataCount() - 1) {
                wallpaper = mHelper.getItem(++mCursor);
            } else {
                // While the adapter is already loading, null is returned and the callback is not
                // called at all.
                if(!mHelper.isLoading()) {
                    if(callback != null)
                        callback.onLoadStart();
                    // Results are matched against the requested page number, so another page does
                    // not fire this callback. The page is appended to mDatas as loadMore does.
                    final int page = mHelper.requestNextPage();
                    mHelper.setPageCallback(new PagedAdapter.PageCallback<ApiWallpaper>() {
                        @Override
                        public void onPageLoaded(int p, List<ApiWallpaper> datas) {
                            if(page == p) {
                                if(datas != null)
                                    mDatas.addAll(datas);
                                handleLoadedData(datas, callback);
                            }
                        }
                    });
                }
            }
            return wallpaper;
        }

        private void handleLoadedData(List<ApiWallpaper> datas, LoadCallback callback) {
            ApiWallpaper wallpaper = null;
            // Re-reads the adapter's count after the page arrives. If the count did not grow,
            // onLoaded gets null and the cursor stays where it was.
            if(mCursor < mHelper.getDataCount() - 1) {
                wallpaper = mHelper.getItem(++mCursor);
            }
            if(callback != null)
                callback.onLoaded(wallpaper);
        }

        @Override
        public void onUnbind() {
            // Clears the adapter's callback so a page arriving later no longer reaches this source
            // or the LoadCallback it holds.
            mHelper.setPageCallback(null);
            mHelper = null;
        }
    }
}
