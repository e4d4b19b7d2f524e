package com.dallevex.smile.ui.main;

import android.os.Bundle;
import android.view.View;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.select.VideoSelectActivity;
import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartException;
import com.yysec.shell.StartShell;

public class MainActivity extends BaseCompatActivity {
    /**
     * Order matters: index 0 is the recommend tab and 1 the category tab, matching the pager
     * adapter positions. Its length is the page count.
     */
    static final int[] tabTitles;
    private int selectedTab = -1;
    /**
     * In milliseconds.
     */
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

    /**
     * Lets the page change listener in MainActivity$6 reach the private onTabSelected.
     */
    static void access$2300(MainActivity activity, int position) {
        activity.onTabSelected(position);
    }

    final void openVideoSelect(View view) {
        VideoSelectActivity.start(this);
    }

    private void onTabSelected(int position) {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    final void onPermissionGranted() {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void setupTabs() throws StartException {
        throw new StartException("function not found");
    }

    private void setupPager() throws StartException {
        throw new StartException("function not found");
    }

    @Override
    public void onBackPressed() {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            throw new StartException("function not found");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // throws the given throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unwrapped,
        // checked or not. The RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
