/*
 * Copies a file in 8 KB chunks, creating the target's parent folders first.
 */
package com.jy.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies src to dst, making dst's folder; returns false when anything fails.
     */
    public static boolean copyFile(String src, String dst) {
        File target = new File(dst);
        // A bare file name has no parent, so no folder is created.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // try-with-resources closes both streams, and an existing dst is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Any I/O error is printed and reported as false, and a partly written dst may be left
            // behind.
            e.printStackTrace();
            return false;
        }
    }
}
