package com.bilibili.ad.dynamiclayout.v1.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A text view's border: its width and colour.
 */
@Keep
public class Border {
    @JSONField(name = "width")
    int width;
    @JSONField(name = "color")
    String color;

    public int getWidth() {
        return width;
    }

    public Border setWidth(int width) {
        this.width = width;
        return this;
    }

    public String getColor() {
        return color;
    }

    public Border setColor(String color) {
        this.color = color;
        return this;
    }
}
