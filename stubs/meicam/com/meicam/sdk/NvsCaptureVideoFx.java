package com.meicam.sdk;

/** Stand-in (see NvsObject): an effect on the camera's capture. */
public class NvsCaptureVideoFx extends NvsFx {
    final String name;

    NvsCaptureVideoFx(String name) {
        this.name = name;
    }
}
