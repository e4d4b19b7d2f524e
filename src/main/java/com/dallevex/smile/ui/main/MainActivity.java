package com.dallevex.smile.ui.main;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.select.VideoSelectActivity;
import com.jy.base.ui.BaseCompatActivity;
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
        if (position != selectedTab) {
            ViewGroup tabs = findViewById(R.id.layout_tabs);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).setSelected(i == position);
            }
            selectedTab = position;
        }
    }

    final void onPermissionGranted() {
        setupPager();
        setupTabs();
        onTabSelected(0);
        getHandler().post(new MainActivity$3(this));
    }

    private void setupTabs() {
        ViewPager pager = findViewById(R.id.view_pager);
        ViewGroup tabs = findViewById(R.id.layout_tabs);
        for (int i = 0; i < tabTitles.length; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setText(tabTitles[i]);
            tab.setOnClickListener(new MainActivity$4(this, pager, i));
        }
    }

    private void setupPager() {
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new MainActivity$5(this, getSupportFragmentManager()));
        pager.addOnPageChangeListener(new MainActivity$6(this));
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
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
        findViewById(R.id.image_info).setOnClickListener(new MainActivity$2(this));
        findViewById(R.id.image_create).setOnClickListener(this::openVideoSelect);
        // Videos are kept and media-scanned in external storage.
        requestPermissions(new MainActivity$1(this), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
