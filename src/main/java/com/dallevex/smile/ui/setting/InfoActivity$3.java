package com.dallevex.smile.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.local.LocalWallpapersActivity;

class InfoActivity$3 implements AdapterView.OnItemClickListener {

    final InfoActivity activity;

    InfoActivity$3(InfoActivity owner) {
        activity = owner;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Dispatches on the title id rather than the position, so reordering the static arrays
        // needs no change here. An id with no case is ignored.
        switch(InfoActivity.titleResIds[i]) {
        case R.string.rate_app_title:
            RateDialogFragment.showDialog(activity);
            break;
        case R.string.title_about:
            activity.startActivity(new Intent(activity, AboutActivity.class));
            break;
        case R.string.title_my_wallpapers:
            activity.startActivity(new Intent(activity, LocalWallpapersActivity.class));
            break;
        case R.string.title_wallpaper_effect:
            activity.showEffectDialog();
            break;
        }
    }
}
