package com.meicam.sdk;

/** Stand-in (see NvsObject): a transition after a clip of a video track. */
public class NvsVideoTransition extends NvsFx {
    final String name;

    NvsVideoTransition(String name) {
        this.name = name;
    }
}
