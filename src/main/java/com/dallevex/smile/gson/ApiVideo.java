package com.dallevex.smile.gson;

import java.io.Serializable;

/**
 * One video of a wallpaper, as the API sends it.
 */
public class ApiVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String videoUrl;
    public int width;
    public int height;
    public String coverImage;
}
