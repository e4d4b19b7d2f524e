/*
 * Robolectric tests of CategoryActivity. open builds the activity from an intent carrying an id
 * and a title, after which the tests poll through MainActivityTest.waitFor while the category's
 * items arrive. One test checks the title, the two-column grid, the loaded items, that a tap on a
 * cell starts RecyclerPreviewActivity and that the back icon finishes the activity. The other uses
 * id 9, whose answer is rejected, and checks that its message is toasted and the grid stays empty.
 */
package com.dallevex.smile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.yysec.shell.StartShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * Builds the activity the same way a real start would, from an intent with the id and title
     * extras, and returns it already created, started and resumed.
     */
    private static CategoryActivity open(long id, String title) {
        // Runs before the activity is built, so it has completed before setup() starts the
        // activity's loading.
        StandIn.ensureStarted();
        // the extras that CategoryActivity.start writes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
            .putExtra(StartShell.F(89), id).putExtra(StartShell.F(90), title);
        // setup() drives the activity through create, start, resume and makes it visible before
        // returning it.
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    @Test
    public void gridShowsTheCategoryTitledByItsNameATapPreviewsAndBackCloses() throws InterruptedException {
        // The title text comes straight from the intent extra, so "City" shows even before any
        // items load.
        CategoryActivity activity = open(2L, "City");
        assertEquals("City", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // The items arrive asynchronously, so the test polls instead of asserting right after
        // setup.
        MainActivityTest.waitFor(() -> activity.adapter.getDataCount() > 0);
        // Category 2 yields two items, and the one at index 1 is titled "Hero".
        assertEquals(2, activity.adapter.getDataCount());
        assertEquals("Hero", activity.adapter.getItem(1).title);
        // Children exist only once the grid has laid out its rows, and getChildAt(1) would be null
        // before that.
        MainActivityTest.waitFor(() -> grid.getChildCount() == 2);
        // Clicking the second cell should record a start intent on the activity's shadow, which
        // getNextStartedActivity then pops.
        grid.getChildAt(1).performClick();
        assertEquals(RecyclerPreviewActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The back icon finishes the activity rather than navigating anywhere else.
        activity.findViewById(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNonOkAnswerShowsItsMessageAndLeavesTheGridEmpty() throws InterruptedException {
        // Id 9 is answered with a non-OK result whose message is "No category 9".
        CategoryActivity activity = open(9L, "Gone");
        // getTextOfLatestToast stays null until some toast is shown, so waiting for non-null means
        // the error path has run.
        MainActivityTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No category 9", ShadowToast.getTextOfLatestToast());
        // After an error no items are added, so the data count stays at 0.
        assertEquals(0, activity.adapter.getDataCount());
    }
}
