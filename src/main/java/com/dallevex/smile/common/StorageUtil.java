/*
 * Resolves the app's folders under external app files, or internal files when external storage is
 * unavailable, and names new clips by time.
 */
package com.dallevex.smile.common;

import com.jy.base.BaseApp;

import java.io.File;

/**
 * The app's folders: "Internal" for the applied wallpaper's copy, "Video" for created clips.
 */
public class StorageUtil {

    public static void init() {
        getStorageDir("Internal", true);
        getStorageDir("Video", true);
    }

    private static File root() {
        File external = BaseApp.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        return external != null ? external : BaseApp.getInstance().getFilesDir();
    }

    public static File getStorageDir(String type, boolean create) {
        File dir = new File(root(), type);
        if (create) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * For example VID_1000.mp4; the folder itself is not created here.
     */
    public static String newFilePath(File dir) {
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
