package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (see NvsObject): a video track, its clips and the transitions between them. */
public class NvsVideoTrack extends NvsTrack {
    private final Map<Integer, NvsVideoTransition> transitions = new HashMap<>();

    public NvsVideoClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        return appendClip(filePath, 0, info != null && info.getDuration() > 0 ? info.getDuration() : NvsAVFileInfo.PICTURE_DURATION);
    }

    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        NvsVideoClip clip = new NvsVideoClip(this, filePath, trimIn, trimOut);
        clip.inPoint = end();
        clips.add(clip);
        return clip;
    }

    public NvsVideoClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? (NvsVideoClip) clips.get(index) : null;
    }

    public NvsVideoClip getClipByTimelinePosition(long position) {
        for (NvsClip clip : clips) {
            if (position >= clip.getInPoint() && position < clip.getOutPoint()) return (NvsVideoClip) clip;
        }
        return null;
    }

    /** Cuts the clip at a timeline position into two clips that play the same span. */
    public boolean splitClip(int index, long position) {
        NvsVideoClip clip = getClipByIndex(index);
        if (clip == null || position <= clip.getInPoint() || position >= clip.getOutPoint()) return false;
        long splitTrim = clip.trimIn + (long) ((position - clip.inPoint) * clip.speed);
        NvsVideoClip right = new NvsVideoClip(this, clip.filePath, splitTrim, clip.trimOut);
        right.speed = clip.speed;
        right.inPoint = position;
        clip.trimOut = splitTrim;
        clips.add(index + 1, right);
        return true;
    }

    public NvsVideoTransition setBuiltinTransition(int sourceClipIndex, String name) {
        return setTransition(sourceClipIndex, name);
    }

    public NvsVideoTransition setPackagedTransition(int sourceClipIndex, String packageId) {
        return setTransition(sourceClipIndex, packageId);
    }

    private NvsVideoTransition setTransition(int sourceClipIndex, String name) {
        if (name == null || name.isEmpty()) {
            transitions.remove(sourceClipIndex);
            return null;
        }
        NvsVideoTransition transition = new NvsVideoTransition(name);
        transitions.put(sourceClipIndex, transition);
        return transition;
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int sourceClipIndex) {
        return transitions.get(sourceClipIndex);
    }

    @Override
    public boolean removeAllClips() {
        transitions.clear();
        return super.removeAllClips();
    }
}
