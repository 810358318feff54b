package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The stroke of a gradient background: its width in px and its day and night colours.
 */
@Keep
public class BorderBean {

    @JSONField(name = "width")
    private int width;

    @JSONField(name = "color")
    @Nullable
    private String color;

    @JSONField(name = "night_color")
    @Nullable
    private String nightColor;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Nullable
    public String getColor() {
        return color;
    }

    public void setColor(@Nullable String color) {
        this.color = color;
    }

    @Nullable
    public String getNightColor() {
        return nightColor;
    }

    public void setNightColor(@Nullable String nightColor) {
        this.nightColor = nightColor;
    }
}
