/*
 * Process-wide holder for the trim session: the attached player, the selected time range and the
 * thumbnails received so far with their times. Player events arrive through one internal listener
 * and are fanned out to every registered TrimStateListener. setRange and addThumbnail both pick
 * the current thumbnail as the first stored one, in insertion order, at or after the range start;
 * reset detaches the player and clears the session for reuse.
 */
package com.dallevex.smile.ui.trim;

import android.graphics.Bitmap;

import com.dallevex.smile.ui.select.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑域全局管理（单例）
 */
public class TrimManager {

    private static TrimManager instance;

    /**
     * Kept in insertion order, not sorted by time; the current-thumbnail search depends on that
     * order.
     */
    private List<ThumbnailItem> thumbnailItems = new ArrayList<>();
    private List<TrimStateListener> listeners = new ArrayList<>();
    private boolean active = false;

    private Bitmap currentThumbnail;

    private long selectedDuration;

    private TrimPlayer player;

    private long rangeStart;
    private long rangeEnd;

    /**
     * Registered on the player in setPlayer; forwards each event to all listeners in the order
     * they were added. Listeners must not add or remove themselves inside a callback, as the list
     * is being iterated.
     */
    private TrimPlayer.PlayerEventListener playerListener = new TrimPlayer.PlayerEventListener() {
        @Override
        public void onStart() {
            for (TrimStateListener listener : listeners) {
                listener.onStart();
            }
        }

        @Override
        public void onSeek(int position) {
            for (TrimStateListener listener : listeners) {
                listener.onSeek(position);
            }
        }

        @Override
        public void onRangeChanged(int left, int right) {
            for (TrimStateListener listener : listeners) {
                listener.onRangeChanged(left, right);
            }
        }
    };


    /**
     * Created on the first call; the null check is repeated under the class lock so a thread that
     * waited on the lock reuses the instance already made.
     */
    public static TrimManager getInstance() {
        if (instance == null) {
            synchronized (TrimManager.class) {
                if (instance == null) {
                    instance = new TrimManager();
                }
            }
        }

        return instance;
    }

    public VideoInfo getVideoInfo() {
        // Requires a player to be set; after reset there is none.
        return player.getVideoInfo();
    }

    private TrimManager() {

    }


    /**
     * 与播放器关联
     */
    public void setPlayer(TrimPlayer player) {
        this.player = player;
        if (this.player != null) {
            this.player.setEventListener(playerListener);
        }
    }

    public TrimPlayer getPlayer() {
        return this.player;
    }


    public void reset() {
        if (player != null) {
            // The event listener is cleared before the reference is dropped, so the old player
            // stops calling into this manager.
            player.setEventListener(null);
            player = null;
        }
        selectedDuration = 0;
        rangeStart = 0;
        rangeEnd = 0;
        thumbnailItems.clear();
        listeners.clear();
        active = false;
        clearThumbnails();
    }

    public long getSelectedDuration() {
        return selectedDuration;
    }

    /**
     * 设置范围
     * @param start
     * @param end
     */
    public void setRange(long start, long end) {
        this.rangeStart = start;
        this.rangeEnd = end;

        selectedDuration = end - start;

        // Example: thumbnails at 0, 1000 and 2000 ms and setRange(1500, 9000) give a duration of
        // 7500 and pick the 2000 ms bitmap; if none is at or after start, the previous one stays.
        for (ThumbnailItem thumbnailItem : thumbnailItems) {
            if (thumbnailItem.timeMs >= start) {
                currentThumbnail = thumbnailItem.bitmap;
                break;
            }
        }
    }

    public long getRangeStart() {
        return this.rangeStart;
    }

    public long getRangeEnd() {
        return this.rangeEnd;
    }

    public void addListener(TrimStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TrimStateListener listener) {
        listeners.remove(listener);
    }

    public void addThumbnail(long timeMs, Bitmap thumbnail) {
        thumbnailItems.add(new ThumbnailItem(timeMs, thumbnail));

        for (ThumbnailItem thumbnailItem : thumbnailItems) {
            if (thumbnailItem.timeMs >= this.rangeStart) {
                currentThumbnail = thumbnailItem.bitmap;
                break;
            }
        }
    }

    public Bitmap getCurrentThumbnail() {
        return currentThumbnail;
    }

    public void clearThumbnails() {
        thumbnailItems.clear();
    }


    private class ThumbnailItem {
        public long timeMs;
        public Bitmap bitmap;

        public ThumbnailItem(long timeMs, Bitmap bitmap) {
            this.timeMs = timeMs;
            this.bitmap = bitmap;
        }
    }

    public interface TrimStateListener {
        void onStart();

        void onSeek(int position);

        void onRangeChanged(int left, int right);
    }
}
