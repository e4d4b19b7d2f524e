package com.dallevex.smile.ui.setting;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.dallevex.smile.common.EffectPrefs;

class InfoActivity$5 implements AdapterView.OnItemClickListener {

    final InfoActivity activity;
    final Dialog dialog;

    InfoActivity$5(InfoActivity owner, Dialog dialog1) {
        activity = owner;
        dialog = dialog1;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        int j = activity.effectValues[i];
        // Re-selecting the current effect skips applyEffect, but the dialog is dismissed either
        // way.
        if(j != EffectPrefs.getCurrentEffect())
            activity.applyEffect(j);
        dialog.dismiss();
    }
}
