/*
 * Builds a new mp4 path in a smiletmp folder on external storage, creating the folder if absent,
 * named by the current time to the second.
 */
package com.dallevex.smile.ui.trim;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFileUtil {

    public static String createVideoFilePath() {

        String dir = Environment.getExternalStorageDirectory() + File.separator + "smiletmp";
        File filedir = new File(dir);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        // Milliseconds are cut to whole seconds, so two calls within the same second return the
        // same path.
        String fileName = String.format("TXVideo_%s.mp4", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.valueOf(String.valueOf(System.currentTimeMillis()/1000) + "000"))));
        return filedir + "/" + fileName;
    }
}
