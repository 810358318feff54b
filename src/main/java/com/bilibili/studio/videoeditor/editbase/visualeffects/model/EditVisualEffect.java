package com.bilibili.studio.videoeditor.editbase.visualeffects.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A picture adjustment (brightness, saturation...): its type, the engine's built-in effect (id) and
 * parameter (property) that carry it, and the intensity that leaves the picture unchanged.
 */
@Keep
public class EditVisualEffect implements Serializable {
    public String type;
    public String id;
    public String property;
    public float defaultIntensity;

    public EditVisualEffect() {
    }

    public EditVisualEffect(String type, String id, String property, float defaultIntensity) {
        this.type = type;
        this.id = id;
        this.property = property;
        this.defaultIntensity = defaultIntensity;
    }
}
