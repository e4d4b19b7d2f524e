/*
 * Hosts the local wallpapers as three tabs (favourites, downloads and created) in a ViewPager with
 * a TabLayout. onCreate inflates the layout and makes the toolbar's navigation button finish the
 * activity. It sets the pager adapter before linking the tabs, because setupWithViewPager builds
 * its tabs from the adapter's count and page titles. Each tab's fragment reads the local wallpaper
 * store on its own.
 */
package com.dallevex.smile.ui.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallevex.smile.R;
import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartShell;

public class LocalWallpapersActivity extends BaseCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    static {
        StartShell.restore(4);
    }

    /**
     * This order sets both the tab order and the page count. getItem's positions 0 to 2 must match
     * these titles.
     */
    private static final int[] tabTitles = new int[]{
            R.string.tab_favorite,
            R.string.tab_download,
            R.string.tab_created
    };

    protected boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_wallpapers_activity);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new BackClickListener(this));
        loadData();
        setupViewPager();
        setupTabs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadData() {
        // The Model loaded the lists at start-up, and LocalWallpaperStore.load appends, so the
        // grids read the store as it is.
        initialized = true;
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new WallpaperPagerAdapter(this, getSupportFragmentManager()));
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    class WallpaperPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public WallpaperPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment yet for that page. Positions 0,
            // 1 and 2 give the favourite, download and created grids, in step with tabTitles.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FavoriteWallpaperFragment();
                    break;
                case 1:
                    fragment = new DownloadWallpaperFragment();
                    break;
                case 2:
                    fragment = new CreatedWallpaperFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Taken from tabTitles so the number of pages always matches the number of titles.
            return tabTitles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Resolved through the outer activity's resources, using the same index as the page.
            return LocalWallpapersActivity.this.getString(tabTitles[position]);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final LocalWallpapersActivity activity;

        BackClickListener(LocalWallpapersActivity localWallpapersActivity) {
            this.activity = localWallpapersActivity;
        }

        @Override
        public void onClick(View view) {
            // The toolbar's navigation button closes the screen directly.
            this.activity.finish();
        }
    }
}
