package com.dallevex.smile.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.common.EffectPrefs;

/**
 * Menu list adapter; the row count comes from iconResIds, so titleResIds must be at least as long.
 */
class InfoActivity$2 extends BaseAdapter {

    final InfoActivity activity;

    InfoActivity$2(InfoActivity owner) {
        activity = owner;
    }

    public int getCount() {
        return InfoActivity.iconResIds.length;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // Recycled rows keep their previous summary state, so the summary's visibility is reset on
        // every bind.
        if(view == null)
            view = activity.getLayoutInflater().inflate(R.layout.info_list_item, null);
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(InfoActivity.iconResIds[i]);
        ((TextView)view.findViewById(R.id.title)).setText(InfoActivity.titleResIds[i]);
        boolean flag;
        // Only the wallpaper-effect row shows a summary, holding the current effect's name.
        if(InfoActivity.titleResIds[i] == R.string.title_wallpaper_effect)
            flag = true;
        else
            flag = false;
        TextView summaryView = (TextView)view.findViewById(R.id.summary);
        int j;
        if(flag)
            j = 0;
        else
            j = 8;
        // 0 is View.VISIBLE and 8 is View.GONE, so other rows collapse the summary space.
        summaryView.setVisibility(j);
        if(flag)
            summaryView.setText(activity.effectNames[EffectPrefs.getCurrentEffect()]);
        return view;
    }
}
