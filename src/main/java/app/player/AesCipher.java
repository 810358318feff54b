/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The two core methods take a ready
 * SecretKey and IvParameterSpec and throw GeneralSecurityException. The other overloads narrow
 * down to them: String arguments are UTF-8 encoded, byte keys and IVs are cut or zero-padded to 16
 * bytes, and encryption output is Base64 encoded. Those convenience overloads catch crypto
 * failures and return null, so their callers must check the result.
 */
package app.player;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * A new Cipher is obtained on every call, so no cipher state is shared between calls or
     * threads. A wrong-size IV or key makes init throw an InvalidKeyException or
     * InvalidAlgorithmParameterException, and both reach the caller.
     */
    public static byte[] encrypt(SecretKey key, IvParameterSpec iv, byte[] clear) throws GeneralSecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(clear);
            return encrypted;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // this should never happen, if this is thrown, then the system is broken.
            throw new AssertionError(e);
        }
    }

    /**
     * Mirrors encrypt with DECRYPT_MODE. Input whose length is not a multiple of 16 bytes, or
     * whose padding does not check out, makes doFinal throw a GeneralSecurityException to the
     * caller.
     */
    public static byte[] decrypt(SecretKey key, IvParameterSpec iv, byte[] encrypted) throws GeneralSecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decrypted = cipher.doFinal(encrypted);
            return decrypted;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // this should never happen, if this is thrown, then the system is broken.
            throw new AssertionError(e);
        }
    }

    @Nullable
    public static String encryptToBase64(byte[] key, byte[] iv, byte[] clear) {
        // Arrays.copyOf(..., 16) truncates longer arrays and pads shorter ones with zero bytes.
        // For example, a 10-byte key becomes those 10 bytes plus six zeros, which always gives a
        // 128-bit AES key and a 16-byte IV.
        return encryptToBase64(new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)), clear);
    }

    @Nullable
    public static String encryptToBase64(String key, String iv, String clear) {
        // A non-ASCII character takes several UTF-8 bytes, and those bytes count toward the
        // 16-byte key and IV limit.
        return encryptToBase64(key, iv, clear.getBytes(Charset.forName("UTF-8")));
    }

    @Nullable
    public static String encryptToBase64(String key, String iv, byte[] clear) {
        return encryptToBase64(key.getBytes(Charset.forName("UTF-8")), iv.getBytes(Charset.forName("UTF-8")), clear);
    }

    @Nullable
    public static String encryptToBase64(SecretKey key, IvParameterSpec iv, byte[] clear){
        // Stays null when any exception occurs, because the catch below swallows everything.
        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        String ret = null;
        try {
            byte[] encrypt = encrypt(key, iv, clear);
            ret = Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            //IGNORE
        }
        return ret;
    }

    public static byte[] decrypt(String key, String iv, String encrypted) {
        // Base64 decoding runs before any try block, so malformed Base64 throws
        // IllegalArgumentException from here. Crypto failures inside the byte-array overload
        // return null instead.
        return decrypt(key, iv, Base64.decode(encrypted, Base64.NO_WRAP));
    }

    @Nullable
    public static byte[] decrypt(String key, String iv, byte[] encrypted){
        return decrypt(key.getBytes(Charset.forName("UTF-8")), iv.getBytes(Charset.forName("UTF-8")), encrypted);
    }

    @Nullable
    public static byte[] decrypt(byte[] key, byte[] iv, byte[] encrypted) {
        byte[] ret = null;
        try {
            // Only GeneralSecurityException is caught, in which case ret stays null. Keys and IVs
            // get the same 16-byte truncation or zero padding as on the encrypt side, so both
            // sides must use identical strings.
            ret = decrypt(new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)), encrypted);
        } catch (GeneralSecurityException e) {

        }
        return ret;
    }
}
