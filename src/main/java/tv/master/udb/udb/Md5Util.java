/*
 * Computes the MD5 digest of a string as 32 lowercase hex characters. Both methods give the same
 * output through different byte-to-hex steps, and both return an empty string if MD5 is
 * unavailable.
 */
package tv.master.udb.udb;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

  public static String md5s(String plainText) {
    String re_md5 = "";
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset; a null input throws NullPointerException.
      md.update(plainText.getBytes());
      byte b[] = md.digest();

      int i;

      StringBuffer buf = new StringBuffer("");
      for (int offset = 0; offset < b.length; offset++) {
        // Bytes are signed, so adding 256 maps e.g. -1 to 255, printed as ff; values below 16,
        // e.g. 10, get a leading zero to make 0a.
        i = b[offset];
        if (i < 0) {
          i += 256;
        }
        if (i < 16) {
          buf.append("0");
        }
        buf.append(Integer.toHexString(i));
      }
      re_md5 = buf.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return re_md5;
  }

  public static String MD5(String srcStr) {
    String retStr = "";
    try {

      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(srcStr.getBytes());
      byte[] bytes = md5.digest();
      StringBuffer strbuf = new StringBuffer();
      for (byte b : bytes) {
        // Masking with 0xff does the same unsigned conversion as md5s, e.g. byte -16 becomes 240,
        // printed as f0.
        String hexstr = Integer.toHexString(0xff & b);
        if (hexstr.length() < 2) {
          strbuf.append(0);
        }
        strbuf.append(hexstr);
      }
      retStr = strbuf.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return retStr;
  }

}
