package com.dallevex.smile.gson;

import android.text.TextUtils;

import com.dallevex.smile.common.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * A wallpaper as the API sends it; a "lover" wallpaper has two videos. The local store keeps it by
 * Java serialization.
 */
public class ApiWallpaper extends ApiVideo implements Cloneable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String previewVideoUrl;
    public List<ApiVideo> videos;
    public int selectedVideoIndex;
    public String selectedVideoPath;
    public String createdTime;
    public boolean isHeader;
    /**
     * 2 for a wallpaper that the user created.
     */
    public int type;
    public String packageName;
    public String appIcon;

    /**
     * A lover wallpaper plays its first video by default; an item with no video is unusable.
     */
    public ApiWallpaper format() {
        if (TextUtils.isEmpty(videoUrl) && isLoverWallpaper()) {
            videoUrl = videos.get(0).videoUrl;
        }
        return TextUtils.isEmpty(videoUrl) ? null : this;
    }

    public boolean isLoverWallpaper() {
        return videos != null && videos.size() >= 2;
    }

    public boolean isCreatedWallpaper() {
        return type == 2;
    }

    public boolean hasLinkApp() {
        return !TextUtils.isEmpty(packageName);
    }

    /**
     * Where video index of this wallpaper is kept once downloaded.
     */
    public String localPath(int index) {
        return new File(StorageUtil.getStorageDir("Wallpaper", true), id + "_" + index + ".mp4").getPath();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApiWallpaper)) {
            return false;
        }
        ApiWallpaper other = (ApiWallpaper) o;
        return id == other.id && selectedVideoIndex == other.selectedVideoIndex
                && TextUtils.equals(videoUrl, other.videoUrl);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + selectedVideoIndex + (videoUrl == null ? 0 : videoUrl.hashCode() * 17);
    }
}
