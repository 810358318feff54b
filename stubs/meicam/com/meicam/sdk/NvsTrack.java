package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (see NvsObject): a track, its clips laid end to end, and its volume. */
public class NvsTrack extends NvsObject {
    final List<NvsClip> clips = new ArrayList<>();
    final NvsVolume volume = new NvsVolume(1, 1);

    /** Lays the appended clips end to end from 0 (clips added at a position keep it). */
    void layout() {
        long position = 0;
        for (NvsClip clip : clips) {
            if (clip.inPoint < position) clip.inPoint = position;
            position = clip.getOutPoint();
        }
    }

    public int getClipCount() {
        return clips.size();
    }

    public long getDuration() {
        long duration = 0;
        for (NvsClip clip : clips) duration = Math.max(duration, clip.getOutPoint());
        return duration;
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    public boolean removeClip(int index, boolean keepSpace) {
        if (index < 0 || index >= clips.size()) return false;
        NvsClip removed = clips.remove(index);
        if (!keepSpace) {
            long gap = removed.getOutPoint() - removed.inPoint;
            for (int i = index; i < clips.size(); i++) clips.get(i).inPoint -= gap;
        }
        return true;
    }

    public void setVolumeGain(float left, float right) {
        volume.leftVolume = left;
        volume.rightVolume = right;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(volume.leftVolume, volume.rightVolume);
    }

    long end() {
        return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).getOutPoint();
    }
}
