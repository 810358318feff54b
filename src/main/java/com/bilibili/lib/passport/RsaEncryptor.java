/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 text, using PKCS#1 padding.
 * encryptRsaBase64 wraps encryptRsa, Base64-encodes the ciphertext and passes null through when
 * encryption fails.
 */
package com.bilibili.lib.passport;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RsaEncryptor {
    static byte[] encryptRsa(String raw, String publicKey) {
        byte[] dst = null;
        try {
            byte[] keyBytes;
            keyBytes = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey2 = keyFactory.generatePublic(keySpec);


            // PKCS#1 v1.5 padding in one block limits the plaintext to the key size less 11 bytes,
            // e.g. 117 bytes for a 1024-bit key. Longer input, like a bad key, throws here and the
            // method returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey2);
            dst = cipher.doFinal(raw.getBytes());
        } catch (Exception ignored) {

        }

        return dst;
    }

    static String encryptRsaBase64(String raw, String publicKey) {
        String result = null;
        final byte[] encryptRsa = encryptRsa(raw, publicKey);
        if (encryptRsa != null) result = Base64.encodeToString(encryptRsa, Base64.DEFAULT);
        return result;
    }
}
