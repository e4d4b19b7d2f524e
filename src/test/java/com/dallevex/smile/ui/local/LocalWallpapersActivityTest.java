/*
 * Robolectric tests of LocalWallpapersActivity. Its three tabs show LocalWallpaperStore's types 0
 * (favourites), 1 (downloads) and 2 (created). The tests cover the heart toggling a favourite in
 * place, previews started from a tapped cell, delete mode removing both the entry and its file,
 * the created grid grouped by date, a list longer than a page shown once, and an Api observer that
 * detaches inside its own callback. clearStore waits for the model's background load and then
 * empties all three types, so each test starts from an empty store. start() builds and idles the
 * activity, and page() selects a tab and lays out its fragment view so the grid creates its cells.
 */
package com.dallevex.smile.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.TestApp;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.main.MainActivityTest;
import com.dallevex.smile.ui.preview.PreviewDataSources;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.util.DisplayUtil;
import com.yysec.shell.StartShell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalWallpapersActivityTest {

    @Before
    public void clearStore() throws InterruptedException {
        // The Model loads the stored lists off the main thread at start; it appends, so wait for it.
        TestApp.awaitModel();
        // Types 0 to 2 are the three tabs.
        for (int type = 0; type < 3; type++) {
            for (ApiWallpaper w : LocalWallpaperStore.getWallpapers(type)) {
                LocalWallpaperStore.remove(w, type);
            }
        }
    }

    private static ApiWallpaper wallpaper(long id, String createdTime) {
        ApiWallpaper w = new ApiWallpaper();
        w.id = id;
        // The video URL is built from the id, so containsVideo can check a single entry.
        w.videoUrl = "http://localhost/video" + id + ".mp4";
        w.width = 9;
        w.height = 16;
        w.createdTime = createdTime;
        return w;
    }

    private static LocalWallpapersActivity start() {
        LocalWallpapersActivity activity = Robolectric.buildActivity(LocalWallpapersActivity.class).setup().get();
        // Idling runs the work the activity posted during setup before the test looks at its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Moves the pager to the page and returns that page's fragment view, laid out. */
    private static View page(LocalWallpapersActivity activity, int position, Class<? extends Fragment> cls) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        // Idling lets the pager attach the selected page's fragment, which is then looked up by
        // class.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                // A RecyclerView creates its child cells only during layout, so the page is laid
                // out before the cells are read.
                return layout(f.getView());
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static View layout(View view) {
        // Fixed 1080×1920 measure specs give every test the same grid geometry.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    @Test
    public void showsThreeTabsAndBackCloses() {
        LocalWallpapersActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Favourite", tabs.getTabAt(0).getText().toString());
        assertEquals("Downloaded", tabs.getTabAt(1).getText().toString());
        assertEquals("Created", tabs.getTabAt(2).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child, and clicking it is expected to
        // finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heartRemovesAndReAddsFavouriteInPlace() {
        LocalWallpaperStore.add(wallpaper(1, null), 0);
        LocalWallpaperStore.add(wallpaper(2, null), 0);
        LocalWallpapersActivity activity = start();
        RecyclerView grid = page(activity, 0, FavoriteWallpaperFragment.class).findViewById(R.id.recycler_view);
        // The favourites grid is expected to have three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecyclerPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The tapped cell's position, 1, is expected in the int extra whose key StartShell.F(111)
        // returns.
        assertEquals(1, preview.getIntExtra(StartShell.F(111), -1));

        // The first cell shows wallpaper 2, as the containsVideo checks below show.
        View heart = grid.getChildAt(0).findViewById(R.id.iv_favorite);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        assertEquals(1, LocalWallpaperStore.getWallpapers(0).size());
        assertFalse(LocalWallpaperStore.containsVideo("http://localhost/video2.mp4"));
        // The heart stays on the same cell after the removal, and a second tap re-adds the entry.
        heart.performClick();
        assertEquals(2, LocalWallpaperStore.getWallpapers(0).size());
        assertTrue(LocalWallpaperStore.containsVideo("http://localhost/video2.mp4"));
    }

    @Test
    public void afterAnUnfavouriteATapPreviewsTheTappedWallpaper() {
        LocalWallpaperStore.add(wallpaper(1, null), 0);
        LocalWallpaperStore.add(wallpaper(2, null), 0);
        RecyclerView grid = page(start(), 0, FavoriteWallpaperFragment.class).findViewById(R.id.recycler_view);

        grid.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
        // The unfavourited cell stays in place, so tapping cell 1 must still preview wallpaper 1
        // even though the store now holds one entry.
        grid.getChildAt(1).performClick();

        assertEquals(1, PreviewDataSources.getInstance().getDataSource().current().id);
    }

    @Test
    public void deleteModeRemovesDownloadedEntryAndFile() throws Exception {
        ApiWallpaper w = wallpaper(3, null);
        // The file is created at the entry's localPath(0), so the test can check that deleting the
        // entry also deletes the file.
        File file = new File(w.localPath(0));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        LocalWallpaperStore.add(w, 1);
        View root = page(start(), 1, DownloadWallpaperFragment.class);
        Button button = root.findViewById(R.id.btn_delete);
        RecyclerView grid = root.findViewById(R.id.recycler_view);
        assertEquals("Delete", button.getText().toString());
        // Delete marks are hidden until delete mode is turned on.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.delete_item).getVisibility());

        button.performClick();
        // The root is laid out again so the cells rebind with their marks showing.
        layout(root);
        assertEquals("Cancel", button.getText().toString());
        View deleteMark = grid.getChildAt(0).findViewById(R.id.delete_item);
        assertEquals(View.VISIBLE, deleteMark.getVisibility());
        deleteMark.performClick();

        assertTrue(LocalWallpaperStore.getWallpapers(1).isEmpty());
        assertFalse(file.exists());
        // The delete button is expected to hide once the list is empty.
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void createdGridGroupsByDateNewestFirstAndShowsTheCovers() throws Exception {
        LocalWallpaperStore.add(wallpaper(4, "2024-01-02"), 2);
        ApiWallpaper withCover = wallpaper(5, "2024-03-05");
        withCover.coverImage = new File(BaseApp.getInstance().getFilesDir(), "cover5.png").getPath();
        try (FileOutputStream out = new FileOutputStream(withCover.coverImage)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalWallpaperStore.add(withCover, 2);
        // The expected cells are a header for 2024-03-05, its single cell, a header for 2024-01-02
        // and that date's two cells, in that order.
        LocalWallpaperStore.add(wallpaper(6, "2024-01-02"), 2);
        LocalWallpapersActivity activity = start();
        RecyclerView grid = page(activity, 2, CreatedWallpaperFragment.class).findViewById(R.id.recycler_view);

        assertEquals("2024-03-05", ((TextView) grid.getChildAt(0)).getText().toString());
        // the first cell under a header sits in the first column, with the grid's full outer margin
        assertEquals(DisplayUtil.dpToPx(7), grid.getChildAt(1).getLeft());
        assertEquals("2024-01-02", ((TextView) grid.getChildAt(2)).getText().toString());
        assertFalse(grid.getChildAt(3) instanceof TextView);
        assertFalse(grid.getChildAt(4) instanceof TextView);
        ImageView cover = grid.getChildAt(1).findViewById(R.id.image_cover);
        // The cover is decoded asynchronously, so the test polls until the ImageView holds a
        // drawable.
        MainActivityTest.waitFor(() -> cover.getDrawable() != null);

        grid.getChildAt(1).performClick();
        // Index 1 in store order is withCover, the entry with the newest date, which is shown as
        // the first cell.
        ApiWallpaper newest = LocalWallpaperStore.getWallpapers(2).get(1);
        assertEquals(newest.videoUrl, newest.selectedVideoPath);
        // The extra carries adapter position 1, because the header occupies position 0.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra(StartShell.F(111), -1));
    }

    @Test
    public void aListLongerThanAPageIsShownOnce() {
        // Ids 100 to 120 give 21 favourites.
        for (int id = 100; id < 121; id++) {
            LocalWallpaperStore.add(wallpaper(id, null), 0);
        }
        View root = page(start(), 0, FavoriteWallpaperFragment.class);
        RecyclerView grid = root.findViewById(R.id.recycler_view);
        // Scrolling to the end and idling lets a next-page load run and be answered. The adapter
        // must still hold exactly the 21 stored entries, with none repeated.
        grid.scrollToPosition(21);
        layout(root);
        shadowOf(Looper.getMainLooper()).idle();
        layout(root);
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    @Test
    public void anObserverLeavingInItsCallbackLetsTheNextOneHear() {
        List<String> heard = new ArrayList<>();
        // Each observer detaches itself inside onApiSuccess, which changes the observer list while
        // the notification is being delivered.
        class Leaving implements Api.ApiObserver {
            final String name;

            Leaving(String name) {
                this.name = name;
            }

            public void onApiError(int which, int code, String message) {
            }

            public void onApiSuccess(int which, Api.ApiResult result) {
                heard.add(name);
                Api.detach(this);
            }
        }
        Api.attach(new Leaving("first"));
        Api.attach(new Leaving("second"));
        Api.notifySuccess(Api.API_NOTIFY_FAVORITEWALLPAPER_CHANGED, null);
        // Delivery is completed by idling the main looper, and both observers must have heard it
        // in the order they attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second"), heard);
    }
}
