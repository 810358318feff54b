/*
 * Implements ApkChannel with the Walle library's ChannelReader and ChannelWriter, turning their
 * failures into AvatarError with codes 11xx for reads, 12xx for writes and 13xx for removal.
 */
package com.bilibili.avatar;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;
import com.meituan.android.walle.ChannelWriter;
import com.meituan.android.walle.SignatureNotFoundException;

import java.io.File;
import java.io.IOException;

/**
 * 适用于walle的渠道工具
 */
public class WalleApkChannel implements ApkChannel {

    /**
     * 读取apk中的渠道信息
     *
     * @param apk 源文件
     * @return 渠道，如果没有渠道空字符串或空
     * @throws AvatarError 操作异常
     */
    @Override
    public String readChannel(File apk) throws Avatar.AvatarError {
        // Only reads check the argument up front; a null or missing file fails with 1101 before
        // Walle is called.
        if (apk == null || !apk.exists()) {
            throw new Avatar.AvatarError("Apk file is null or not exist.",1101);
        }

        ChannelInfo channel;
        try {
            // Throwable is caught, so runtime errors from the reader also become 1102.
            channel = ChannelReader.get(apk);
        } catch (Throwable e) {
            throw new Avatar.AvatarError("Read channel error.",e,  1102);
        }
        // A file without channel info yields null rather than an empty string.
        return channel == null ? null : channel.getChannel();
    }

    /**
     * 给apk设置渠道
     *
     * @param apk     源文件
     * @param channel 渠道
     * @throws AvatarError 操作异常
     */
    @Override
    public void writeChannel(File apk, String channel) throws Avatar.AvatarError {
        try {
            ChannelWriter.put(apk, channel);
        } catch (IOException | SignatureNotFoundException e) {
            throw new Avatar.AvatarError(e, 1201);
        }
    }

    /**
     * 移除apk中的渠道
     *
     * @param apk 源文件
     * @throws AvatarError 操作异常
     */
    @Override
    public void removeChannel(File apk) throws Avatar.AvatarError {
        try {
            ChannelWriter.remove(apk);
        } catch (IOException | SignatureNotFoundException e) {
            throw new Avatar.AvatarError(e, 1301);
        }
    }
}
