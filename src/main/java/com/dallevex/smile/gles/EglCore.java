/*
 * Sets up one EGL display, an RGBA 8-8-8-8 config that can render GLES 2, and a GLES 2 context,
 * optionally sharing objects with another context. The surface wrappers call its package-private
 * methods to create, bind, swap, timestamp and destroy their EGL surfaces, all made with the same
 * config. release() unbinds the context from the calling thread, then destroys it and terminates
 * the display.
 */
package com.dallevex.smile.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * EGL display, config and GLES 2 context. Flag 1 asks for a config that can render into a
 * MediaCodec input surface.
 */
public class EglCore {

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major number at index 0 and the minor at index 1; a null display or
        // a failed init aborts construction.
        if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // The list ends with a spare EGL_NONE, 0 pair at indexes 10 and 11 and then a final
        // EGL_NONE; without flag 1 the first EGL_NONE ends the list there.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0, EGL14.EGL_NONE};
        // With flag 1 the spare pair becomes the recordable attribute set to 1, and the final
        // EGL_NONE then ends the list.
        if ((flags & 1) != 0) {
            attribs[10] = EGL_RECORDABLE_ANDROID;
            attribs[11] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is kept; a count of 0 means nothing matched.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("unable to find an EGL config");
        }
        config = configs[0];
        // Client version 2 matches the ES2 renderable bit requested in the config.
        context = EGL14.eglCreateContext(display, config,
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    EGLSurface createWindowSurface(Object surface) {
        return check(EGL14.eglCreateWindowSurface(display, config, surface,
                new int[]{EGL14.EGL_NONE}, 0));
    }

    EGLSurface createOffscreenSurface(int width, int height) {
        return check(EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0));
    }

    /**
     * Both null and EGL_NO_SURFACE mean creation failed, so callers get either a real handle or an
     * exception.
     */
    private static EGLSurface check(EGLSurface surface) {
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create an EGL surface");
        }
        return surface;
    }

    void makeCurrent(EGLSurface surface) {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Failure is passed back as false rather than thrown.
     */
    boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * Stamps the next frame swapped on this surface with a time in nanoseconds, which an encoder's
     * input surface takes as the frame's timestamp.
     */
    void setPresentationTime(EGLSurface surface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    /**
     * The display check makes a second call do nothing; the context is unbound from this thread
     * before it is destroyed.
     */
    public void release() {
        if (display != null) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
            display = null;
        }
    }
}
