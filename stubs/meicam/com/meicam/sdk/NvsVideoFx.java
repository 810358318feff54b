package com.meicam.sdk;

/** Stand-in (see NvsObject): a video effect on a clip; type 0 is a built-in effect, 1 a packaged one. */
public class NvsVideoFx extends NvsFx {
    private final String name;
    private final int type;

    NvsVideoFx(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getBuiltinVideoFxName() {
        return type == 0 ? name : "";
    }

    public int getVideoFxType() {
        return type;
    }
}
