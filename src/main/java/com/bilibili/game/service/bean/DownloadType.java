/*
 * Integer codes for the kind of file downloaded (1, 2, 10, 11) and, in a separate range of 257 and
 * 258, for the page that started the download.
 */
package com.bilibili.game.service.bean;

public final class DownloadType {
    public static final int APK_APPLICATION = 1;  //应用类型
    public static final int APK_GAME = 2;  //游戏类型
    public static final int APK_PLUGIN = 10;  //插件类型
    public static final int APK_UPDATE = 11;  //更新类型

    public static final int DOWNLOAD_FROM_WEB = 257;  //来自网页的下载
    public static final int DOWNLOAD_FROM_NATIVE = 258;  //来自原生页面的下载
}
