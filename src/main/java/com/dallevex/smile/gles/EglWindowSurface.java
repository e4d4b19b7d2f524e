/*
 * Wraps an android.view.Surface in an EGL window surface of a shared EglCore and forwards binding,
 * swapping and timestamps to it.
 */
package com.dallevex.smile.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EGL window surface on an android.view.Surface (the wallpaper, or an encoder's input).
 */
public class EglWindowSurface {

    private final EglCore eglCore;
    private final EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * The Surface is released only if the constructor was told to own it; clearing the field stops
     * a second call from releasing it again.
     */
    public void release() {
        eglCore.releaseSurface(eglSurface);
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
