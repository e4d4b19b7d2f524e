/*
 * Robolectric tests of RecyclerPreviewActivity, a horizontal pager of wallpaper pages, and of
 * PreviewDataSources.HelperList. Each test starts the preview through one of its static starters
 * from a bare host activity. open then rebuilds the preview from the intent the host recorded, so
 * the extras travel as they would in real use. The controller is kept in a field so tearDown
 * pauses, stops and destroys whatever preview is still open. Apply tests either use files written
 * to the cache directory by localVideo or remote URLs built by media, waiting on the button text
 * through awaitDownload. TwoPages supplies a small paged list, and the later tests rebind a page's
 * holder to check that it drops state from its previous wallpaper.
 */
package com.dallevex.smile.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.api.ListApi;
import com.dallevex.smile.cache.VideoCacheManager;
import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.gson.ApiVideo;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.service.VideoWallpaperService;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.dallevex.smile.ui.local.LocalWallpaperStore;
import com.jy.base.api.Api;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RecyclerPreviewActivityTest {

    /**
     * Holds the preview opened by open. A test that closes the preview itself sets this to null so
     * tearDown does not run the lifecycle a second time.
     */
    private ActivityController<RecyclerPreviewActivity> controller;

    @After
    public void tearDown() {
        // The field is null when the test opened no preview or already closed it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Used only as a starter; its shadow records the intent the preview starters send.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the preview the way its starter asked, from the intent that the starter sent. */
    private RecyclerPreviewActivity open(Activity host) {
        // Consumes the host's next recorded intent, so each starter call must be paired with
        // exactly one open. The idle afterwards runs work the activity posted during setup.
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(RecyclerPreviewActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the page's button offers to set the wallpaper (its download is done), or 20 s. */
    private static void awaitDownload(Activity activity, TextView button) throws InterruptedException {
        // Gives up after 400 rounds of 50 ms, about 20 s, without failing, so callers assert on
        // the button text or the picker afterwards.
        for (int i = 0; i < 400 && !activity.getString(R.string.set_live_wallpaper).equals(button.getText().toString()); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static View page(RecyclerPreviewActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only works for pages currently on screen.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Writes a short fixed header into a file in the cache directory, replacing any file of the
     * same name, and returns its absolute path so it can be used as a video URL.
     */
    private static String localVideo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file.getAbsolutePath();
    }

    /**
     * Every test wallpaper is 9 by 16, and all other fields keep their defaults unless a test sets
     * them.
     */
    private static ApiWallpaper wallpaper(long id, String videoUrl) {
        ApiWallpaper w = new ApiWallpaper();
        w.id = id;
        w.videoUrl = videoUrl;
        w.width = 9;
        w.height = 16;
        return w;
    }

    private static void assertPickerOpened(Activity activity) {
        // Pops the intent that was started for a result, so this fails if the apply flow never
        // opened the picker. It checks for the live-wallpaper change action naming
        // VideoWallpaperService.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void opensOnTheStartersPageAndLoadsMoreAtTheLastPage() {
        PagedAdapter<ApiWallpaper> list = new TwoPages();
        // TwoPages calls its callback inline, so reload fills page 0, with ids 1 and 2, before the
        // next line runs.
        list.reload();
        Activity host = host();
        RecyclerPreviewActivity.startHelperList(host, list, 0, false);
        RecyclerPreviewActivity activity = open(host);
        assertEquals(0, activity.getCurrentPosition());

        // A fast fling snaps one page forward, to position 1. Reaching the last loaded page loads
        // page 1 as well, giving 2 + 2 = 4 items.
        activity.recyclerView.fling(8000, 0);
        idle();
        assertEquals(1, activity.getCurrentPosition());
        assertEquals(4, activity.adapter.getItemCount());

        // Once the preview is finished and destroyed, the shared data source is cleared. The
        // controller is set to null so tearDown does not destroy it again.
        activity.finish();
        controller.pause().stop().destroy();
        controller = null;
        assertNull(PreviewDataSources.getInstance().getDataSource());

        // startFixedList passes the items themselves, and the preview opens on the requested
        // position 1.
        RecyclerPreviewActivity.startFixedList(host, list.getItems(), 1, false);
        assertEquals(1, open(host).getCurrentPosition());
    }

    @Test
    public void aRecreatedPreviewKeepsItsPagesAndThePageShown() {
        // Three pages of the same wallpaper. After flinging to page 1, recreation must keep all
        // three pages and still show page 1 fully.
        ApiWallpaper w = wallpaper(15, "/v/1.mp4");
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(w, w, w), 0, false);
        open(host).recyclerView.fling(8000, 0);
        idle();

        RecyclerPreviewActivity activity = controller.recreate().get();
        idle();
        assertEquals(3, activity.adapter.getItemCount());
        assertEquals(1, activity.getCurrentPosition());
        assertEquals(1, activity.layoutManager.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void playRunsTheSharedPlayerInThePagesContainer() throws IOException {
        Activity host = host();
        RecyclerPreviewActivity.startSingle(host, wallpaper(1, localVideo("play.mp4")));
        RecyclerPreviewActivity activity = open(host);
        // Play attaches the shared player as the only child of that page's video container.
        page(activity, 0).findViewById(R.id.play).performClick();
        assertEquals(1, ((ViewGroup) page(activity, 0).findViewById(R.id.video_view_container)).getChildCount());
    }

    @Test
    public void heartTogglesTheFavouriteAndNotifies() {
        // Records the `which` of each successful notification. Two toggles should give two
        // notifications, each reported under 7.
        final List<Integer> notified = new ArrayList<>();
        Api.ApiObserver observer = new Api.ApiObserver() {
            public void onApiError(int which, int code, String message) {
            }

            public void onApiSuccess(int which, Api.ApiResult result) {
                notified.add(which);
            }
        };
        // The observer is attached before the clicks so both notifications are seen. It is
        // detached only if the assertions pass.
        Api.attach(observer);
        ApiWallpaper w = wallpaper(11, "/v/heart.mp4");
        Activity host = host();
        RecyclerPreviewActivity.startSingle(host, w);
        ImageView heart = page(open(host), 0).findViewById(R.id.favorite);

        // The first click stores the video in LocalWallpaperStore and shows the red heart. The
        // second click removes it and shows the white heart; idle lets each change settle.
        heart.performClick();
        idle();
        assertTrue(LocalWallpaperStore.containsVideo(w.videoUrl));
        assertEquals(R.drawable.ic_favorite_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        idle();
        assertFalse(LocalWallpaperStore.containsVideo(w.videoUrl));
        assertEquals(R.drawable.ic_favorite_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(7, 7), notified);
        Api.detach(observer);
    }

    @Test
    public void setCopiesALocalVideoAndOpensThePicker() throws IOException {
        ApiWallpaper w = wallpaper(21, localVideo("set.mp4"));
        Activity host = host();
        RecyclerPreviewActivity.startSingle(host, w);
        RecyclerPreviewActivity activity = open(host);
        // For a local path, apply copies the file to localPath(0), opens the picker at once and
        // records the wallpaper in list 1.
        page(activity, 0).findViewById(R.id.apply).performClick();

        assertTrue(new File(w.localPath(0)).exists());
        assertPickerOpened(activity);
        assertTrue(LocalWallpaperStore.getWallpapers(1).contains(w));
    }

    @Test
    public void setDownloadsThroughTheCacheThenApplies() throws Exception {
        ApiWallpaper w = wallpaper(25, media("sea.mp4"));
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(w), 0, false);
        RecyclerPreviewActivity activity = open(host);
        View page = page(activity, 0);
        // For a remote URL, the button first shows msg_wait. Once the download through the cache
        // finishes it shows set_live_wallpaper, the file exists at localPath(0), and the picker
        // opens.
        page.findViewById(R.id.apply).performClick();
        assertEquals(activity.getString(R.string.msg_wait), ((TextView) page.findViewById(R.id.text_apply)).getText().toString());

        TextView button = page.findViewById(R.id.text_apply);
        awaitDownload(activity, button);
        assertEquals(activity.getString(R.string.set_live_wallpaper), button.getText().toString());
        assertTrue(new File(w.localPath(0)).exists());
        assertPickerOpened(activity);
    }

    @Test
    public void setAfterSwipingBackOpensThePickerForThePageShown() throws Exception {
        ApiWallpaper w = wallpaper(27, media("hero.mp4"));
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(w, wallpaper(28, "/v/2.mp4")), 0, false);
        RecyclerPreviewActivity activity = open(host);
        // Flings to page 1 and back to page 0, so the apply below acts on a page the pager has
        // just returned to.
        activity.recyclerView.fling(8000, 0);
        idle();
        activity.recyclerView.scrollBy(-100, 0);
        activity.recyclerView.fling(-8000, 0);
        idle();
        assertEquals(0, activity.getCurrentPosition());

        page(activity, 0).findViewById(R.id.apply).performClick();
        TextView button = page(activity, 0).findViewById(R.id.text_apply);
        awaitDownload(activity, button);
        assertPickerOpened(activity);
    }

    @Test
    public void aMissingVideoToastsTheError() {
        ApiWallpaper w = wallpaper(31, "/missing/video.mp4");
        Activity host = host();
        RecyclerPreviewActivity.startSingle(host, w);
        RecyclerPreviewActivity activity = open(host);
        // A path with no file behind it toasts msg_set_wallpaper_error and leaves list 1 without
        // the wallpaper.
        page(activity, 0).findViewById(R.id.apply).performClick();

        assertEquals(activity.getString(R.string.msg_set_wallpaper_error), ShadowToast.getTextOfLatestToast());
        assertFalse(LocalWallpaperStore.getWallpapers(1).contains(w));
    }

    @Test
    public void linkTipOpensTheAppOrItsStorePageOnce() {
        ApiWallpaper w = wallpaper(41, "/v/link.mp4");
        // A packageName makes the page show both the right-hand icon and the link tip.
        w.packageName = "com.example.linked";
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(w, w), 0, false);
        RecyclerPreviewActivity activity = open(host);
        View tip = page(activity, 0).findViewById(R.id.link_tip);
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.iv_right).getVisibility());
        assertEquals(View.VISIBLE, tip.getVisibility());

        // While the package is not installed, tapping the tip hides it, records the dismissal in
        // EffectPrefs and opens the store's market details URI for the package.
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(EffectPrefs.isLinkTipDismissed());
        assertEquals(Uri.parse("market://details?id=com.example.linked"), shadowOf(activity).getNextStartedActivity().getData());

        // Installs the package and registers a launcher activity "Main" for it, so a launch intent
        // for the package resolves. The right-hand icon then starts that component instead of the
        // store page.
        PackageInfo info = new PackageInfo();
        info.packageName = w.packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(w.packageName);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = w.packageName;
        main.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, main);
        page(activity, 0).findViewById(R.id.iv_right).performClick();
        assertEquals(new ComponentName(w.packageName, "Main"), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void twoVideoWallpaperHasAFavouriteAndApplyPerSlot() throws IOException {
        // A wallpaper with two local videos, opened with the last starter flag set to true, so the
        // page has per-slot controls.
        ApiWallpaper w = wallpaper(51, localVideo("a.mp4"));
        w.videos = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            ApiVideo v = new ApiVideo();
            v.videoUrl = localVideo(name);
            v.width = 9;
            v.height = 16;
            w.videos.add(v);
        }
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(w), 0, true);
        RecyclerPreviewActivity activity = open(host);
        View page = page(activity, 0);

        // favorite2 marks only slot 1, and apply2 copies slot 1's video to localPath(1) before
        // opening the picker.
        page.findViewById(R.id.favorite2).performClick();
        assertTrue(LocalWallpaperStore.containsLoverVideo(w.videoUrl, 1));
        assertFalse(LocalWallpaperStore.containsLoverVideo(w.videoUrl, 0));

        page.findViewById(R.id.apply2).performClick();
        assertTrue(new File(w.localPath(1)).exists());
        assertPickerOpened(activity);

        page.findViewById(R.id.play).performClick();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.video_view_container)).getChildCount());
    }

    @Test
    public void onlyOneSlotWaitsForADownload() {
        // Two remote slots on one page.
        ApiWallpaper w = lovers(61, media("forest.mp4"), media("city.mp4"));
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(w), 0, true);
        RecyclerPreviewActivity activity = open(host);
        View page = page(activity, 0);
        TextView first = page.findViewById(R.id.text_apply1);
        TextView second = page.findViewById(R.id.text_apply2);

        // Only one slot waits at a time: tapping slot 2 after slot 1 moves msg_wait to slot 2 and
        // resets slot 1 to set_live_wallpaper.
        page.findViewById(R.id.apply1).performClick();
        assertEquals(activity.getString(R.string.msg_wait), first.getText().toString());
        page.findViewById(R.id.apply2).performClick();
        assertEquals(activity.getString(R.string.set_live_wallpaper), first.getText().toString());
        assertEquals(activity.getString(R.string.msg_wait), second.getText().toString());
    }

    @Test
    public void aCreatedWallpaperIsRecordedAsCreatedToday() throws IOException {
        ApiWallpaper w = wallpaper(71, localVideo("created.mp4"));
        // With type 2 the wallpaper goes into list 2 instead of list 1, and createdTime is set to
        // the current date in yyyy-MM-dd form.
        w.type = 2;
        Activity host = host();
        RecyclerPreviewActivity.startSingle(host, w);
        RecyclerPreviewActivity activity = open(host);
        page(activity, 0).findViewById(R.id.apply).performClick();

        assertPickerOpened(activity);
        assertTrue(LocalWallpaperStore.getWallpapers(2).contains(w));
        assertFalse(LocalWallpaperStore.getWallpapers(1).contains(w));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), w.createdTime);
    }

    private static ApiWallpaper lovers(long id, String... urls) {
        // The first URL doubles as the wallpaper's own videoUrl, and each URL becomes a 9 by 16
        // ApiVideo. One URL gives a single-entry video list.
        ApiWallpaper w = wallpaper(id, urls[0]);
        w.videos = new ArrayList<>();
        for (String url : urls) {
            ApiVideo v = new ApiVideo();
            v.videoUrl = url;
            v.width = 9;
            v.height = 16;
            w.videos.add(v);
        }
        return w;
    }

    private static String media(String name) {
        // StandIn.ensureStarted runs before the smile.host property is read into the URL. Callers
        // add suffixes such as ?6 or ?8, so those URLs differ from the plain ones used in other
        // tests.
        StandIn.ensureStarted();
        return "http://" + System.getProperty("smile.host") + "/smile/wallpaper/media/" + name;
    }

    @Test
    public void loadMoreAppendsAPageAndKeepsTheCursor() {
        PagedAdapter<ApiWallpaper> list = new TwoPages();
        list.reload();
        // The helper list starts at index 0, which holds id 1. Because TwoPages answers inline,
        // loadMore(null) appends page 1 at once, giving 4 items, and the cursor stays on id 1.
        PreviewDataSources.HelperList source = new PreviewDataSources.HelperList(list, 0);

        source.loadMore(null);

        assertEquals(4, source.getCount());
        assertEquals(1, source.current().id);
    }

    @Test
    public void nextAtTheLastItemAppendsTheLoadedPage() {
        PagedAdapter<ApiWallpaper> list = new TwoPages() {
            @Override
            public void onLoadPage(int page, PageCallback<ApiWallpaper> callback) {
                // This subclass posts every page load to the main looper, so results arrive only
                // after an idle.
                new Handler(Looper.getMainLooper()).post(() -> super.onLoadPage(page, callback));
            }
        };
        list.reload();
        idle();
        // Index 1, which holds id 2, is the last loaded item. next therefore has nothing to return
        // yet and asks for page 1.
        PreviewDataSources.HelperList source = new PreviewDataSources.HelperList(list, 1);

        assertNull(source.next(null));
        // The idle delivers ids 3 and 4, giving 4 items, and moves the cursor to index 2.
        idle();

        assertEquals(4, source.getCount());
        assertEquals(source.getItem(2), source.current());
    }

    @Test
    public void aReboundTwoVideoPageDownloadsTheSlotTappedAgain() throws Exception {
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(lovers(81, media("forest.mp4?6"), media("city.mp4?6"))), 0, true);
        RecyclerPreviewActivity activity = open(host);
        View page = page(activity, 0);
        TextView first = page.findViewById(R.id.text_apply1);
        // Starts a download for slot 1. The holder is then rebound to another two-video wallpaper,
        // and slot 1's button must reset to set_live_wallpaper.
        page.findViewById(R.id.apply1).performClick();

        ((Preview2Holder) activity.recyclerView.getChildViewHolder(page)).bind(0, lovers(82, media("sea.mp4?6"), media("hero.mp4?6")));
        assertEquals(activity.getString(R.string.set_live_wallpaper), first.getText().toString());
        // Tapping slot 1 again downloads the new wallpaper's first video, and the picker opens
        // once that download finishes.
        page.findViewById(R.id.apply1).performClick();
        awaitDownload(activity, first);

        assertPickerOpened(activity);
    }

    @Test
    public void aTwoVideoPageReboundToOneVideoNoLongerFollowsTheOldSecond() throws Exception {
        String second = media("lovers-b.mp4?17");
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(lovers(83, media("lovers-a.mp4?17"), second)), 0, true);
        RecyclerPreviewActivity activity = open(host);
        View page = page(activity, 0);
        ((Preview2Holder) activity.recyclerView.getChildViewHolder(page)).bind(0, lovers(84, localVideo("one.mp4")));

        boolean[] done = {false};
        // The listener sets done when the old second URL reports 100 percent. The loop then polls
        // for up to 400 rounds of 50 ms.
        VideoCacheManager.getInstance().registerListener((file, url, percents) -> done[0] = percents == 100, second);
        ListApi.startDownload(VideoCacheManager.getInstance().getCachedPath(second));
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(50);
            idle();
        }

        assertTrue(done[0]);
        // After the rebind, progress on the old second URL no longer reaches the page, so
        // progress_bar2 stays at 0.
        assertEquals(0, ((ProgressBar) page.findViewById(R.id.progress_bar2)).getProgress());
    }

    @Test
    public void aTwoVideoPageReboundWithoutALinkedAppHidesTheTip() throws Exception {
        ApiWallpaper linked = lovers(85, localVideo("l1.mp4"), localVideo("l2.mp4"));
        linked.packageName = "com.example.linked";
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(linked), 0, true);
        RecyclerPreviewActivity activity = open(host);
        View page = page(activity, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.link_tip).getVisibility());

        ((Preview2Holder) activity.recyclerView.getChildViewHolder(page)).bind(0, lovers(86, localVideo("l1.mp4"), localVideo("l2.mp4")));

        assertEquals(View.GONE, page.findViewById(R.id.link_tip).getVisibility());
    }

    @Test
    public void aReboundPageDownloadsItsOwnVideoWhenTapped() throws Exception {
        Activity host = host();
        RecyclerPreviewActivity.startFixedList(host, Arrays.asList(wallpaper(87, media("forest.mp4?8"))), 0, false);
        RecyclerPreviewActivity activity = open(host);
        View page = page(activity, 0);
        TextView button = page.findViewById(R.id.text_apply);
        // Starts the first wallpaper's download. After rebinding, the button resets, and the next
        // tap downloads the new wallpaper's own video before opening the picker.
        page.findViewById(R.id.apply).performClick();

        ((PreviewHolder) activity.recyclerView.getChildViewHolder(page)).bindWallpaper(0, wallpaper(88, media("city.mp4?8")));
        assertEquals(activity.getString(R.string.set_live_wallpaper), button.getText().toString());
        page.findViewById(R.id.apply).performClick();
        awaitDownload(activity, button);

        assertPickerOpened(activity);
    }

    /** A paged list whose page p holds the items 2p+1 and 2p+2, two pages in all. */
    static class TwoPages extends PagedAdapter<ApiWallpaper> {
        @Override
        public int getItemType(int position) {
            return 0;
        }

        @Override
        public void onLoadPage(int page, PageCallback<ApiWallpaper> callback) {
            callback.onPageLoaded(page, page > 1 ? new ArrayList<ApiWallpaper>()
                    : Arrays.asList(wallpaper(2 * page + 1, "/v/1.mp4"), wallpaper(2 * page + 2, "/v/2.mp4")));
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            // No holders are created, so these tests use this list only as a source of items.
            return null;
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }
}
