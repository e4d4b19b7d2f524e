package com.dallevex.smile.api;

import com.dallevex.smile.gson.ApiCategory;
import com.dallevex.smile.gson.ApiWallpaper;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.api.ApiRspResult;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Okio;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ListApi extends Api {

    public interface ListApiService {
        @GET(API_WALLPAPER_PREFIX + "recommend")
        Observable<ApiRspResult<List<ApiWallpaper>>> getRecommendList(@Query("page") int page);

        @GET(API_WALLPAPER_PREFIX + "categories")
        Observable<ApiRspResult<List<ApiCategory>>> getCategories();

        @GET(API_WALLPAPER_PREFIX + "category/{id}")
        Observable<ApiRspResult<List<ApiWallpaper>>> getCategoryWallpapers(
                @Path("id") long categoryId, @Query("page") int page);
    }

    /**
     * Built when the class loads, so BaseApp must already exist before ListApi is first used.
     */
    private static ListApiService listService = createService(ListApiService.class, BaseApp.getInstance().getApiHost());

    public static Observable<ApiRspResult<List<ApiWallpaper>>> getRecommendList(int page) {
        return listService.getRecommendList(page);
    }

    public static Observable<ApiRspResult<List<ApiCategory>>> getCategories() {
        return listService.getCategories();
    }

    public static Observable<ApiRspResult<List<ApiWallpaper>>> getCategoryWallpapers(long categoryId, int page) {
        return listService.getCategoryWallpapers(categoryId, page);
    }

    /**
     * Reads url (the video cache proxy's URL of a video) to its end on a background thread, so
     * that the proxy stores the whole file. Progress reaches the CacheListener registered for the
     * video.
     */
    public static void startDownload(final String url) {
        executor().execute(() -> {
            try (ResponseBody body = httpClient().newCall(new Request.Builder().url(url).build()).execute().body()) {
                body.source().readAll(Okio.blackhole());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
