package com.dallevex.smile.ui.local;

import android.view.View;

class LocalWallpapersActivity$1 implements View.OnClickListener {
    final LocalWallpapersActivity activity;

    LocalWallpapersActivity$1(LocalWallpapersActivity localWallpapersActivity) {
        this.activity = localWallpapersActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
