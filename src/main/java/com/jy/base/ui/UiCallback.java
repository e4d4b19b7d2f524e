package com.jy.base.ui;

import java.util.List;

/**
 * Implemented by the screens that a {@link UiProxy} works for.
 */
public interface UiCallback {

    interface PermissionCallback {
        void onDenied(List<String> permissions);

        void onGranted();
    }
}
