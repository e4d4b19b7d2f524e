/*
 * setSize lays a grid of 32 point columns over the surface, one point per square cell, each with
 * its texture coordinate at the cell centre. The fragment shader trims every square point to a
 * disc. The point-size uniform is looked up in init only after the base class has linked the
 * program.
 */
package com.dallevex.smile.service.render;

import android.opengl.GLES20;

import com.dallevex.smile.service.WallpaperRender;

import java.nio.FloatBuffer;

/**
 * The video as a grid of round point sprites, each in the colour of the frame at its centre.
 */
public class SpriteRender extends WallpaperRender {

    private static final int COLUMNS = 32;

    private static final String SPRITE_VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform float uPointSize;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    gl_PointSize = uPointSize;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    private static final String SPRITE_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    vec2 d = gl_PointCoord - vec2(0.5);\n"
            + "    if (dot(d, d) > 0.25) discard;\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    private int uPointSize;
    private float pointSize;
    private FloatBuffer positions;
    private FloatBuffer texCoords;
    private int count;

    public SpriteRender() {
        super(SPRITE_VERTEX_SHADER, SPRITE_FRAGMENT_SHADER);
    }

    @Override
    public void init() {
        super.init();
        uPointSize = GLES20.glGetUniformLocation(program, "uPointSize");
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Example: width 1080 gives points 33.75 px wide; height 1920 then needs ceil(56.9) = 57
        // rows, 1824 points, and the last row's points can reach past the edge.
        pointSize = (float) width / COLUMNS;
        int rows = (int) Math.ceil(height / pointSize);
        count = COLUMNS * rows;
        float[] pos = new float[count * 2];
        float[] tex = new float[count * 2];
        int i = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                float u = (col + 0.5f) / COLUMNS;
                // v is in pixels divided by height, so cells stay square; u and v serve as texture
                // coordinates and, mapped to -1..1, as clip positions.
                float v = (row + 0.5f) * pointSize / height;
                pos[i] = u * 2 - 1;
                pos[i + 1] = v * 2 - 1;
                tex[i++] = u;
                tex[i++] = v;
            }
        }
        positions = buffer(pos);
        texCoords = buffer(tex);
    }

    @Override
    protected void onDraw() {
        // Must be set each draw because it is a uniform of this program; mvpMatrix stays identity.
        GLES20.glUniform1f(uPointSize, pointSize);
        drawArrays(GLES20.GL_POINTS, positions, 2, texCoords, count);
    }
}
