package com.dallevex.smile.common;

/**
 * The key of the API's response encryption (see {@link CryptoUtils}).
 */
public class KeyProvider {

    private static final String KEY = "smile.wallpapers";

    public static String getKey() {
        return KEY;
    }
}
