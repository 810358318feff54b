/*
 * Base bean for downloadable game data that fastjson fills by the annotated keys. BiliGame and
 * BiliGameDetail both extend it, and isWebGame turns the numeric H5 flag into a boolean.
 */
package com.bilibili.game.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 游戏下载信息bean
 */
@Keep
public class DownloadGame {
    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "title")
    public String mName;
    @JSONField(name = "android_sign")
    public String mApkSign;
    @JSONField(name = "android_pkg_name")
    public String mPkgName;
    @JSONField(name = "android_pkg_size")
    public long mApkSize;
    @JSONField(name = "android_pkg_ver")
    public int mApkVer;
    @JSONField(name = "download_link")
    public String mDownloadLink;
    @JSONField(name = "download_link2")
    public String mDownloadLink2;
    @JSONField(name = "is_h5_game")
    public int mIsWebGame;//1:H5游戏
    @JSONField(name = "h5_game_link")
    public String mWebGameLink;//Web URL

    /**
     * True only when is_h5_game parsed as 1. A value of 0, a missing key (which leaves the int at
     * 0) or any other number gives false.
     */
    public boolean isWebGame() {
        return mIsWebGame == 1;
    }

}
