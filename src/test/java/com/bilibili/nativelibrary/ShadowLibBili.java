package com.bilibili.nativelibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;

import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for the native part of LibBili (libbili.so, which can't load here): Robolectric runs
 * these in place of its native methods and of the static initializer that loads the library. The
 * Java wrapper stays as it is. Signatures are the MD5 of the signed text and the AES IV is the MD5
 * of the key, so a query signs the same each time and what aesEncrypt writes, aesDecrypt reads.
 * Enabled by robolectric.properties (shadows, instrumentedPackages).
 */
@DoNotInstrument
@Implements(LibBili.class)
public class ShadowLibBili {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String a(String plain) {
        return hex(md5(plain.getBytes(StandardCharsets.UTF_8)));
    }

    @Implementation
    protected static SignedQuery s(SortedMap<String, String> params) {
        String query = SignedQuery.buildQuery(params);
        return new SignedQuery(query, query == null ? null : a(query));
    }

    @Implementation
    protected static IvParameterSpec b(String key) {
        return new IvParameterSpec(md5(key.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
