package com.jy.base.util;

import android.graphics.Point;
import android.util.Log;

public class LogUtils {

    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /**
     * Scales w x h to fit inside (inside == true) or to cover (inside == false) maxW x maxH,
     * keeping its aspect ratio.
     */
    public static Point scaleToFit(int w, int h, int maxW, int maxH, boolean inside) {
        float sx = (float) maxW / w;
        float sy = (float) maxH / h;
        float scale = inside ? Math.min(sx, sy) : Math.max(sx, sy);
        return new Point(Math.round(w * scale), Math.round(h * scale));
    }

    /**
     * The app's one logging facade; verbose levels are written only in debug builds.
     */
    public static class Logger {
        private static final String TAG = "Smile";

        public static void log(String fmt, Object... args) {
            if (debug) {
                Log.v(TAG, format(fmt, args));
            }
        }

        public static void debug(String fmt, Object... args) {
            if (debug) {
                Log.d(TAG, format(fmt, args));
            }
        }

        public static void info(String fmt, Object... args) {
            Log.i(TAG, format(fmt, args));
        }

        public static void warn(String fmt, Object... args) {
            Log.w(TAG, format(fmt, args));
        }

        public static void error(String fmt, Object... args) {
            Log.e(TAG, format(fmt, args));
        }

        private static String format(String fmt, Object... args) {
            return args == null || args.length == 0 ? fmt : String.format(fmt, args);
        }
    }
}
