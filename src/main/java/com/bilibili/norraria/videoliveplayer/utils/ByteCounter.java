/*
 * Returns the byte length of a string encoded as GBK, 0 for null, and uses the platform default
 * charset when GBK is not supported.
 */
package com.bilibili.norraria.videoliveplayer.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ByteCounter {


    public static int byteLength(String str) {
        int iLen = 0;
        try {
            iLen = str == null ? 0 : str.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            iLen = str.getBytes(Charset.defaultCharset()).length;

        }
        return iLen;

    }
}
