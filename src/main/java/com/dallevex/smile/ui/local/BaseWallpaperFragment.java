/*
 * Common base for the local wallpaper grids. The fragment is an Api observer for its whole life:
 * it attaches in onCreate and detaches in onDestroy. It inflates one shared layout and passes that
 * root to the subclass's initContent from onActivityCreated, when getActivity is already available
 * for building the grid.
 */
package com.dallevex.smile.ui.local;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.adapter.PagedAdapter;
import com.jy.base.api.Api;

/**
 * 我喜欢的动态壁纸,已下载的动态壁纸, 创作的动态壁纸通用Fragment
 *
 */

public abstract class BaseWallpaperFragment extends Fragment implements Api.ApiObserver {
    View rootView;
    /**
     * Built by each subclass in initContent and then used by its loaders, click handlers and Api
     * callbacks.
     */
    protected PagedAdapter<Object> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Api.attach(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base_wallpaper, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initContent(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Api.detach(this);
    }

    protected abstract void initContent(View view);
}
