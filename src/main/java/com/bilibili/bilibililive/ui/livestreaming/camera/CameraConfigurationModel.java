/*
 * Serializable settings record for one room's stream: camera and screen orientation, beauty level,
 * and danmaku text size, alpha and speed. The constructor always sets firstUseBeauty to true, and
 * isVerticalDanmaku starts true from its initializer.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera;

import java.io.Serializable;

public class CameraConfigurationModel  implements Serializable {
    public int cameraOrantation;

    public int screenOrantation;

    public int beautyLevel;

    public boolean firstUseBeauty;

    /**
     * 是否是竖屏弹幕
     */
    public boolean isVerticalDanmaku = true;

    public int danmuTextViewSize;

    public int danmuTextViewAlpha;

    public int danmuTextViewSpeed;

    /**
     * The three danmaku arguments are progress values, for example 50, 100 and 50 in the store's
     * default.
     */
    public CameraConfigurationModel(int cameraOrantation, int screenOrantation, int beautyLevel, int sizeProgress, int aphaProgress, int speedProgress) {
        this.cameraOrantation = cameraOrantation;
        this.screenOrantation = screenOrantation;
        this.beautyLevel = beautyLevel;
        firstUseBeauty = true;
        this.danmuTextViewSize = sizeProgress;
        this.danmuTextViewAlpha = aphaProgress;
        this.danmuTextViewSpeed = speedProgress;
    }
}
