package com.dallevex.smile.common;

import com.dallevex.smile.codec.Base64Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API encrypts the "data" of its answers with AES/CBC/PKCS5Padding; the key's UTF-8 bytes are
 * both the key and the IV, and the cipher text travels as Base64.
 */
public class CryptoUtils {

    public static String decrypt(String data, String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return new String(cipher.doFinal(Base64Utils.decodeBytes(data.getBytes("ASCII"))), "UTF-8");
    }
}
