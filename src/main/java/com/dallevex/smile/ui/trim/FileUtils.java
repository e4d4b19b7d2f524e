/*
 * Checks whether a path string names an existing regular file on disk; a null or empty string, a
 * missing path or a directory all yield false.
 */
package com.dallevex.smile.ui.trim;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * 判断文件是否有效
     * @param path 文件路径
     * @return 是否是有效文件
     */
    public static boolean isValidFile(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                result = true;
            }
        }
        return result;
    }
}
