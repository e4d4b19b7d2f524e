/*
 * App's BaseModel, declaring one load state (count 1, mask 1). Loading state 0 initializes
 * storage, the video cache and four local wallpaper stores, then turns on debug logging for
 * snapshot builds.
 */
package com.dallevex.smile;

import com.dallevex.smile.common.StorageUtil;
import com.dallevex.smile.cache.VideoCacheManager;
import com.dallevex.smile.ui.local.LocalWallpaperStore;
import com.jy.base.model.BaseModel;
import com.jy.base.util.LogUtils;

public class Model extends BaseModel {
    public Model(App app) {
        super(app);
    }

    @Override
    public int getStateCount() {
        return 1;
    }

    @Override
    public int getStateMask() {
        return 1;
    }

    @Override
    public void setup() {
    }

    @Override
    public void loadState(int state) {
        // Only state 0 is handled; any other value does nothing.
        switch (state) {
            case 0:
                StorageUtil.init();
                VideoCacheManager.getInstance();
                // The stores are loaded in the order 1, 0, 2, 3.
                LocalWallpaperStore.load(1);
                LocalWallpaperStore.load(0);
                LocalWallpaperStore.load(2);
                LocalWallpaperStore.load(3);
                try {
                    String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                    // A versionName such as "1.2-SNAPSHOT" turns on LogUtils debug mode; a failed
                    // package lookup is only printed.
                    if (version != null && version.contains("-SNAPSHOT")) {
                        LogUtils.setDebug(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
