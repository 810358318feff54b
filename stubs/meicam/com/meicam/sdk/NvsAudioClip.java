package com.meicam.sdk;

/** Stand-in (see NvsObject): an audio clip, its effects and fade-out. */
public class NvsAudioClip extends NvsClip {
    private long fadeOutDuration;

    NvsAudioClip(NvsTrack track, String filePath, long trimIn, long trimOut) {
        super(track, filePath, CLIP_TYPE_AUDIO, trimIn, trimOut);
    }

    public NvsAudioFx appendFx(String name) {
        NvsAudioFx fx = new NvsAudioFx(name);
        fxs.add(fx);
        return fx;
    }

    public NvsAudioFx getFxByIndex(int index) {
        return index >= 0 && index < fxs.size() ? (NvsAudioFx) fxs.get(index) : null;
    }

    public void setFadeOutDuration(long duration) {
        fadeOutDuration = duration;
    }
}
