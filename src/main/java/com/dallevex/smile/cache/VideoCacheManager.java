package com.dallevex.smile.cache;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.jy.base.BaseApp;

/**
 * The app's one video cache proxy.
 */
public class VideoCacheManager {

    private static VideoCacheManager instance;
    private final HttpProxyCacheServer proxy = new HttpProxyCacheServer(BaseApp.getInstance());

    public static synchronized VideoCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoCacheManager();
        }
        return instance;
    }

    public boolean isCached(String url) {
        return proxy.isCached(url);
    }

    /**
     * A file:// URI once the video is fully cached, else the proxy's URL that caches it.
     */
    public String getCachedPath(String url) {
        return proxy.getProxyUrl(url);
    }

    public void registerListener(CacheListener listener, String url) {
        proxy.registerCacheListener(listener, url);
    }

    public void unregisterListener(CacheListener listener) {
        proxy.unregisterCacheListener(listener);
    }
}
