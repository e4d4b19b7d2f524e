package com.dallevex.smile.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.smile.R;
import com.dallevex.smile.common.EffectPrefs;

/**
 * Effect picker adapter with one row per effectNames entry; effectDescriptions and effectValues
 * are read at the same index.
 */
class InfoActivity$4 extends BaseAdapter {

    final InfoActivity activity;

    InfoActivity$4(InfoActivity owner) {
        activity = owner;
    }

    public int getCount() {
        return activity.effectNames.length;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        if(view == null)
            view = activity.getLayoutInflater().inflate(R.layout.wallpaper_render_item, null);
        ((TextView)view.findViewById(R.id.title)).setText(activity.effectNames[i]);
        ((TextView)view.findViewById(R.id.summary)).setText(activity.effectDescriptions[i]);
        boolean flag;
        // The check mark compares the stored effect with effectValues[i]; it is hidden as
        // INVISIBLE (4), so row layout stays aligned.
        if(EffectPrefs.getCurrentEffect() == activity.effectValues[i])
            flag = true;
        else
            flag = false;
        ((ImageView)view.findViewById(R.id.selected)).setVisibility(flag ? 0 : 4);
        View lineView = view.findViewById(R.id.line);
        // The divider is hidden on the last row
        int lineVisibility;
        if(i == activity.effectNames.length - 1)
            lineVisibility = 4;
        else
            lineVisibility = 0;
        // 4 is View.INVISIBLE, so the last row keeps the divider's space and matches the other
        // rows' height.
        lineView.setVisibility(lineVisibility);
        return view;
    }
}
