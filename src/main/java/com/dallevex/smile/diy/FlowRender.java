/*
 * Draws a video frame from a SurfaceTexture's external texture onto a full-screen quad, using a
 * program built from a Filter. The surface's transform and optional rotations are applied to the
 * texture coordinates. createTexture makes the external texture, setFilter compiles and links the
 * program and looks up its locations, and drawFrame renders each frame. release frees the GL
 * objects. Every GL call needs a current GL context on the calling thread. stMatrix is shared
 * state: the surface transform overwrites it each frame, and the rotations are then applied to it.
 */
package com.dallevex.smile.diy;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FlowRender
{
  private Filter filter;
  /**
   * Five floats per vertex, x, y, z then u, v: bottom-left, bottom-right, top-left, top-right, in
   * triangle-strip order.
   */
  private final float[] vertices = { -1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F };

  /**
   * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side arrays.
   */
  private FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
  private int program;
  private int aPositionLocation;
  private int aTextureCoordLocation;
  private int uMVPMatrixLocation;
  private int uSTMatrixLocation;
  private float[] mvpMatrix = new float[16];
  private float[] stMatrix = new float[16];

  /**
   * No texture is held until createTexture runs; release sets this to -1.
   */
  private int textureId = -12345;

  private VideoFlow flow;

  public FlowRender() {
    this.vertexBuffer.put(this.vertices).position(0);
    Matrix.setIdentityM(this.stMatrix, 0);
  }

  public void setFlow(VideoFlow flow) {
    this.flow = flow;
  }

  public int getTextureId() {
    return this.textureId;
  }

  /**
   * Requires setFilter first. rotation is in degrees like the flow rotation: 180 gives a half
   * turn, and values under 90 or negative change nothing.
   */
  public void drawFrame(SurfaceTexture surfaceTexture, int rotation)
  {
    if (this.filter == null) {
      Log.e("FlowRender", "drawFrame with null filter.");
      throw new RuntimeException("filter must be set before");
    }
    checkGlError("onDrawFrame start");

    // Reloading the transform each frame keeps rotations from piling up from one frame to the
    // next.
    surfaceTexture.getTransformMatrix(this.stMatrix);

    // The flow's own rotation goes first, only when shouldApplyRotation allows it, and the
    // caller's rotation is applied on top; 450 degrees gives 450 % 360 / 90 = 1, a quarter turn.
    if (shouldApplyRotation()) {
      applyRotation(this.flow.info.rotation % 360 / 90);
    }
    applyRotation(rotation % 360 / 90);

    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

    GLES20.glUseProgram(this.program);
    checkGlError("glUseProgram");

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);

    // One buffer feeds both attributes: position 0 for xyz and float offset 3 for uv, with a
    // stride of 20 bytes, which is 5 floats.
    this.vertexBuffer.position(0);
    GLES20.glVertexAttribPointer(this.aPositionLocation, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);

    checkGlError("glVertexAttribPointer maPosition");
    GLES20.glEnableVertexAttribArray(this.aPositionLocation);

    checkGlError("glEnableVertexAttribArray maPositionHandle");
    this.vertexBuffer.position(3);
    GLES20.glVertexAttribPointer(this.aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);

    checkGlError("glVertexAttribPointer maTextureHandle");
    GLES20.glEnableVertexAttribArray(this.aTextureCoordLocation);

    checkGlError("glEnableVertexAttribArray maTextureHandle");

    // Identity, because the quad is already in clip space.
    Matrix.setIdentityM(this.mvpMatrix, 0);
    GLES20.glUniformMatrix4fv(this.uMVPMatrixLocation, 1, false, this.mvpMatrix, 0);

    GLES20.glUniformMatrix4fv(this.uSTMatrixLocation, 1, false, this.stMatrix, 0);
    // The filter's extra textures are bound on units 4 and up after the frame texture on unit 0.
    if (this.filter != null) {
      this.filter.bindTextures();
    }
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    checkGlError("glDrawArrays");

    // Blocks until GL has finished the draw.
    GLES20.glFinish();
  }

  // Rotation is applied only when the surface transform is the plain vertical flip matrix
  private boolean shouldApplyRotation()
  {
    // The match compares the text of all 16 floats; a -0.0 prints differently from 0.0 and does
    // not match.
    String transform = matrixToString(this.stMatrix);
    return (this.flow != null) && (this.flow.info.rotation > 0) && (transform.equals("1.0-0.0-0.0-0.0-0.0--1.0-0.0-0.0-0.0-0.0-1.0-0.0-0.0-1.0-0.0-1.0-"));
  }

  private void applyRotation(int r)
  {
    // Each case rotates about z and then translates, keeping coordinates in 0..1. Case 1 maps (x,
    // y) to (1-y, x), case 2 to (1-x, 1-y), and case 3 to (y, 1-x). Any other value, including 0
    // and negatives, leaves the matrix unchanged.
    switch (r) {
    case 1:
      Matrix.rotateM(this.stMatrix, 0, 90.0F, 0.0F, 0.0F, 1.0F);

      Matrix.translateM(this.stMatrix, 0, 0.0F, -1.0F, 0.0F);
      break;
    case 2:
      Matrix.rotateM(this.stMatrix, 0, 180.0F, 0.0F, 0.0F, 1.0F);

      Matrix.translateM(this.stMatrix, 0, -1.0F, -1.0F, 0.0F);
      break;
    case 3:
      Matrix.rotateM(this.stMatrix, 0, 270.0F, 0.0F, 0.0F, 1.0F);

      Matrix.translateM(this.stMatrix, 0, -1.0F, 0.0F, 0.0F);
    }
  }

  private String matrixToString(float[] m)
  {
    StringBuilder sb = new StringBuilder();
    for (float v : m) {
      sb.append(v).append("-");
    }
    return sb.toString();
  }

  public void setFilter(Filter flter) {
    // The old filter's textures and program are freed first; if the new program then fails, filter
    // stays null and drawFrame throws until a later setFilter succeeds.
    if (this.filter != null) {
      this.filter.releaseTextures();
      this.filter = null;
    }
    if (this.program > 0) {
      GLES20.glDeleteProgram(this.program);
      this.program = 0;
    }
    // A null filter means the default pass-through shaders.
    if (flter == null) {
      flter = new Filter();
    }
    this.program = createProgram(flter.getVertexShader(), flter.getFragmentShader());
    if (this.program == 0) {
      throw new RuntimeException("failed creating program");
    }

    // All four names must be active in the linked program, or setFilter throws.
    this.aPositionLocation = GLES20.glGetAttribLocation(this.program, "aPosition");
    checkGlError("glGetAttribLocation aPosition");
    if (this.aPositionLocation == -1) {
      throw new RuntimeException("Could not get attrib location for aPosition");
    }

    this.aTextureCoordLocation = GLES20.glGetAttribLocation(this.program, "aTextureCoord");

    checkGlError("glGetAttribLocation aTextureCoord");
    if (this.aTextureCoordLocation == -1) {
      throw new RuntimeException("Could not get attrib location for aTextureCoord");
    }

    this.uMVPMatrixLocation = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");

    checkGlError("glGetUniformLocation uMVPMatrix");
    if (this.uMVPMatrixLocation == -1) {
      throw new RuntimeException("Could not get attrib location for uMVPMatrix");
    }

    this.uSTMatrixLocation = GLES20.glGetUniformLocation(this.program, "uSTMatrix");

    checkGlError("glGetUniformLocation uSTMatrix");
    if (this.uSTMatrixLocation == -1) {
      throw new RuntimeException("Could not get attrib location for uSTMatrix");
    }

    this.filter = flter;
    // Runs only after every location has been found, and uploads the filter's bitmaps, so it needs
    // the GL context as well.
    this.filter.setupUniforms(this.program);
  }

  /**
   * Makes the external OES texture that drawFrame binds on unit 0, with nearest minification,
   * linear magnification and edge clamping.
   */
  public void createTexture()
  {
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);

    this.textureId = textures[0];
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);

    checkGlError("glBindTexture mTextureID");

    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

    checkGlError("glTexParameter");
  }

  public void release()
  {
    if (this.filter != null) {
      this.filter.releaseTextures();
      this.filter = null;
    }
    // The guard skips both the value before createTexture and -1 after an earlier release.
    if (this.textureId > 0) {
      GLES20.glDeleteTextures(1, new int[] { this.textureId }, 0);
      this.textureId = -1;
    }
    if (this.program > 0)
      GLES20.glDeleteProgram(this.program);
    this.program = 0;
  }

  /**
   * Returns 0 on compile failure, after logging the info log and deleting the shader.
   */
  private int compileShader(int shaderType, String source)
  {
    int shader = GLES20.glCreateShader(shaderType);
    checkGlError("glCreateShader type=" + shaderType);
    GLES20.glShaderSource(shader, source);
    GLES20.glCompileShader(shader);
    int[] compiled = new int[1];
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
    if (compiled[0] == 0) {
      Log.e("FlowRender", "Could not compile shader " + shaderType + ":");

      Log.e("FlowRender", " " + GLES20.glGetShaderInfoLog(shader));
      GLES20.glDeleteShader(shader);
      shader = 0;
    }
    return shader;
  }

  /**
   * Returns 0 if either shader fails to compile or the link fails, deleting any shader or program
   * it made.
   */
  private int createProgram(String vertexSource, String fragmentSource) {
    int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
    if (vertexShader == 0) {
      return 0;
    }
    int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    if (pixelShader == 0) {
      GLES20.glDeleteShader(vertexShader);
      return 0;
    }
    int program = GLES20.glCreateProgram();
    checkGlError("glCreateProgram");
    if (program == 0) {
      Log.e("FlowRender", "Could not create program");
    }
    GLES20.glAttachShader(program, vertexShader);
    checkGlError("glAttachShader");
    GLES20.glAttachShader(program, pixelShader);
    checkGlError("glAttachShader");
    GLES20.glLinkProgram(program);
    // Attached shaders are only marked here, and freed with the program.
    GLES20.glDeleteShader(vertexShader);
    GLES20.glDeleteShader(pixelShader);
    int[] linkStatus = new int[1];
    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
    // The info log has to be read before the program is deleted.
    if (linkStatus[0] != GLES20.GL_TRUE) {
      Log.e("FlowRender", "Could not link program: ");

      Log.e("FlowRender", GLES20.glGetProgramInfoLog(program));
      GLES20.glDeleteProgram(program);
      program = 0;
    }
    return program;
  }

  /**
   * Reads one pending GL error flag and throws if it is set, so a failed step stops the caller.
   */
  public void checkGlError(String op) {
    int error;
    if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e("FlowRender", op + ": glError " + error);
      throw new RuntimeException(op + ": glError " + error);
    }
  }
}
