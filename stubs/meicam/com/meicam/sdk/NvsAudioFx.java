package com.meicam.sdk;

/** Stand-in (see NvsObject): a built-in audio effect on an audio clip. */
public class NvsAudioFx extends NvsFx {
    private final String name;

    NvsAudioFx(String name) {
        this.name = name;
    }

    public String getBuiltinAudioFxName() {
        return name;
    }
}
