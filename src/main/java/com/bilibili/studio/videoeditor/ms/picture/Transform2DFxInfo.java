package com.bilibili.studio.videoeditor.ms.picture;

import android.support.annotation.Keep;

import java.io.Serializable;

/** The scale, rotation and offset that the picture panel gives a clip (bClipId). */
@Keep
public class Transform2DFxInfo implements Serializable, Cloneable {
    public String bClipId;
    public double scaleValueX = 1;
    public double scaleValueY = 1;
    public double rotateAngle;
    public double transX;
    public double transY;

    @Override
    public Transform2DFxInfo clone() {
        try {
            return (Transform2DFxInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
