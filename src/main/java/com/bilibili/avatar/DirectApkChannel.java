package com.bilibili.avatar;

import java.io.File;

/**
 * 直接读写apk文件尾部的渠道工具
 */
public class DirectApkChannel implements ApkChannel {

    /**
     * 读取apk中的渠道信息
     *
     * @param apk 源文件
     * @return 渠道，如果没有渠道空字符串或空
     * @throws AvatarError 操作异常
     */
    @Override
    public String readChannel(File apk) throws Avatar.AvatarError {
        // Returns null when the file ends with the two-byte empty marker; otherwise a missing or
        // broken trailer raises code 2101.
        return ApkChannelFile.readChannel(apk);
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
        ApkChannelFile.writeChannel(apk, channel);
    }

    /**
     * 移除apk中的渠道
     *
     * @param apk 源文件
     * @throws AvatarError 操作异常
     */
    @Override
    public void removeChannel(File apk) throws Avatar.AvatarError {
        // A file already ending with the empty marker is accepted without change.
        ApkChannelFile.removeChannel(apk);
    }
}
