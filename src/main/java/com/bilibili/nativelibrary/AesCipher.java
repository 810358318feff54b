/*
 * Encrypts and decrypts whole byte arrays with AES in CBC mode with PKCS5 padding. Each call
 * builds a fresh Cipher, so calls share no state. The caller supplies the key and the IV, and a
 * bad key or IV length, or bad padding on decrypt, surfaces as GeneralSecurityException.
 */
package com.bilibili.nativelibrary;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

final class AesCipher {
    public static byte[] encrypt(SecretKey secret, IvParameterSpec iv, byte[] data) throws GeneralSecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // A missing transformation becomes an unchecked AssertionError, so the checked
            // exception callers see only covers key, IV or data problems.
            throw new AssertionError(e);
        }
    }

    public static byte[] decrypt(SecretKey secret, IvParameterSpec iv, byte[] data) throws GeneralSecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret, iv);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new AssertionError(e);
        }
    }
}
