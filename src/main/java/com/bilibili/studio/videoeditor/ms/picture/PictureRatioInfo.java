/*
 * Plain ratio and size fields for pictures. clone copies the fields shallowly; if cloning throws,
 * the error goes to ErrorReporter2 and null is returned.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import app.player.ErrorReporter2;

import java.io.Serializable;

/**
 * 图文尺寸信息
 */

public class PictureRatioInfo implements Serializable, Cloneable {
    public float ratio;
    public int width;
    public int height;
    public int widthStand;
    public int heightStand;

    @Override
    public PictureRatioInfo clone() {
        try {
            return (PictureRatioInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            ErrorReporter2.report(e);
        }
        return null;
    }
}
