/*
 * Supplies the wallpapers a preview screen pages through: indexed reads through getItem and
 * getCount, plus a cursor moved by previous, current and next. next and loadMore may fetch more
 * items and report through LoadCallback, and onUnbind releases what the source holds.
 */
package com.dallevex.smile.ui.preview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dallevex.smile.gson.ApiWallpaper;

import java.io.Serializable;
import java.util.List;

public interface IPreviewDataSource extends Serializable {
    ApiWallpaper getItem(int index);
    int getCount();

    void loadMore(LoadCallback callback);

    /**
     * 返回当前所有数据
     */
    List<ApiWallpaper> getDatas();

    /**
     * 返回上一个item，如果到头了，返回null
     */
    ApiWallpaper previous();

    @NonNull
    ApiWallpaper current();

    /**
     * 返回下一个item，如果没有，返回null
     */
    ApiWallpaper next(LoadCallback callback);

    void onUnbind();

    interface LoadCallback {
        void onLoadStart();

        /**
         * 加载完成后回调下一个item，如果没有，则为null。
         */
        void onLoaded(@Nullable ApiWallpaper next);
    }
}
