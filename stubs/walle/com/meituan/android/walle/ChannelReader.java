/*
 * Stand-in for the Walle channel library (com.meituan.android.walle), which no registry serves.
 * The channel is the "channel" value of the JSON that the apk's APK Signing Block keeps under the
 * ID ChannelWriter.CHANNEL_ID; the block's pairs are read by the app's own base.ApkChannelReader.
 */
package com.meituan.android.walle;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;

import base.ApkChannelReader;
import okio.BufferedSource;

public final class ChannelReader {

    /** The apk's channel, or null when it has no signing block or no channel in it. */
    public static ChannelInfo get(File apk) {
        try {
            BufferedSource payload = ApkChannelReader.readIdValues(apk.getPath()).get(ChannelWriter.CHANNEL_ID);
            String channel = payload == null ? null : JSON.parseObject(payload.readUtf8()).getString("channel");
            return channel == null ? null : new ChannelInfo(channel);
        } catch (IOException e) {
            return null;
        }
    }
}
