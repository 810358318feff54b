package com.meicam.sdk;

/** Stand-in (see NvsObject): a video or picture clip, its effects, rotation and theme role. */
public class NvsVideoClip extends NvsClip {
    public static final int ROLE_IN_THEME_GENERAL = 0;

    private int extraVideoRotation;
    private int imageMotionMode;
    private boolean imageMotionAnimationEnabled = true;
    int roleInTheme = ROLE_IN_THEME_GENERAL;

    NvsVideoClip(NvsTrack track, String filePath, long trimIn, long trimOut) {
        super(track, filePath, CLIP_TYPE_VIDEO, trimIn, trimOut);
    }

    public NvsVideoFx appendBuiltinFx(String name) {
        NvsVideoFx fx = new NvsVideoFx(name, 0);
        fxs.add(fx);
        return fx;
    }

    public NvsVideoFx appendPackagedFx(String packageId) {
        NvsVideoFx fx = new NvsVideoFx(packageId, 1);
        fxs.add(fx);
        return fx;
    }

    public NvsVideoFx getFxByIndex(int index) {
        return index >= 0 && index < fxs.size() ? (NvsVideoFx) fxs.get(index) : null;
    }

    public int getExtraVideoRotation() {
        return extraVideoRotation;
    }

    public void setExtraVideoRotation(int rotation) {
        extraVideoRotation = rotation;
    }

    public void setImageMotionMode(int mode) {
        imageMotionMode = mode;
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        imageMotionAnimationEnabled = enabled;
    }

    public int getRoleInTheme() {
        return roleInTheme;
    }
}
