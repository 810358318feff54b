package com.bilibili.studio.videoeditor.ms.record;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A voice recording laid on the video: the recorded file (path), its span [trimIn, trimOut) placed at
 * [inPoint, outPoint) on the timeline, in microseconds; the clip it was recorded over (bClipID,
 * clipPath, capTimeInVideo: the source time where it starts, capTimeDuration its length), the
 * "stand" times (at normal speed) and its voice effect and volume.
 */
@Keep
public class RecordInfo implements Serializable, Cloneable {
    private long id;
    private String path;
    public long inPoint;
    public long outPoint;
    private double speed = 1d;
    private long trimIn;
    private long trimOut;
    private long finalIN;
    private long finalOut;
    private long standInPoint;
    private long standOutPoint;
    private long standFinalIn;
    private long standFinalOut;
    private String clipPath;
    private String videoPath;
    private long lengthToClipLift;
    private int speedStateToCut;
    private String fxName;
    private float volumn = 1f;
    public String bClipID;
    public long capTimeInVideo;
    public long capTimeDuration;

    public RecordInfo() {
    }

    public RecordInfo(long id, String path, long inPoint, long outPoint, double speed) {
        this.id = id;
        this.path = path;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.speed = speed;
    }

    public long getId() { return id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getInPoint() { return inPoint; }
    public void setInPoint(long inPoint) { this.inPoint = inPoint; }
    public long getOutPoint() { return outPoint; }
    public void setOutPoint(long outPoint) { this.outPoint = outPoint; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }
    public long getTrimIn() { return trimIn; }
    public void setTrimIn(long trimIn) { this.trimIn = trimIn; }
    public long getTrimOut() { return trimOut; }
    public void setTrimOut(long trimOut) { this.trimOut = trimOut; }
    public long getFinalIN() { return finalIN; }
    public void setFinalIN(long finalIN) { this.finalIN = finalIN; }
    public long getFinalOut() { return finalOut; }
    public void setFinalOut(long finalOut) { this.finalOut = finalOut; }
    public long getStandInPoint() { return standInPoint; }
    public void setStandInPoint(long standInPoint) { this.standInPoint = standInPoint; }
    public long getStandOutPoint() { return standOutPoint; }
    public void setStandOutPoint(long standOutPoint) { this.standOutPoint = standOutPoint; }
    public long getStandFinalIn() { return standFinalIn; }
    public void setStandFinalIn(long standFinalIn) { this.standFinalIn = standFinalIn; }
    public long getStandFinalOut() { return standFinalOut; }
    public void setStandFinalOut(long standFinalOut) { this.standFinalOut = standFinalOut; }
    public String getClipPath() { return clipPath; }
    public void setClipPath(String clipPath) { this.clipPath = clipPath; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public long getLengthToClipLift() { return lengthToClipLift; }
    public void setLengthToClipLift(long lengthToClipLift) { this.lengthToClipLift = lengthToClipLift; }
    public int getSpeedStateToCut() { return speedStateToCut; }
    public void setSpeedStateToCut(int speedStateToCut) { this.speedStateToCut = speedStateToCut; }
    public String getFxName() { return fxName; }
    public void setFxName(String fxName) { this.fxName = fxName; }
    public float getVolumn() { return volumn; }
    public void setVolumn(float volumn) { this.volumn = volumn; }
    public String getbClipID() { return bClipID; }
    public void setbClipID(String bClipID) { this.bClipID = bClipID; }
    public long getCapTimeInVideo() { return capTimeInVideo; }
    public void setCapTimeInVideo(long capTimeInVideo) { this.capTimeInVideo = capTimeInVideo; }
    public long getCapTimeDuration() { return capTimeDuration; }
    public void setCapTimeDuration(long capTimeDuration) { this.capTimeDuration = capTimeDuration; }

    @Override
    public RecordInfo clone() {
        try {
            return (RecordInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
