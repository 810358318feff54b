package com.meicam.sdk;

/** Stand-in (see NvsObject): an audio track (music, dubbing). */
public class NvsAudioTrack extends NvsTrack {
    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        NvsAudioClip clip = new NvsAudioClip(this, filePath, trimIn, trimOut);
        clip.inPoint = end();
        clips.add(clip);
        return clip;
    }

    /** Puts a clip at a timeline position, keeping the clips in time order. */
    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAudioClip clip = new NvsAudioClip(this, filePath, trimIn, trimOut);
        clip.inPoint = inPoint;
        int index = 0;
        while (index < clips.size() && clips.get(index).inPoint <= inPoint) index++;
        clips.add(index, clip);
        return clip;
    }

    public NvsAudioClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? (NvsAudioClip) clips.get(index) : null;
    }
}
