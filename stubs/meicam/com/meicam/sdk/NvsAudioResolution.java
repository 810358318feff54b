package com.meicam.sdk;

/** Stand-in (see NvsObject): a timeline's audio format. */
public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
