package com.dallevex.smile.ui.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dallevex.smile.R;
import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartException;
import com.yysec.shell.StartShell;

public class LocalWallpapersActivity extends BaseCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    static {
        StartShell.restore(4);
    }

    private static final int[] tabTitles = new int[]{
            R.string.tab_favorite,
            R.string.tab_download,
            R.string.tab_created
    };

    protected boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            throw new StartException("function not found");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            throw new StartException("function not found");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void loadData() throws StartException {
        throw new StartException("function not found");
    }

    private void setupViewPager() throws StartException {
        throw new StartException("function not found");
    }

    private void setupTabs() throws StartException {
        throw new StartException("function not found");
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class WallpaperPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public WallpaperPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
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
            return tabTitles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return LocalWallpapersActivity.this.getString(tabTitles[position]);
        }
    }
}
