package com.dallevex.smile.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.dallevex.smile.R;
import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.ui.local.LocalWallpapersActivity;
import com.jy.base.ui.BaseCompatActivity;

public class InfoActivity extends BaseCompatActivity {
    /**
     * iconResIds and titleResIds are parallel: entry i of each describes the same menu row, so
     * both must keep the same length and order.
     */
    static final int[] iconResIds;
    static final int[] titleResIds;
    /**
     * These three arrays are parallel by index. effectNames is also indexed directly by the stored
     * effect, so each effectValues entry must equal its own position.
     */
    final int[] effectNames = {R.string.effect_none, R.string.effect_filter, R.string.effect_blur};
    final int[] effectDescriptions = {R.string.effect_none_desc, R.string.effect_filter_desc, R.string.effect_blur_desc};
    final int[] effectValues = {0, 1, 2};
    private InfoActivity$2 menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new InfoActivity$1(this));
        ListView listView = findViewById(R.id.list_view);
        menuAdapter = new InfoActivity$2(this);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new InfoActivity$3(this));
    }

    final void applyEffect(int i) {
        EffectPrefs.setCurrentEffect(i);
        menuAdapter.notifyDataSetChanged();
    }

    private void openRateDialog() {
        RateDialogFragment.showDialog(this);
    }

    private void openMyWallpapers() {
        startActivity(new Intent(this, LocalWallpapersActivity.class));
    }

    private void openAboutScreen() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    final void showEffectDialog() {
        Dialog dialog = new Dialog(this);
        ListView listView = new ListView(this);
        listView.setAdapter(new InfoActivity$4(this));
        listView.setOnItemClickListener(new InfoActivity$5(this, dialog));
        dialog.setContentView(listView);
        dialog.show();
    }
    static {
        com.yysec.shell.StartShell.restore(5);
        // Row order here sets display order only; click handling matches on the title id, not the
        // position.
        iconResIds = new int[]{R.drawable.ic_my_wallpapers, R.drawable.ic_effect, R.drawable.ic_about, R.drawable.ic_praise};
        titleResIds = new int[]{R.string.title_my_wallpapers, R.string.title_wallpaper_effect, R.string.title_about,
                R.string.rate_app_title};
    }
}
