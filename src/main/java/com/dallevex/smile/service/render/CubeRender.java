/*
 * Builds a 36-vertex cube mesh once in a static block, views it through a 45-degree perspective
 * from a camera at z = 5, and turns it about the (1, 1, 0) axis by the config speed in degrees
 * each frame, so a double tap halves the spin. Back faces are culled during this draw only.
 */
package com.dallevex.smile.service.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dallevex.smile.service.WallpaperRender;

import java.nio.FloatBuffer;

/**
 * The video on every face of a cube that turns a little with each frame.
 */
public class CubeRender extends WallpaperRender {

    /**
     * Per face: outward normal, then the face's u and v axes, with u x v = normal so that each
     * face is counter-clockwise from outside and back faces can be culled.
     */
    private static final int[][] FACES = {
            {0, 0, 1, 1, 0, 0, 0, 1, 0}, {0, 0, -1, -1, 0, 0, 0, 1, 0},
            {1, 0, 0, 0, 0, -1, 0, 1, 0}, {-1, 0, 0, 0, 0, 1, 0, 1, 0},
            {0, 1, 0, 1, 0, 0, 0, 0, -1}, {0, -1, 0, 1, 0, 0, 0, 0, 1}};
    /**
     * Two triangles per face as (s, t) in 0..1: (0,0),(1,0),(0,1) and (0,1),(1,0),(1,1), both
     * counter-clockwise in the face's u-v plane.
     */
    private static final int[][] CORNERS = {{0, 0}, {1, 0}, {0, 1}, {0, 1}, {1, 0}, {1, 1}};
    private static final FloatBuffer POSITIONS;
    private static final FloatBuffer TEX_COORDS;

    static {
        float[] positions = new float[FACES.length * CORNERS.length * 3];
        float[] texCoords = new float[FACES.length * CORNERS.length * 2];
        int p = 0;
        int t = 0;
        for (int[] face : FACES) {
            for (int[] corner : CORNERS) {
                for (int i = 0; i < 3; i++) {
                    // Vertex = normal + (2s-1)·u + (2t-1)·v, so each coordinate is ±1. Example:
                    // front face, corner (1, 0): (0,0,1) + (1,0,0) - (0,1,0) = (1,-1,1).
                    positions[p++] = face[i] + (2 * corner[0] - 1) * face[3 + i] + (2 * corner[1] - 1) * face[6 + i];
                }
                // Each face shows the whole frame.
                texCoords[t++] = corner[0];
                texCoords[t++] = corner[1];
            }
        }
        POSITIONS = buffer(positions);
        TEX_COORDS = buffer(texCoords);
    }

    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final float[] model = new float[16];
    private final float[] viewModel = new float[16];
    private float angle;

    public CubeRender() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Near 1 and far 10 bracket the camera distance of 5, leaving room for the cube's corners,
        // which lie about 1.73 from its centre.
        Matrix.perspectiveM(projection, 0, 45, (float) width / height, 1, 10);
        Matrix.setLookAtM(view, 0, 0, 0, 5, 0, 0, 0, 0, 1, 0);
    }

    @Override
    protected void onDraw() {
        // At speed 1 a full turn takes 360 frames, at 0.5 it takes 720.
        angle = (angle + getRenderConfig().speed) % 360;
        Matrix.setRotateM(model, 0, angle, 1, 1, 0);
        Matrix.multiplyMM(viewModel, 0, view, 0, model, 0);
        // Projection × view × model, so the model rotation applies to the vertices first.
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, viewModel, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        drawArrays(GLES20.GL_TRIANGLES, POSITIONS, 3, TEX_COORDS, FACES.length * CORNERS.length);
        // Culling is turned off again so the GL state is left as draw found it.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }
}
