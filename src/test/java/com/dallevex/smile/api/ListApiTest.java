package com.dallevex.smile.api;

import android.os.Looper;

import com.dallevex.smile.cache.VideoCacheManager;
import com.dallevex.smile.gson.ApiCategory;
import com.dallevex.smile.gson.ApiWallpaper;
import com.danikula.videocache.CacheListener;
import com.jy.base.api.ApiRspResult;
import com.jy.base.api.ApiSubscriber;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// The stand-in encrypts "data", so each answer is read through App.decryptResponse.
@RunWith(RobolectricTestRunner.class)
public class ListApiTest {

    @BeforeClass
    public static void startStandIn() {
        StandIn.ensureStarted();
    }

    @Test
    public void recommendListGivesTheCatalogueAndAnEmptyPagePastTheEnd() {
        ApiRspResult<List<ApiWallpaper>> rsp = ListApi.getRecommendList(0).blockingFirst();
        assertTrue(rsp.isOk());
        assertEquals(5, rsp.getData().size());
        assertEquals("Sea", rsp.getData().get(0).title);
        assertEquals("http://" + System.getProperty("smile.host") + "/smile/wallpaper/media/sea.mp4",
                rsp.getData().get(0).videoUrl);
        assertTrue(ListApi.getRecommendList(1).blockingFirst().getData().isEmpty());
    }

    @Test
    public void categoriesComeWithTheirItems() {
        List<ApiCategory> categories = ListApi.getCategories().blockingFirst().getData();
        assertEquals(3, categories.size());
        assertEquals("Nature", categories.get(0).title);
        assertEquals(2, categories.get(0).items.size());
        assertTrue(categories.get(1).items.get(1).hasLinkApp());
        assertTrue(categories.get(2).items.get(0).isLoverWallpaper());
    }

    @Test
    public void categoryPageGivesThatCategorysWallpapers() {
        List<ApiWallpaper> page = ListApi.getCategoryWallpapers(2, 0).blockingFirst().getData();
        assertEquals(2, page.size());
        assertEquals(4, page.get(0).id);
        assertEquals("com.example.hero", page.get(1).packageName);
    }

    @Test
    public void aNonOkAnswerReachesHandleErrorWithItsMessage() {
        final Object[] error = new Object[2];
        ListApi.getCategoryWallpapers(9, 0).blockingSubscribe(new ApiSubscriber<ApiRspResult<List<ApiWallpaper>>>() {
            @Override
            public void onSuccess(ApiRspResult<List<ApiWallpaper>> result) {
                fail("not OK");
            }

            @Override
            public void handleError(int code, String message) {
                error[0] = code;
                error[1] = message;
            }
        });
        assertEquals(404, error[0]);
        assertEquals("No category 9", error[1]);
        assertEquals("No category 9", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startDownloadCachesTheWholeVideo() throws InterruptedException {
        String url = ListApi.getCategories().blockingFirst().getData().get(2).items.get(0).videos.get(1).videoUrl;
        VideoCacheManager cache = VideoCacheManager.getInstance();
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        CacheListener listener = (file, u, percentsAvailable) -> percents.add(percentsAvailable);
        cache.registerListener(listener, url);
        ListApi.startDownload(cache.getCachedPath(url));
        for (int i = 0; i < 200 && !percents.contains(100); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        cache.unregisterListener(listener);
        assertTrue(percents.contains(100));
        assertTrue(cache.isCached(url));
    }
}
