/*
 * Serializable timing record for a trimmed span over a list of clips, holding paired "stand" and
 * "speed" positions, a duration and the play rate of the clip the span starts in. The fields are
 * plain getters and setters with no checks between them; EditClipHelper.applyTrim fills the trim
 * fields together and then calls checkTime to log them.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.annotation.Keep;

import java.io.Serializable;

import tv.danmaku.android.log.BLog;

@Keep
public class EditClip implements Serializable {
    private static final String TAG = "EditClip";
    private static final float DEFAULT_PLAY_RATE = 1.0f;
    /**
     * Defaults to the creation time in milliseconds; setClipId can replace it.
     */
    private long mClipId = System.currentTimeMillis();
    private long mStandTimeStart;
    private long mStandTimeEnd;

    /**
     * Absolute positions across the whole clip list; applyTrim builds the stand pair from summed
     * stand durations and the speed pair from summed speed durations.
     */
    private long mStandTimeTrimIn;
    private long mStandTimeTrimOut;
    private long mSpeedTimeTrimIn;
    private long mSpeedTimeTrimOut;
    /**
     * Offsets inside the single clip the trim start falls in; in applyTrim the stand offset is the
     * speed offset times mPlayRate, truncated, so 1000 at rate 2.0 gives 2000.
     */
    private long mClipStandTimeTrimIn;
    private long mClipSpeedTimeTrimIn;

    /**
     * applyTrim stores the requested trim length here, so speed trim out equals speed trim in plus
     * this value.
     */
    private long mDuration;
    /**
     * At the default 1.0 the clip-relative stand and speed offsets set by applyTrim are equal.
     */
    private float mPlayRate = DEFAULT_PLAY_RATE;

    /**
     * Logs only the trim values and duration; start, end, id and rate are not included, and extTag
     * names the caller.
     */
    public void checkTime(String extTag) {
        String desc = " clip stand in: " + getClipStandTimeTrimIn() + " clip speed in: " + getClipSpeedTimeTrimIn()
                + " stand trim in: " + getStandTimeTrimIn() + " stand trim out: " + getStandTimeTrimOut()
                + " speed trim in: " + getSpeedTimeTrimIn() + " speed trim out: " + getSpeedTimeTrimOut()
                + " duration: " + getDuration();
        BLog.e(TAG, extTag + " check sticker time: " + desc);
    }

    public long getClipId() {
        return mClipId;
    }

    public void setClipId(long clipId) {
        mClipId = clipId;
    }

    public long getStandTimeEnd() {
        return mStandTimeEnd;
    }

    public void setStandTimeEnd(long standTimeEnd) {
        mStandTimeEnd = standTimeEnd;
    }

    public long getStandTimeStart() {
        return mStandTimeStart;
    }

    public void setStandTimeStart(long standTimeStart) {
        mStandTimeStart = standTimeStart;
    }

    public void setStandTimeTrimIn(long standTimeTrimIn) {
        mStandTimeTrimIn = standTimeTrimIn;
    }

    public long getStandTimeTrimIn() {
        return mStandTimeTrimIn;
    }

    public void setStandTimeTrimOut(long standTimeTrimOut) {
        mStandTimeTrimOut = standTimeTrimOut;
    }

    public long getStandTimeTrimOut() {
        return mStandTimeTrimOut;
    }

    public long getSpeedTimeTrimIn() {
        return mSpeedTimeTrimIn;
    }

    public void setSpeedTimeTrimIn(long speedTimeTrimIn) {
        mSpeedTimeTrimIn = speedTimeTrimIn;
    }

    public void setClipStandTimeTrimIn(long clipStandTimeTrimIn) {
        mClipStandTimeTrimIn = clipStandTimeTrimIn;
    }

    public long getClipStandTimeTrimIn() {
        return mClipStandTimeTrimIn;
    }

    public void setClipSpeedTimeTrimIn(long clipSpeedTimeTrimIn) {
        mClipSpeedTimeTrimIn = clipSpeedTimeTrimIn;
    }

    public long getClipSpeedTimeTrimIn() {
        return mClipSpeedTimeTrimIn;
    }

    public long getSpeedTimeTrimOut() {
        return mSpeedTimeTrimOut;
    }

    public void setSpeedTimeTrimOut(long speedTimeTrimOut) {
        mSpeedTimeTrimOut = speedTimeTrimOut;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setPlayRate(float playRate) {
        mPlayRate = playRate;
    }

    public float getPlayRate() {
        return mPlayRate;
    }
}
