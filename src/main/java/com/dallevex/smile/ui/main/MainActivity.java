/*
 * Home screen with two tabs in a ViewPager: a recommended list and a category list. onCreate wires
 * the info and create buttons and requests permission to write to external storage. Pager, tab
 * headers and the first selection are set up only after the grant; a denial shows a message and
 * finishes the activity. Tapping a tab header moves the pager, and each page change updates the
 * selected header and the info icon's visibility. Back must be pressed twice within
 * backPressInterval to leave.
 */
package com.dallevex.smile.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.select.VideoSelectActivity;
import com.dallevex.smile.ui.setting.InfoActivity;
import com.dallevex.smile.ui.setting.RateDialogFragment;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.ui.UiCallback;
import com.yysec.shell.StartShell;

import java.util.List;

public class MainActivity extends BaseCompatActivity {
    /**
     * String resource ids for the tab headers; the array's length also sets the pager's page count
     * and how many header views setupTabs fills.
     */
    static final int[] tabTitles;
    /**
     * Starting at -1 means no tab matches yet, so the first onTabSelected(0) always applies.
     */
    private int selectedTab = -1;
    private long backPressInterval = 2000;
    private long lastBackPressTime;

    static {
        // restore the shell-protected code of this class
        StartShell.restore(2);
        tabTitles = new int[] {
            R.string.tab_recommend,
            R.string.tab_category
        };
    }

    final void openVideoSelect(View view) {
        VideoSelectActivity.start(this);
    }

    /**
     * Marks only the header child at position as selected; a call with the tab that is already
     * selected does nothing.
     */
    private void onTabSelected(int position) {
        if (position != selectedTab) {
            ViewGroup tabs = findViewById(R.id.layout_tabs);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).setSelected(i == position);
            }
            selectedTab = position;
        }
    }

    /**
     * The pager adapter and page listener are installed before the tab click listeners that call
     * setCurrentItem. Tab 0 is marked by hand because setting the adapter does not report a page
     * selection.
     */
    final void onPermissionGranted() {
        setupPager();
        setupTabs();
        onTabSelected(0);
        // Posted to the handler, so the rate dialog runs after this setup has returned rather than
        // inside the permission callback.
        getHandler().post(new RateDialogTask(this));
    }

    private void setupTabs() {
        ViewPager pager = findViewById(R.id.view_pager);
        ViewGroup tabs = findViewById(R.id.layout_tabs);
        // Expects the header layout to hold at least tabTitles.length children, each a TextView.
        // Every click listener keeps its own index.
        for (int i = 0; i < tabTitles.length; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setText(tabTitles[i]);
            tab.setOnClickListener(new TabClickListener(this, pager, i));
        }
    }

    private void setupPager() {
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
        pager.addOnPageChangeListener(new TabPageChangeListener(this));
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // With the 2000 ms interval: a press at t=10000 only shows the toast and stores 10000. A
        // second press at 11500 gives 1500 < 2000 and closes the screen. A press at 12500 instead
        // shows the toast again and restarts the window.
        if (now - lastBackPressTime < backPressInterval) {
            super.onBackPressed();
        } else {
            lastBackPressTime = now;
            Toast.makeText(this, R.string.msg_press_back_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        findViewById(R.id.image_info).setOnClickListener(new InfoClickListener(this));
        findViewById(R.id.image_create).setOnClickListener(this::openVideoSelect);
        // Videos are kept and media-scanned in external storage.
        requestPermissions(new PermissionResultCallback(this), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Receives the outcome of the storage permission request made in onCreate.
     */
    static class PermissionResultCallback implements UiCallback.PermissionCallback {

        final MainActivity activity;

        PermissionResultCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDenied(List<String> permissions) {
            Toast.makeText(this.activity, R.string.msg_permission_denied, Toast.LENGTH_LONG).show();
            this.activity.finish();
        }

        @Override
        public void onGranted() {
            this.activity.onPermissionGranted();
        }
    }

    static class InfoClickListener implements View.OnClickListener {

        final MainActivity activity;

        InfoClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            this.activity.startActivity(new Intent(this.activity, InfoActivity.class));
        }
    }

    static class RateDialogTask implements Runnable {

        final MainActivity activity;

        RateDialogTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            RateDialogFragment.showDialog(this.activity);
        }
    }

    static class TabClickListener implements View.OnClickListener {

        final MainActivity activity;
        final int position;
        final ViewPager pager;

        TabClickListener(MainActivity activity, ViewPager pager, int position) {
            this.activity = activity;
            this.pager = pager;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            this.pager.setCurrentItem(this.position);
        }
    }

    static class TabPagerAdapter extends FragmentPagerAdapter {

        final MainActivity activity;

        TabPagerAdapter(MainActivity activity, FragmentManager manager) {
            super(manager);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // RecommendList is created with true, so it loads data as soon as its activity is
            // created; CategoryList is passed false.
            switch(position) {
            case 0:
                fragment = RecommendList.newInstance(true);
                break;
            case 1:
                fragment = CategoryList.newInstance(false);
                break;
            default:
                // Only positions below getCount(), here 0 and 1, are expected.
                throw new RuntimeException("invalid tab position");
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return MainActivity.tabTitles.length;
        }
    }

    static class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        final MainActivity activity;

        TabPageChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            this.activity.onTabSelected(position);
            // INVISIBLE keeps the icon's space in the layout.
            int visibility = View.INVISIBLE;
            // The info icon is shown only while the first tab is displayed.
            if(position == 0) {
                visibility = View.VISIBLE;
            }

            this.activity.findViewById(R.id.image_info).setVisibility(visibility);
        }
    }
}
