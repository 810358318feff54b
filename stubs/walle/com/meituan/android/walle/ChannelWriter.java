/*
 * Stand-in for the Walle channel library (com.meituan.android.walle), which no registry serves.
 * A channel is kept in the apk's APK Signing Block (just before the central directory) as one
 * ID-value pair whose value is {"channel": ...}; writing it rebuilds the block and moves the
 * central directory, whose offset the end-of-central-directory record names.
 */
package com.meituan.android.walle;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ChannelWriter {
    static final int CHANNEL_ID = 0x71777777;
    private static final String MAGIC = "APK Sig Block 42";

    public static void put(File apk, String channel) throws IOException, SignatureNotFoundException {
        JSONObject value = new JSONObject();
        value.put("channel", channel);
        rewrite(apk, value.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    public static void remove(File apk) throws IOException, SignatureNotFoundException {
        rewrite(apk, null);
    }

    /** Writes the block again without the channel pair, then with the given value when there is one. */
    private static void rewrite(File apk, byte[] value) throws IOException, SignatureNotFoundException {
        byte[] file = Files.readAllBytes(apk.toPath());
        ByteBuffer in = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = file.length - 22;
        while (eocd >= 0 && in.getInt(eocd) != 0x06054b50) {
            eocd--;
        }
        if (eocd < 0) {
            throw new IOException("Not a zip file: " + apk);
        }
        int cd = in.getInt(eocd + 16);
        if (cd < 32 || cd > eocd || !MAGIC.equals(new String(file, cd - 16, 16, StandardCharsets.US_ASCII))) {
            throw new SignatureNotFoundException("No APK Signing Block in " + apk);
        }
        int start = cd - 8 - (int) in.getLong(cd - 24);
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (int at = start + 8; at + 12 <= cd - 24; ) {
            int length = (int) in.getLong(at);
            if (in.getInt(at + 8) != CHANNEL_ID) {
                pairs.write(file, at, 8 + length);
            }
            at += 8 + length;
        }
        if (value != null) {
            pairs.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(4 + value.length).putInt(CHANNEL_ID).array());
            pairs.write(value);
        }
        int size = pairs.size() + 24;
        ByteBuffer out = ByteBuffer.allocate(start + 8 + size + file.length - cd).order(ByteOrder.LITTLE_ENDIAN);
        out.put(file, 0, start).putLong(size).put(pairs.toByteArray()).putLong(size)
                .put(MAGIC.getBytes(StandardCharsets.US_ASCII)).put(file, cd, file.length - cd);
        out.putInt(out.capacity() - (file.length - eocd) + 16, start + 8 + size);
        Files.write(apk.toPath(), out.array());
    }
}
