/*
 * Robolectric tests of MainActivity: the storage-permission gate, the two tabs driving the
 * ViewPager, the info and create icons, the rate dialog, the press-back-twice exit, the
 * RecommendList feed page and the CategoryList page. startGranted grants WRITE_EXTERNAL_STORAGE
 * before building the activity so setup runs past the permission request, then idles the main
 * looper so posted work such as showing the dialog has run. waitFor polls a condition while
 * running the main looper, and CategoryActivityTest uses it too. page picks a fragment by type
 * from the fragment manager, and startedClass pops the next intent the activity started.
 */
package com.dallevex.smile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.preview.PreviewDataSources;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.dallevex.smile.ui.select.VideoSelectActivity;
import com.dallevex.smile.ui.setting.InfoActivity;
import com.dallevex.smile.ui.setting.RateDialogFragment;
import com.yysec.shell.StartShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The only permission these tests grant or deny.
     */
    static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Checks the condition first, so an already-true condition returns without idling. Otherwise
     * each round runs all pending main-looper work, so results posted back from background threads
     * get delivered, then sleeps 20 ms. The test fails with "timed out" once 10000 ms have passed.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Pops the next recorded start intent, so successive calls return successive starts. If
     * nothing was started the intent is null and the call throws.
     */
    static String startedClass(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /**
     * The order matters: the permission must be granted before the activity is built, because
     * setup() runs the permission check during creation. The final idle runs whatever setup posted
     * to the main looper.
     */
    private static ActivityController<MainActivity> startGranted() {
        StandIn.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Only fragments the manager currently holds are searched. If none matches, an AssertionError
     * named after the type fails the calling test.
     */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void deniedPermissionShowsTheMessageAndCloses() {
        // Denying first makes the activity ask for the permission during setup, and the shadow
        // records that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PERMISSION, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the test delivers the denial itself
        // using the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_DENIED});
        // A denial shows msg_permission_denied and finishes the activity.
        assertEquals(activity.getString(R.string.msg_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantBuildsTwoTabsThatMoveThePagerAndTheInfoIconShowsOnTheFirstOnly() {
        MainActivity activity = startGranted().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ViewGroup tabs = activity.findViewById(R.id.layout_tabs);
        View info = activity.findViewById(R.id.image_info);
        // The pager has exactly two pages, labelled by the two tab texts, and tab 0 starts out
        // selected.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_recommend), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.tab_category), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // Clicking tab 1 moves the pager to page 1 and moves the selected state from tab 0 to tab
        // 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // The info icon is INVISIBLE, which keeps its layout space, while page 1 is shown, and it
        // becomes VISIBLE again on page 0.
        assertEquals(View.INVISIBLE, info.getVisibility());
        tabs.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test
    public void infoIconOpensInfoAndCreateOpensTheVideoPicker() {
        MainActivity activity = startGranted().get();
        // Each click records one intent, and startedClass pops them in order: the info screen
        // first, then the video picker.
        activity.findViewById(R.id.image_info).performClick();
        assertEquals(InfoActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.image_create).performClick();
        assertEquals(VideoSelectActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void rateDialogIsShownAfterTheGrantAndOnceOnARecreatedHomeScreen() {
        ActivityController<MainActivity> controller = startGranted();
        // After the grant the rate dialog is added under the tag "rate".
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("rate") instanceof RateDialogFragment);
        // recreate destroys the activity and rebuilds it from saved state, and the fragment
        // manager restores the dialog. A count of exactly 1 shows the new activity does not add a
        // second dialog.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
            .filter(fragment -> fragment instanceof RateDialogFragment).count());
    }

    @Test
    public void backOnceAsksForASecondPressAndTwiceLeaves() {
        MainActivity activity = startGranted().get();
        // The first back press only toasts msg_press_back_again and leaves the activity open, and
        // the second one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_press_back_again), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedShowsTheCataloguePlaysTheVisibleCardAndATapOpensThePreview() throws InterruptedException {
        ActivityController<MainActivity> controller = startGranted();
        MainActivity activity = controller.get();
        RecommendList feed = page(activity, RecommendList.class);
        waitFor(() -> feed.adapter.getDataCount() > 0);
        // The feed catalogue holds five items, and the first is titled "Sea".
        assertEquals(5, feed.adapter.getDataCount());
        assertEquals("Sea", feed.adapter.getItem(0).title);
        // the catalogue holds less than a page: no footer, and the next page is empty
        assertEquals(5, feed.adapter.getItemCount());
        // requestNextPage returns the index of the page it asks for, here 1. Because that page is
        // empty, the data count stays at 5 once loading ends.
        int next = feed.adapter.requestNextPage();
        assertEquals(1, next);
        waitFor(() -> !feed.adapter.isLoading());
        assertEquals(5, feed.adapter.getDataCount());

        // The first card's video container gains one child, the player view, when the visible card
        // plays. Pausing the activity removes that child again.
        RecyclerView list = feed.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        ViewGroup videoFrame = list.getChildAt(0).findViewById(R.id.video_view_container);
        waitFor(() -> videoFrame.getChildCount() == 1);
        controller.pause();
        assertEquals(0, videoFrame.getChildCount());

        // Tapping card 0 starts the preview with position 0 in its extra. assertSame checks that
        // the preview's data source holds the feed's own item instance, not a copy.
        list.getChildAt(0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecyclerPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra(StartShell.F(109), -1));
        assertSame(feed.adapter.getItem(0), PreviewDataSources.getInstance().getDataSource().getItem(0));
    }

    @Test
    public void categoryTabShowsEachCategoryWithItsCoversAndMoreOpensItsGrid() throws InterruptedException {
        MainActivity activity = startGranted().get();
        ViewGroup tabs = activity.findViewById(R.id.layout_tabs);
        // The tab is clicked before page() so the category page is the one being shown while its
        // rows load and lay out.
        tabs.getChildAt(1).performClick();
        CategoryList categories = page(activity, CategoryList.class);
        // Three categories are expected, and at least two rows must be laid out before reading row
        // 0.
        waitFor(() -> categories.adapter.getDataCount() == 3);
        RecyclerView list = categories.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() >= 2);
        View row = list.getChildAt(0);
        // Row 0 is "Nature", and its inner cover list holds two items.
        assertEquals("Nature", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        RecyclerView covers = row.findViewById(R.id.list);
        assertEquals(2, covers.getAdapter().getItemCount());

        // "More" starts CategoryActivity with the category's id 1 and its name, under the same
        // extras that CategoryActivityTest's open writes.
        row.findViewById(R.id.text_more).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra(StartShell.F(89), 0));
        assertEquals("Nature", intent.getStringExtra(StartShell.F(90)));

        // The covers must be laid out before one can be clicked, and a tap on a cover opens the
        // preview.
        waitFor(() -> covers.getChildCount() > 0);
        covers.getChildAt(0).performClick();
        assertEquals(RecyclerPreviewActivity.class.getName(), startedClass(activity));
    }
}
