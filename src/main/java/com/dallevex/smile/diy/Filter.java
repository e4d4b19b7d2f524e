/*
 * Describes a pair of GL shaders plus up to six extra bitmap textures for a renderer to draw with.
 * The default constructor gives a pass-through pair that samples an external OES texture through
 * uSTMatrix. A renderer links a program from getVertexShader and getFragmentShader, then calls
 * setupUniforms to find the sampler locations and upload the bitmaps. It calls bindTextures on
 * each draw and releaseTextures when the filter is replaced. Subclasses fill textures in onInit,
 * which runs in the constructor and again in setupUniforms.
 */
package com.dallevex.smile.diy;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Locale;

public class Filter
{
  private String vertexShader;
  private String fragmentShader;
  private int[] uniformLocations;
  private int[] textureIds;
  /**
   * Extra textures use units 4 to 9, so this array's six entries cap how many a filter can have.
   */
  private int[] textureUnits = { GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9 };

  /**
   * Subclasses put their bitmaps here; the length is fixed by textureCount at construction.
   */
  protected Bitmap[] textures;

  public Filter()
  {
    this("uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n", "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
  }

  public Filter(String vertexShader, String fragmentShader) {
    this(vertexShader, fragmentShader, 0);
  }

  public Filter(String vertexShader, String fragmentShader, int textureCount) {
    this.vertexShader = vertexShader;
    this.fragmentShader = fragmentShader;
    if (textureCount > this.textureUnits.length) {
      throw new RuntimeException("extra texture count:" + textureCount + " beyond scope");
    }
    this.uniformLocations = new int[textureCount];
    this.textureIds = new int[textureCount];
    this.textures = new Bitmap[textureCount];
    for (int i = 0; i < textureCount; i++)
      this.textureIds[i] = -1;
    // This runs from the constructor, so a subclass's own field initializers have not run yet on
    // this first call.
    onInit();
  }

  void setupUniforms(int program)
  {
    onInit();
    for (int i = 0; i < this.textures.length; i++) {
      // Slot i reads the sampler named inputImageTexture plus i + 3, so slot 0 uses
      // "inputImageTexture3".
      this.uniformLocations[i] = GLES20.glGetUniformLocation(program, String.format(Locale.ENGLISH, "inputImageTexture%d", i + 3));
      // Null or recycled bitmaps are skipped, and their slot keeps -1.
      loadTexture(i, this.textures[i]);
    }
  }

  protected void onInit()
  {
  }

  private void loadTexture(int iUnit, Bitmap textureBmp) {
    if ((textureBmp == null) || (textureBmp.isRecycled())) {
      return;
    }

    // Each slot is uploaded once; later setupUniforms calls keep the existing texture id.
    if (this.textureIds[iUnit] == -1) {
      GLES20.glActiveTexture(this.textureUnits[iUnit]);

      this.textureIds[iUnit] = createTexture(textureBmp, -1, false);
    }
  }

  /**
   * With texId -1, creates a 2D texture with linear filtering and edge clamping and uploads the
   * bitmap. Otherwise it overwrites level 0 of texId in place, so the bitmap must fit that
   * texture. onceUsed recycles the bitmap after upload, and the method returns the texture id.
   */
  public static int createTexture(Bitmap bitmap, int texId, boolean onceUsed) {
    int[] tex = new int[1];
    if (texId == -1) {
      GLES20.glGenTextures(1, tex, 0);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);

      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
    else {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
      GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
      tex[0] = texId;
    }
    if (onceUsed)
      bitmap.recycle();
    return tex[0];
  }

  void releaseTextures()
  {
    if (this.textures.length > 0) {
      try {
        // After deletion, ids go back to -1 and bitmaps are dropped, so a new upload needs onInit
        // to supply bitmaps again.
        GLES20.glDeleteTextures(this.textureIds.length, this.textureIds, 0);
        for (int i = 0; i < this.textures.length; i++) {
          this.textureIds[i] = -1;
          this.textures[i] = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  void bindTextures() {
    for (int i = 0; i < this.textures.length; i++) {
      GLES20.glActiveTexture(this.textureUnits[i]);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
      // The sampler value i + 4 matches textureUnits[i], which is four units above GL_TEXTURE0,
      // the unit drawFrame uses for the video frame.
      GLES20.glUniform1i(this.uniformLocations[i], i + 3 + 1);
    }
  }

  public String getName()
  {
    // Default display name for the pass-through filter.
    return "Normal";
  }

  public String getVertexShader() {
    return this.vertexShader;
  }

  public String getFragmentShader() {
    return this.fragmentShader;
  }
}
