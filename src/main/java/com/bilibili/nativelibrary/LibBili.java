/*
 * Gives Java access to the native "bili" library. Its static initializer loads the library before
 * any method here runs, and a missing library fails there with UnsatisfiedLinkError. Signing
 * strings and query maps is delegated to native methods. The AES helpers build a key from the
 * string's UTF-8 bytes and get an IV from native code, then call AesCipher.
 */
package com.bilibili.nativelibrary;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LibBili {
  static {
    System.loadLibrary("bili");
  }
  @Deprecated
  public static String getPlatform() {
    return signString("android");
  }
  public static String signString(String plainText) {
    return a(plainText);
  }
  public static SignedQuery signQuery(Map<String, String> params) {
    TreeMap<String,String> treeMap;
    // A null map is signed as an empty one; otherwise the entries are copied into a TreeMap, so
    // the native signer receives keys in ascending natural order and the caller's map is not
    // changed.
    if (params == null) {
      treeMap = new TreeMap<String, String>();
    } else {
      treeMap = new TreeMap<>(params);
    }
    return s(treeMap);
  }
  // JNI
  private static native String a(String plain);
  @Deprecated
  public static native int getCpuId();
  public static native int getCpuCount();
  static native SignedQuery s(SortedMap<String, String> params);

  public static byte[] aesEncrypt(String key, byte[] data) throws InvalidKeyException {
    final byte[] keyBytes;
    try {
      keyBytes = key.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      return data;
    }
    // The native IV lookup sits outside the try, so an InvalidKeyException from it reaches the
    // caller instead of falling back to the input.
    final IvParameterSpec iv = b(key);
    try {
      // Arrays.copyOf fits the key to 16 bytes: "abc" becomes 3 bytes plus 13 zero bytes, and a
      // 20-byte key loses its last 4. Any failure in the cipher returns data itself.
      return AesCipher.encrypt(new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES"), iv, data);
    } catch (Exception e) {
      return data;
    }
  }
  public static byte[] aesDecrypt(String key, byte[] data) throws InvalidKeyException {
    final byte[] keyBytes;
    try {
      keyBytes = key.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      return data;
    }
    final IvParameterSpec iv = b(key);
    try {
      // Key sizing and fallback are the same as in aesEncrypt, and a padding error from a wrong
      // key or IV also returns the input bytes.
      return AesCipher.decrypt(new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES"), iv, data);
    } catch (Exception e) {
      return data;
    }
  }
  private static native IvParameterSpec b(String key) throws InvalidKeyException;
}
