/*
 * Decodes base64 from a string, a byte array or a stream by wrapping the input in
 * Base64InputStream and copying the decoded bytes out. decodeString and decodeBytes build
 * in-memory streams and pass them to decodeStream.
 */
package com.dallevex.smile.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Base64Utils
{
  public static String decodeString(String pEncoded) throws Exception {
    byte[] decoded;
    try {
      decoded = pEncoded.getBytes("ASCII");
    } catch (UnsupportedEncodingException e) {
      throw new Exception("ASCII is not supported!", e);
    }

    decoded = decodeBytes(decoded);
    // The decoded bytes become text using the platform default charset.
    return new String(decoded);
  }

  public static byte[] decodeBytes(byte[] pEncoded) throws Exception {
    ByteArrayInputStream bais = new ByteArrayInputStream(pEncoded);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      decodeStream(bais, baos);
    } catch (IOException e) {
      // Malformed base64 also ends up here, because the decoding stream reports it as IOException.
      throw new Exception("Unexpected I/O error", e);
    } finally {
      // Closing in-memory byte array streams has no effect, so failures here are ignored.
      try {
        bais.close();
      }
      catch (Throwable t) {
      }
      try { baos.close(); } catch (Throwable t) {
      }
    }
    return baos.toByteArray();
  }

  public static void decodeStream(InputStream pEncoded, OutputStream pDecoded)
    throws IOException
  {
    InputStream is = new Base64InputStream(pEncoded);
    // Neither stream is closed here; the caller owns both.
    copyStream(is, pDecoded);
  }

  private static void copyStream(InputStream pIn, OutputStream pOut)
    throws IOException
  {
    byte[] b = new byte[1024];
    while (true) {
      // Reads up to 1024 bytes at a time until the decoder returns -1.
      int c = pIn.read(b);
      if (c == -1) break;
      pOut.write(b, 0, c);
    }
  }
}
