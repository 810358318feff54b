/*
 * Keeps a serializable copy of an SDK NvsClip's trim range, timeline position, type, index, file
 * path, effect count and speed. The NvsClip constructor reads each value once, so later changes to
 * the clip do not show up here. The id is never taken from the clip and is set only through setId.
 * The no-argument constructor leaves every field at its default until the setters fill it in.
 */
package com.bilibili.studio.videoeditor.nvsstreaming;

import android.support.annotation.Keep;

import com.meicam.sdk.NvsClip;

import java.io.Serializable;

@Keep
public class EditNvsClip implements Serializable {
    public static final int EDIT_NVS_CLIP_TYPE_VIDEO = 0; /* 视频剪辑 */
    public static final int EDIT_NVS_CLIP_TYPE_AUDIO = 1; /* 音频剪辑 */
    public static final int EDIT_NVS_CLIP_TYPE_FX_FILTER = 2; /* 视频滤镜 */
    public static final int EDIT_NVS_CLIP_TYPE_FX_BUILD_IN = 3; /* 内置特技 */
    private String id;
    private long mTrimIn; /* 入点 */
    private long mTrimOut; /* 出点 */
    private long mInPoint; /* 出现在时间线上的入点 */
    private long mOutPoint; /* 出现在时间线上的出点 */
    private String mFilePath; /* 对应多媒体文件路径 */
    /**
     * This holds the raw int from NvsClip.getType and is not checked against the constants above.
     */
    private int mClipType;
    private long mIndex;
    private double mSpeed;
    private int mFxCount;

    public EditNvsClip() {
    }

    /**
     * The clip must not be null; every field except id is copied from it.
     */
    public EditNvsClip(NvsClip clip) {
        this.mTrimIn = clip.getTrimIn();
        this.mTrimOut = clip.getTrimOut();
        this.mInPoint = clip.getInPoint();
        this.mOutPoint = clip.getOutPoint();
        this.mClipType = clip.getType();
        this.mIndex = clip.getIndex();
        this.mFilePath = clip.getFilePath();
        this.mFxCount = clip.getFxCount();
        this.mSpeed = clip.getSpeed();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTrimIn() {
        return mTrimIn;
    }

    public void setTrimIn(long mTrimIn) {
        this.mTrimIn = mTrimIn;
    }

    public long getTrimOut() {
        return mTrimOut;
    }

    public void setTrimOut(long mTrimOut) {
        this.mTrimOut = mTrimOut;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public void setInPoint(long mInPoint) {
        this.mInPoint = mInPoint;
    }

    public long getOutPoint() {
        return mOutPoint;
    }

    public void setOutPoint(long mOutPoint) {
        this.mOutPoint = mOutPoint;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public int getClipType() {
        return mClipType;
    }

    public void setClipType(int mClipType) {
        this.mClipType = mClipType;
    }

    public long getIndex() {
        return mIndex;
    }

    public void setIndex(long mIndex) {
        this.mIndex = mIndex;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double mSpeed) {
        this.mSpeed = mSpeed;
    }

    public int getFxCount() {
        return mFxCount;
    }

    public void setFxCount(int mFxCount) {
        this.mFxCount = mFxCount;
    }
}
