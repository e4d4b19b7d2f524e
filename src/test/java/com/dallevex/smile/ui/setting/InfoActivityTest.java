/*
 * Checks the settings menu in InfoActivity and the about screen in AboutActivity. Menu rows are
 * inspected by asking the adapter for a freshly bound view per position, while clicks go through
 * ListView.performItemClick so the activity's item listener decides what to start. The effect test
 * follows a choice in the dialog into the wallpaper shared preferences and back into the menu's
 * summary text. Both screens must finish when the toolbar's navigation button is clicked.
 */
package com.dallevex.smile.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.local.LocalWallpapersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Clicks every ImageButton child of the toolbar; the navigation (back) icon is such a child,
     * so back is pressed without needing its id.
     */
    private static void clickBack(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * A null convertView makes the adapter inflate and bind a new row, so titles and summaries can
     * be checked without laying out the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void menuRowsOpenTheirScreensAndBackCloses() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(4, list.getAdapter().getCount());
        String[] titles = {"My wallpapers", "Wallpaper effect", "About", "Rate us"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        // The first row has no summary text and hides the field entirely; the effect row at
        // position 1 shows one.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.summary).getVisibility());

        // Row 0 opens the local wallpapers list and row 2 the about screen; each started intent is
        // taken from the shadow's queue in order.
        list.performItemClick(null, 0, 0);
        assertEquals(LocalWallpapersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 2, 2);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickBack(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void effectDialogStoresRenderTypeAndRefreshesSummary() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.list_view);
        // Before any choice the effect summary reads None, matching the first effect being marked
        // as selected in the dialog.
        assertEquals("None", ((TextView) row(menu, 1).findViewById(R.id.summary)).getText().toString());

        menu.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content is a single ListView, taken as the first child of
        // android.R.id.content.
        ListView effects = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, effects.getAdapter().getCount());
        // Only the chosen row shows its mark; the others use INVISIBLE rather than GONE, so they
        // keep the mark's space.
        assertEquals(View.VISIBLE, row(effects, 0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.INVISIBLE, row(effects, 2).findViewById(R.id.selected).getVisibility());

        // Choosing the third effect (index 2) dismisses the dialog and stores 2 under
        // sp_wallpaper_render_type; the -1 default makes a missing write fail the check.
        effects.performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.getSharedPreferences("sp_wallpaper", Context.MODE_PRIVATE)
                .getInt("sp_wallpaper_render_type", -1));
        // A measure and layout pass at 1080x1920 makes the ListView create its child rows, so the
        // summary read next is what the list actually displays after the change, not a freshly
        // bound adapter row.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        TextView summary = menu.getChildAt(1).findViewById(R.id.summary);
        assertEquals(activity.getString(R.string.effect_blur), summary.getText().toString());
    }

    @Test
    public void aboutShowsVersionAndLicenceOnTap() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.6", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        TextView licence = activity.findViewById(R.id.text_license);
        // The licence text stays empty until its title is tapped, then contains the Apache License
        // 2.0 text.
        assertEquals("", licence.getText().toString());
        activity.findViewById(R.id.text_license_title).performClick();
        assertTrue(licence.getText().toString().contains("Apache License 2.0"));
        clickBack(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }
}
