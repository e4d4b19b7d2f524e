/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as 40 lowercase hex characters, or an
 * empty string if SHA-1 is unavailable.
 */
package tv.master.udb.udb;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

    /**
     * Encodes the input with the platform default charset, so the same text can hash differently
     * under different defaults; a null input throws NullPointerException.
     */
    public static String SHA1(String decript) {

        String re_sha1 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {

                // Masking with 0xFF makes the byte unsigned; e.g. byte -1 gives 255, shown as ff,
                // and byte 5 gives 5, which the check below pads to 05.
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);

                }
                hexString.append(shaHex);
            }
            re_sha1 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_sha1;
    }
}
