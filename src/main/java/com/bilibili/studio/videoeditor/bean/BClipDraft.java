package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/** A clip as a draft keeps it: its file, span (microseconds), speed, rotation and source. */
@Keep
public class BClipDraft implements Serializable {
    private String id;
    private String filePath;
    private long trimIn;
    private long trimOut;
    private float playRate = 1f;
    private int rotation;
    private int bizFrom;

    public BClipDraft() {
    }

    public BClipDraft(BClip clip) {
        id = clip.id;
        filePath = clip.videoPath;
        trimIn = clip.startTime;
        trimOut = clip.endTime;
        playRate = clip.playRate;
        rotation = clip.getRotation();
        bizFrom = clip.getBizFrom();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getTrimIn() { return trimIn; }
    public void setTrimIn(long trimIn) { this.trimIn = trimIn; }
    public long getTrimOut() { return trimOut; }
    public void setTrimOut(long trimOut) { this.trimOut = trimOut; }
    public float getPlayRate() { return playRate; }
    public void setPlayRate(float playRate) { this.playRate = playRate; }
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public int getBizFrom() { return bizFrom; }
    public void setBizFrom(int bizFrom) { this.bizFrom = bizFrom; }
}
