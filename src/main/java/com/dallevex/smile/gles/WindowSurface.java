/*
 * Creates an offscreen pbuffer EGL surface of a fixed size on an EglCore, which can be bound as
 * the current draw target and destroyed; it owns no android Surface.
 */
package com.dallevex.smile.gles;

import android.opengl.EGLSurface;

/**
 * Offscreen (pbuffer) EGL surface of a fixed size.
 */
public class WindowSurface {

    private final EglCore eglCore;
    private final EGLSurface eglSurface;

    public WindowSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public void release() {
        eglCore.releaseSurface(eglSurface);
    }
}
