/*
 * Null-safe length of any CharSequence: null counts as 0, and "abc" gives 3.
 */
package com.jy.base.util;

public class TextLengthUtils {

    public static int getLength(CharSequence text) {
        return text == null ? 0 : text.length();
    }
}
