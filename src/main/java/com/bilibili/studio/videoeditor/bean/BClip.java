package com.bilibili.studio.videoeditor.bean;

import android.graphics.Point;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.meicam.sdk.NvsVideoClip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A clip of the editor's timeline: the span [startTime, endTime) of a source video (or picture),
 * in microseconds, played at playRate. inPoint and outPoint are where it sits on the timeline.
 * frameListInVideo holds the frames drawn from the whole source, framesInClip those that the
 * clip's span shows in the timeline's strip; neither goes into the JSON, as each frame points back
 * at its clip (a draft keeps the span, and the frames are drawn again).
 */
@Keep
public class BClip implements Serializable, Cloneable {
    public String id = UUID.randomUUID().toString();
    public String videoPath;
    public BVideo bVideo;
    public long startTime;
    public long endTime;
    public float playRate = 1f;
    /** 0: a picture (made into video when published), 1: a video. */
    public int clipMediaType = 1;
    @JSONField(serialize = false)
    public List<BFrame> frameListInVideo = new ArrayList<>();
    private List<BFrame> framesInClip = new ArrayList<>();
    private long inPoint;
    private long outPoint;
    private int rotation;
    private int roleInTheme;
    private int bizFrom;

    public BClip() {
    }

    /** A clip as the engine's timeline holds it. */
    public BClip(NvsVideoClip clip) {
        videoPath = clip.getFilePath();
        update(clip);
    }

    /** Takes the span, speed and place that the engine's clip has now. */
    public void update(NvsVideoClip clip) {
        startTime = clip.getTrimIn();
        endTime = clip.getTrimOut();
        playRate = (float) clip.getSpeed();
        inPoint = clip.getInPoint();
        outPoint = clip.getOutPoint();
        rotation = clip.getExtraVideoRotation();
        roleInTheme = clip.getRoleInTheme();
    }

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getTrimIn() { return startTime; }
    public long getTrimOut() { return endTime; }
    public float getSpeed() { return playRate; }
    public long getInPoint() { return inPoint; }
    public void setInPoint(long inPoint) { this.inPoint = inPoint; }
    public long getOutPoint() { return outPoint; }
    public void setOutPoint(long outPoint) { this.outPoint = outPoint; }
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public int getRoleInTheme() { return roleInTheme; }
    public void setRoleInTheme(int roleInTheme) { this.roleInTheme = roleInTheme; }
    public int getBizFrom() { return bizFrom; }
    public void setBizFrom(int bizFrom) { this.bizFrom = bizFrom; }
    @JSONField(serialize = false)
    public List<BFrame> getFramesInClip() { return framesInClip; }

    /** The span's length in the source (trimmed), or the whole source's. */
    public long getDuration(boolean trimmed) {
        if (trimmed || bVideo == null) return endTime - startTime;
        return bVideo.duration;
    }

    /**
     * Where the clip lies in the timeline strip, in pixels: x its left edge, y its right edge (the
     * frames' posInRv, set when the strip measures itself).
     */
    public Point getPositionInRv() {
        if (framesInClip.isEmpty()) return new Point();
        BFrame first = framesInClip.get(0);
        BFrame last = framesInClip.get(framesInClip.size() - 1);
        return new Point(first.posInRv + first.indicLeft, last.posInRv + last.indicRight);
    }

    @Override
    public BClip clone() {
        try {
            BClip copy = (BClip) super.clone();
            copy.frameListInVideo = new ArrayList<>(frameListInVideo);
            copy.framesInClip = new ArrayList<>(framesInClip);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
