package com.bilibili.studio.videoeditor.editbase.visualeffects.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/** One adjustment applied at an intensity. */
@Keep
public class EditVisualEffectUnit implements Serializable {
    private EditVisualEffect editVisualEffect;
    private float intensity;

    public EditVisualEffectUnit() {
    }

    public EditVisualEffectUnit(EditVisualEffect effect) {
        editVisualEffect = effect;
        intensity = effect == null ? 0f : effect.defaultIntensity;
    }

    public EditVisualEffect getEditVisualEffect() { return editVisualEffect; }
    public void setEditVisualEffect(EditVisualEffect effect) { editVisualEffect = effect; }
    public float getIntensity() { return intensity; }
    public void setIntensity(float intensity) { this.intensity = intensity; }
}
