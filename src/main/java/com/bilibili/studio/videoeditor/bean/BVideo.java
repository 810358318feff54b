/*
 * Serializable description of one source video: its path, length, per-frame duration, playback
 * rate and a theme role. mediaFileType starts at 1 and playRate at 1.0, so a new instance plays at
 * normal speed unless these are overwritten.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BVideo implements Serializable {

    private int mRoleInTheme = 0;
    public String videoPath;// 视频路径
    public long duration;   // 视频时长
    public int mediaFileType=1;
    public long frameDuration;// 视频每帧时长
    public float playRate =1.0f;  // 播放速率
    public int bizFrom; // 引用页面的来源

    public BVideo() {
    }

    public BVideo(String videoPath) {
        this.videoPath = videoPath;
    }
    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    public void setRoleInTheme(int mRoleInTheme) {
        this.mRoleInTheme = mRoleInTheme;
    }
}
