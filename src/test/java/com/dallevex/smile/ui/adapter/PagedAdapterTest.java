/*
 * Tests of PagedAdapter's paging, driven by a test Adapter that records each onLoadPage call and
 * its callback and answers later through answer(), so each test decides when and how a request
 * completes. The first test shows a full page adding a footer whose binding requests the next
 * page, an error keeping the loaded data, and a short page ending the list. The second test shows
 * that reload() drops the answer to a request it replaced.
 */
package com.dallevex.smile.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagedAdapterTest {

    /** Answers each request later, through answer(). */
    static class Adapter extends PagedAdapter<Integer> {
        /**
         * requested.get(i) is the page number of the i-th request, and callbacks.get(i) is that
         * request's callback.
         */
        final List<Integer> requested = new ArrayList<>();
        final List<PageCallback<Integer>> callbacks = new ArrayList<>();

        @Override
        public int getItemType(int position) {
            return 0;
        }

        @Override
        public void onLoadPage(int page, PageCallback<Integer> callback) {
            requested.add(page);
            callbacks.add(callback);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        /**
         * `request` indexes the recorded requests, not pages. A negative count answers with a null
         * list, which counts as an error. Otherwise the page gets count items worth page*100+i:
         * for example request 2 for page 1 with count 2 gives 100 and 101.
         */
        void answer(int request, int count) {
            List<Integer> page = null;
            if (count >= 0) {
                page = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    page.add(requested.get(request) * 100 + i);
                }
            }
            // The page number is sent back with the data so that the adapter can match the answer
            // to its request.
            callbacks.get(request).onPageLoaded(requested.get(request), page);
        }
    }

    @Test
    public void fullPageAddsFooterWhoseBindingLoadsTheNextPageUntilAShortOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        Adapter adapter = new Adapter();
        adapter.bindRecyclerView(list).setPageSize(3).build();
        adapter.reload();
        // reload() issues the first request, so the adapter is loading until that request is
        // answered.
        assertTrue(adapter.isLoading());
        adapter.answer(0, 3);
        assertEquals(3, adapter.getDataCount());
        // Three items fill the page size of 3, so a footer is added: 3 data items plus the footer
        // make 4.
        assertEquals(4, adapter.getItemCount());
        // the footer shows on the screen: its binding asks for page 1
        shadowOf(Looper.getMainLooper()).idle();
        // The second recorded request is for page 1.
        assertEquals(1, (int) adapter.requested.get(1));
        // an error keeps what was there and lets the page be asked again
        adapter.answer(1, -1);
        assertEquals(3, adapter.getDataCount());
        // requestNextPage() is expected to return page 1, the page that failed.
        assertEquals(1, adapter.requestNextPage());
        adapter.answer(2, 2);
        assertEquals(5, adapter.getDataCount());
        // Two items are fewer than the page size, so the list ends: the footer is gone and the
        // item count equals the 5 data items.
        assertEquals(5, adapter.getItemCount());
        // Item 4 is the second item of page 1: 1*100+1 = 101.
        assertEquals(Integer.valueOf(101), adapter.getItem(4));
    }

    @Test
    public void reloadReplacesTheItemsAndDropsTheAnswerItReplaced() {
        // The list has no layout manager and no window, so nothing is bound and only the explicit
        // calls below issue requests.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        Adapter adapter = new Adapter();
        List<Integer> seen = new ArrayList<>();
        adapter.bindRecyclerView(list).setPageSize(3).build();
        adapter.setPageCallback((page, data) -> seen.add(page));
        adapter.reload();
        adapter.answer(0, 3);
        adapter.requestNextPage();
        // This reload replaces request 1 (page 1) with request 2 (page 0).
        adapter.reload();
        // The answer to the replaced request is dropped, so the data stays at 3 items.
        adapter.answer(1, 3);
        assertEquals(3, adapter.getDataCount());
        adapter.answer(2, 1);
        // The short answer to the reload replaces the old items with a single one.
        assertEquals(1, adapter.getDataCount());
        assertFalse(adapter.isLoading());
        // Only the first answer and the reload's answer reach the page callback; the dropped
        // answer is never reported.
        assertEquals(2, seen.size());
    }
}
