/*
 * Describes a layout element's background as fastjson parses it: a day color, a night color and an
 * optional gradient, each mapped from a snake_case JSON key. Colors stay raw strings here. Every
 * field is nullable and stays null when its key is missing, so readers must check each one.
 */
package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class StyleBean {

    @JSONField(name = "background_color")
    @Nullable
    private String backgroundColor;

    @JSONField(name = "night_background_color")
    @Nullable
    private String nightBackgroundColor;

    @JSONField(name = "gradient")
    @Nullable
    private GradientBean gradient;

    @Nullable
    public GradientBean getGradient() {
        return gradient;
    }

    public void setGradient(@Nullable GradientBean gradient) {
        this.gradient = gradient;
    }

    @Nullable
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(@Nullable String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Nullable
    public String getNightBackgroundColor() {
        return nightBackgroundColor;
    }

    public void setNightBackgroundColor(@Nullable String nightBackgroundColor) {
        this.nightBackgroundColor = nightBackgroundColor;
    }
}
