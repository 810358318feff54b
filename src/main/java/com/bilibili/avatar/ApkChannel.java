package com.bilibili.avatar;

import java.io.File;

/**
 * 渠道文件工具。负责apk的读取和写入
 */
public interface ApkChannel {
    /**
     * 读取apk中的渠道信息
     *
     * @param apk 源文件
     * @return 渠道，如果没有渠道空字符串或空
     * @throws AvatarError 操作异常
     */
    String readChannel(File apk) throws Avatar.AvatarError;


    /**
     * 给apk设置渠道
     *
     * @param apk     源文件
     * @param channel 渠道
     * @throws AvatarError 操作异常
     */
    void writeChannel(File apk, String channel) throws Avatar.AvatarError;

    /**
     * 移除apk中的渠道
     *
     * @param apk 源文件
     * @throws AvatarError 操作异常
     */
    void removeChannel(File apk) throws Avatar.AvatarError;
}
