/*
 * Keeps four in-memory lists of ApiWallpaper, each backed by a Java-serialized file in the app's
 * files directory, and picks both by the same type index from 0 to 3. load reads a file into its
 * list. add and remove change a list, schedule a background save of the whole list and notify the
 * registered listeners. Every public method is static and synchronized on the class, so a
 * background save waits for any change in progress. Readers get copies or yes/no answers rather
 * than the live lists.
 */
package com.dallevex.smile.ui.local;

import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.trim.FileUtils;
import com.jy.base.BaseApp;
import com.jy.base.engine.AppEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LocalWallpaperStore {
    /**
     * onChanged receives the type index of the list that changed and runs on the thread that made
     * the change, while the class lock is held.
     */
    public interface ChangeListener {
        void onChanged(int type);
    }

    /**
     * Each file's position is its type index and must line up with wallpaperLists, and the array
     * length is the bound for every type check.
     */
    private static final File[] wallpaperFiles = new File[]{
            new File(BaseApp.getInstance().getFilesDir(), "favorite_wallpapers.ser"), //搜藏列表
            new File(BaseApp.getInstance().getFilesDir(), "local_wallpapers.ser"), //本地列表
            new File(BaseApp.getInstance().getFilesDir(), "created_wallpapers.ser"),  //自定义动态壁纸列表
            new File(BaseApp.getInstance().getFilesDir(), "clip_wallpapers.ser"), //已被剪辑过的视频
    };

    /**
     * The live lists, indexed like wallpaperFiles; they are only read or changed inside
     * synchronized methods.
     */
    private static final List<ApiWallpaper>[] wallpaperLists = new List[]{
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>()
    };

    /**
     * Registered listeners are held in a static list, so each one stays reachable from this class.
     */
    private static List<ChangeListener> listeners = new ArrayList<>();

    public static synchronized void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The stored entries are appended after whatever the list already holds without a duplicate
     * check, so loading the same type a second time adds them again.
     */
    public static synchronized void load(int type) {
        if (type < 0 || type >= wallpaperFiles.length) {
            throw new RuntimeException("invalid type");
        }

        File file = wallpaperFiles[type];
        // A file that does not exist leaves the list unchanged and sends no notification.
        if (!file.exists()) {
            Timber.d("load local wallpapers but file not exists");
            return;
        }

        long start = System.currentTimeMillis();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // A failed read or cast ends up in the catch below, so the list stays as it was and
            // listeners are not told.
            List<ApiWallpaper> wallpapers = (List<ApiWallpaper>) objectInputStream.readObject();
            wallpaperLists[type].addAll(wallpapers);
            notifyListeners(type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the file stream closes what the object stream reads, also when the object
            // stream's constructor threw.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Timber.d("load local wallpapers consumed:%dms", System.currentTimeMillis() - start);
    }

    /**
     * Replaces the file with the whole current list, since append is false. Failures are only
     * printed, so callers get no sign that the save did not happen.
     */
    public static synchronized void save(int type) {
        if (type < 0 || type >= wallpaperFiles.length) {
            throw new RuntimeException("invalid type");
        }

        File file = wallpaperFiles[type];
        long start = System.currentTimeMillis();
        ObjectOutputStream objectOutputStream = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(wallpaperLists[type]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    // Closing the object stream flushes its buffer and also closes the file stream
                    // under it.
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Timber.d("save local wallpapers consumed:%dms", System.currentTimeMillis() - start);
    }

    /**
     * A non-lover wallpaper has one local file at localPath(0), and a lover wallpaper has a second
     * one at localPath(1). Files that are missing are skipped, and the result of each delete is
     * ignored.
     */
    public static synchronized void deleteFiles(final ApiWallpaper apiWallpaper) {
        if (null != apiWallpaper) {
            if (!apiWallpaper.isLoverWallpaper()) {
                File file = new File(apiWallpaper.localPath(0));
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            File firstFile = new File(apiWallpaper.localPath(0));
            if (firstFile.exists()) {
                firstFile.delete();
            }
            File secondFile = new File(apiWallpaper.localPath(1));
            if (secondFile.exists()) {
                secondFile.delete();
            }
        }
    }

    /**
     * The task calls the synchronized save, so it blocks until the lock is free and then writes
     * the list as it is at that moment, not as it was when the task was queued.
     */
    public static synchronized void saveAsync(final int type) {
        AppEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                save(type);
            }
        });
    }

    /**
     * New entries go to the front, so the newest comes first. An entry already present by equals
     * is ignored, with no save and no notification.
     */
    public static synchronized void add(ApiWallpaper apiWallpaper, int type) {
        if (type < 0 || type >= wallpaperFiles.length) {
            throw new RuntimeException("invalid type");
        }

        if (apiWallpaper == null) {
            Timber.w("add local wallpaper with invalid video");
            return;
        }

        if (wallpaperLists[type].contains(apiWallpaper)) {
            Timber.d("video exist in local ");
            return;
        }

        wallpaperLists[type].add(0, apiWallpaper);
        saveAsync(type);
        notifyListeners(type);
    }

    public static synchronized void remove(ApiWallpaper apiWallpaper, int type) {
        if (type < 0 || type >= wallpaperFiles.length) {
            throw new RuntimeException("invalid type");
        }

        // Only type 1 deletes the media files from disk. This runs before the list check, so the
        // files are deleted even when the wallpaper is not in the list.
        if (1 == type) {
            deleteFiles(apiWallpaper);
        }
        // The list is saved and listeners are notified only when an element was actually removed.
        if (wallpaperLists[type].remove(apiWallpaper)) {
            saveAsync(type);
            notifyListeners(type);
        }

    }

    /**
     * Returns a copy that callers can use without the lock. This method does no range check, so a
     * bad type throws ArrayIndexOutOfBoundsException.
     */
    public static synchronized List<ApiWallpaper> getWallpapers(int type) {
        List<ApiWallpaper> result = new ArrayList<>();
        result.addAll(wallpaperLists[type]);
        return result;
    }

    /**
     * Filters list 3 by whether each entry's videoUrl passes FileUtils.isValidFile. Entries that
     * fail the check stay in the store and are only left out of the result.
     */
    public static synchronized List<ApiWallpaper> getClipWallpapers() {
        List<ApiWallpaper> result = new ArrayList<>();
        for (ApiWallpaper wallpaper : wallpaperLists[3]) {
            if (FileUtils.isValidFile(wallpaper.videoUrl))
                result.add(wallpaper);
        }
        return result;
    }


    /**
     * Matches entries in list 0 by videoUrl alone, not by equals.
     */
    public static synchronized boolean containsVideo(String url) {
        for (ApiWallpaper video : wallpaperLists[0]) {
            if (video.videoUrl.equals(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Also searches list 0, but an entry matches only if it has the same videoUrl, is a lover
     * wallpaper, and its selected index fits the one asked for.
     */
    public static synchronized boolean containsLoverVideo(String url, int index) {
        for (ApiWallpaper video : wallpaperLists[0]) {
            if (video.videoUrl.equals(url) && video.isLoverWallpaper() && matchesSelectedIndex(video, index)) {
                return true;
            }
        }

        return false;
    }


    /**
     * An index of 0 matches selectedVideoIndex 0. Any other index, such as 1, 2 or -1, matches
     * only selectedVideoIndex 1.
     */
    private static synchronized boolean matchesSelectedIndex(ApiWallpaper video, int index) {
        if (index == 0) {
            return video.selectedVideoIndex == index;
        } else {
            return video.selectedVideoIndex == 1;
        }
    }

    /**
     * Only called from synchronized methods, so every listener runs while the class lock is held.
     */
    private static synchronized void notifyListeners(int type) {
        for (ChangeListener listener : listeners) {
            listener.onChanged(type);
        }
    }
}
