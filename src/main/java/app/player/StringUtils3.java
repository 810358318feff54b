/*
 * Provides string helpers for integer checks, null handling, signed and percent formatting, and
 * gzip packing of strings into ISO-8859-1 text and back.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * @description 字符串工具类
 */
public class StringUtils3 {

    /**
     * 判断字符串是否为整数
     */
    public static boolean isInteger(@NonNull String str) {
        // True only if the whole string parses as an int, such as "-12" or "+7". " 7", "1.0" and
        // "2147483648" give false.
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @NonNull
    public static String nullToEmpty(@Nullable String string) {
        return (string == null) ? "" : string;
    }

    public static String getStringById(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Only positive values get "+", so 5 gives "+5", 0 gives "0" and -5 gives "-5".
     */
    public static String formatSignedInt(int value) {
        String signedAppend = value > 0 ? "+" : "";
        return signedAppend + String.valueOf(value);
    }

    public static String formatPercent(int value) {
        return value + "%";
    }

    public static String compressGzip(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ChunkedByteArrayStream cbis = new ChunkedByteArrayStream();
        GZIPOutputStream gzip = new GZIPOutputStream(cbis);
        gzip.write(str.getBytes());
        gzip.close();
        // ISO-8859-1 maps each byte 0-255 to one char and back, so the compressed bytes survive as
        // a String, and decompressGzip reads them back with the same charset. Null or empty input
        // is returned unchanged.
        String outStr = cbis.toStringWithCharsetName("ISO-8859-1");
        return outStr;
    }

    public static String decompressGzip(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }

        ChunkedByteArrayStream cbos = new ChunkedByteArrayStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gzip = new GZIPInputStream(bais);
        final int BUFFER_SIZE = 256;
        byte[] buffer = new byte[BUFFER_SIZE];
        // Reads until read returns -1, and a partial read of fewer than 256 bytes is copied using
        // its actual count r.
        for (int r; (r = gzip.read(buffer)) >= 0; ) {
            cbos.write(buffer, 0, r);
        }

        return cbos.toString();
    }
}
