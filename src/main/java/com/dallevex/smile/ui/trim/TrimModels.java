/*
 * Plain data holders: a frame container with its index, and a code, message and payload result
 * passed to PlaybackListener.onEvent.
 */
package com.dallevex.smile.ui.trim;

import android.widget.FrameLayout;

/**
 * Shared models used across trim capability.
 */
public class TrimModels {

    public static final class FrameInfo {
        public FrameLayout frame;
        public int index;
    }

    public static final class TrimResult {
        public int code;
        public String message;
        public Object data;
    }
}
