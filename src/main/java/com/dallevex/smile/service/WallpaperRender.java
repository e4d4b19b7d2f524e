/*
 * Holds the GL state shared by the renderers: one program built from the shader pair it is given,
 * one external-OES texture that the video SurfaceTexture fills, and the texture and MVP matrices.
 * Call init on the GL thread first, then setSize, then draw once per frame. draw binds program,
 * texture and texture matrix, then hands off to the subclass's onDraw, which sets geometry and
 * calls drawArrays. The RenderConfig speed is exposed through getRenderConfig; a double tap
 * toggles it and a wallpaper change resets it.
 */
package com.dallevex.smile.service;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dallevex.smile.gles.VideoDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the video frames of a SurfaceTexture into the wallpaper with one GL program. A double tap
 * switches between normal and half-speed playback.
 */
public abstract class WallpaperRender {

    /**
     * Positions go through uMVPMatrix and texture coordinates through uTexMatrix; the fragment
     * samples the external video texture, which needs the OES extension and samplerExternalOES.
     */
    protected static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    protected static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * The same object is returned by every getRenderConfig call; this class only ever sets its
     * speed to 1 or 0.5.
     */
    private final VideoDecoder.RenderConfig config = new VideoDecoder.RenderConfig();
    private final float[] texMatrix = new float[16];
    /**
     * Identity after init; subclasses may overwrite it in onDraw before drawArrays uploads it.
     */
    protected final float[] mvpMatrix = new float[16];
    protected int program;
    protected int width;
    protected int height;
    private int textureId;
    private int aPosition;
    private int aTexCoord;
    private int uMVPMatrix;
    private int uTexMatrix;

    protected WallpaperRender(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Needs a current EGL context.
     */
    public void init() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        // Looked up by the names in the shader sources, so any replacement shader pair must keep
        // these four names.
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");

        // One texture name, bound as external OES because that is the target a SurfaceTexture
        // writes video frames to; callers read it through getTextureId.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The external-texture extension accepts only linear or nearest filtering and
        // clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the latest frame of st, turned by rotation degrees.
     */
    public void draw(SurfaceTexture st, int rotation) {
        // getTransformMatrix overwrites texMatrix, so the rotation below starts fresh each frame
        // and never builds up.
        st.getTransformMatrix(texMatrix);
        if (rotation != 0) {
            // Turns about the texture centre: move (0.5, 0.5) to the origin, rotate about z, move
            // back. For rotation 90 the coordinate (1, 0.5) becomes (0.5, 0), then (0, 0.5), then
            // (0.5, 1) before the SurfaceTexture's own transform applies.
            Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0);
            Matrix.rotateM(texMatrix, 0, rotation, 0, 0, 1);
            Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0);
        }
        // Opaque black fills whatever the subclass leaves uncovered, such as the space around the
        // cube or between sprites.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // sTexture is never set, so it keeps its default of unit 0; that is why the texture is
        // bound on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        onDraw();
    }

    /**
     * Sets mvpMatrix if needed and draws the geometry with drawArrays.
     */
    protected abstract void onDraw();

    /**
     * Uploads mvpMatrix, points both attributes at client-side buffers and draws count vertices
     * from the first; positionSize is 2 for flat geometry and 3 for the cube, while texture
     * coordinates are read as 2 floats here.
     */
    protected void drawArrays(int mode, FloatBuffer positions, int positionSize, FloatBuffer texCoords, int count) {
        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, positionSize, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(mode, 0, count);
        // Disabling the arrays afterwards leaves no attribute pointing into these buffers between
        // draws.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    protected static FloatBuffer buffer(float[] data) {
        // GL reads client arrays straight from memory, so the buffer is direct, in native byte
        // order, 4 bytes per float, and rewound to position 0.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public void release() {
        // Needs the same GL context that init ran in.
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public void onSingleTap() {
    }

    public void onDoubleTap() {
        // Any speed other than exactly 1 becomes 1 here.
        config.speed = config.speed == 1f ? 0.5f : 1f;
    }

    public void onWallpaperChanged() {
        config.speed = 1f;
    }

    public VideoDecoder.RenderConfig getRenderConfig() {
        return config;
    }
}
