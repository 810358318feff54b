/*
 * Carries the text attributes of a dynamic-layout element as fastjson parses them from snake_case
 * keys. ButtonViewBean extends it without adding fields, so buttons reuse the same keys. Colors,
 * style, gravity and ellipsize stay raw strings for the consumer to interpret, with separate day
 * and night colors. The string fields are nullable and stay null when absent, while size and
 * max_lines are primitives that read as 0 when their keys are missing.
 */
package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class TextBean {

    @JSONField(name = "text_style")
    @Nullable
    private String textStyle; //文本样式

    /**
     * 文本颜色
     */
    @JSONField(name = "color")
    @Nullable
    private String textColor;

    /**
     * 夜间模式下文本颜色
     */
    @JSONField(name = "night_color")
    @Nullable
    private String nightTextColor;

    /**
     * 对齐样式
     */
    @JSONField(name = "gravity")
    @Nullable
    private String gravity;

    /**
     * 文本内容
     */
    @JSONField(name = "content")
    @Nullable
    private String content;

    //文本大小
    @JSONField(name = "size")
    private float textSize;

    //最多行数
    @JSONField(name = "max_lines")
    private int maxLines;

    //省略位置
    @JSONField(name = "ellipsize")
    @Nullable
    private String ellipsize;

    @Nullable
    public String getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(@Nullable String textStyle) {
        this.textStyle = textStyle;
    }

    @Nullable
    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(@Nullable String textColor) {
        this.textColor = textColor;
    }

    @Nullable
    public String getNightTextColor() {
        return nightTextColor;
    }

    public void setNightTextColor(@Nullable String nightTextColor) {
        this.nightTextColor = nightTextColor;
    }

    @Nullable
    public String getGravity() {
        return gravity;
    }

    public void setGravity(@Nullable String gravity) {
        this.gravity = gravity;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    public void setContent(@Nullable String content) {
        this.content = content;
    }

    /**
     * Returns 0 when the size key was absent, so a caller cannot tell that case from an explicit
     * 0.
     */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Likewise 0 means either that max_lines was absent or that it was sent as 0.
     */
    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Nullable
    public String getEllipsize() {
        return ellipsize;
    }

    public void setEllipsize(@Nullable String ellipsize) {
        this.ellipsize = ellipsize;
    }
}
