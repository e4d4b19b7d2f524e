package com.dallevex.smile.gson;

import java.util.List;

/**
 * A category with its wallpapers, as the API sends it.
 */
public class ApiCategory {

    public long id;
    public String title;
    public List<ApiWallpaper> items;
}
