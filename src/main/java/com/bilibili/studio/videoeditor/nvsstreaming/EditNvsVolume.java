/*
 * Holds serializable left and right channel volumes and an enabled flag, which can be copied from
 * an SDK NvsVolume or from another EditNvsVolume. The default constructor starts out enabled, with
 * both channels at full volume, 1.0. The NvsVolume constructor runs the default one first, so the
 * flag is true, and then overwrites both channels. The copy constructor takes all three values
 * from its source.
 */
package com.bilibili.studio.videoeditor.nvsstreaming;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.meicam.sdk.NvsVolume;

import java.io.Serializable;

@Keep
public class EditNvsVolume implements Serializable {

    private static final float MAX_VOLUME_RATIO = 1.0F;

    /**
     * 音量
     */
    private float mLeftVolume;
    private float mRightVolume;

    /**
     * 是否启用
     */
    private boolean mEnable;

    public EditNvsVolume() {
        mEnable = true;
        enableFullVolume();
    }

    public EditNvsVolume(@NonNull NvsVolume volume) {
        this();
        mLeftVolume = volume.leftVolume;
        mRightVolume = volume.rightVolume;
    }

    public EditNvsVolume(@NonNull EditNvsVolume volume) {
        mEnable = volume.getEnable();
        mLeftVolume = volume.getLeftVolume();
        mRightVolume = volume.getRightVolume();
    }

    /**
     * Sets both channels to 1.0 and leaves the enabled flag unchanged.
     */
    public void enableFullVolume() {
        mLeftVolume = MAX_VOLUME_RATIO;
        mRightVolume = MAX_VOLUME_RATIO;
    }

    public float getLeftVolume() {
        return mLeftVolume;
    }

    public void setLeftVolume(float mLeftVolume) {
        this.mLeftVolume = mLeftVolume;
    }

    public float getRightVolume() {
        return mRightVolume;
    }

    public void setRightVolume(float mRightVolume) {
        this.mRightVolume = mRightVolume;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public void setEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }
}
