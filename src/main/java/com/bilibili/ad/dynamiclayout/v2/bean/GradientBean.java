package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A rounded background: its corner radii, its day and night fill colours and its border.
 */
@Keep
public class GradientBean {

    @JSONField(name = "radius")
    @Nullable
    private float[] radius;

    @JSONField(name = "color")
    @Nullable
    private String color;

    @JSONField(name = "night_color")
    @Nullable
    private String night_color;

    @JSONField(name = "border")
    @Nullable
    private BorderBean border;

    @Nullable
    public float[] getRadius() {
        return radius;
    }

    public void setRadius(@Nullable float[] radius) {
        this.radius = radius;
    }

    @Nullable
    public String getColor() {
        return color;
    }

    public void setColor(@Nullable String color) {
        this.color = color;
    }

    @Nullable
    public String getNight_color() {
        return night_color;
    }

    public void setNight_color(@Nullable String night_color) {
        this.night_color = night_color;
    }

    @Nullable
    public BorderBean getBorder() {
        return border;
    }

    public void setBorder(@Nullable BorderBean border) {
        this.border = border;
    }
}
