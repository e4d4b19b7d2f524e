/*
 * Draws one screen-filling quad as a four-vertex triangle strip in clip space, so mvpMatrix stays
 * the identity set by init; texture corners 0..1 line up with clip corners -1..1.
 */
package com.dallevex.smile.service.render;

import android.opengl.GLES20;

import com.dallevex.smile.service.WallpaperRender;

import java.nio.FloatBuffer;

/**
 * The video over the whole wallpaper.
 */
public class PlainRender extends WallpaperRender {

    private static final FloatBuffer POSITIONS = buffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private static final FloatBuffer TEX_COORDS = buffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    public PlainRender() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onDraw() {
        drawArrays(GLES20.GL_TRIANGLE_STRIP, POSITIONS, 2, TEX_COORDS, 4);
    }
}
