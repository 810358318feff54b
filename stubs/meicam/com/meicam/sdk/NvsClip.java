package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see NvsObject): a clip on a track. It shows [trimIn, trimOut) of its file (in
 * microseconds) at [inPoint, outPoint) of the timeline, at its speed.
 */
public class NvsClip extends NvsObject {
    public static final int CLIP_TYPE_VIDEO = 0;
    public static final int CLIP_TYPE_AUDIO = 1;

    final NvsTrack track;
    final String filePath;
    final int type;
    long inPoint;
    long trimIn;
    long trimOut;
    double speed = 1;
    final List<NvsFx> fxs = new ArrayList<>();
    final NvsVolume volume = new NvsVolume(1, 1);

    NvsClip(NvsTrack track, String filePath, int type, long trimIn, long trimOut) {
        this.track = track;
        this.filePath = filePath;
        this.type = type;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return track.clips.indexOf(this);
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + (long) ((trimOut - trimIn) / speed);
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public double getSpeed() {
        return speed;
    }

    public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimIn, trimOut));
        track.layout();
        return trimIn;
    }

    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        trimOut = Math.max(newTrimOut, trimIn);
        track.layout();
        return trimOut;
    }

    public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
        if (newSpeed > 0) {
            speed = newSpeed;
            track.layout();
        }
    }

    public int getFxCount() {
        return fxs.size();
    }

    public boolean removeFx(int index) {
        if (index < 0 || index >= fxs.size()) return false;
        fxs.remove(index);
        return true;
    }

    public void setVolumeGain(float left, float right) {
        volume.leftVolume = left;
        volume.rightVolume = right;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(volume.leftVolume, volume.rightVolume);
    }
}
