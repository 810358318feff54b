package com.bilibili.studio.videoeditor.ms.picture;

import android.support.annotation.Keep;

import java.io.Serializable;

/** A scene effect (its type; 0: none) on a clip (bClipId), from start for duration, in microseconds. */
@Keep
public class SceneFxInfo implements Serializable, Cloneable {
    public String bClipId;
    public int type;
    public long start;
    public long duration;

    @Override
    public SceneFxInfo clone() {
        try {
            return (SceneFxInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
