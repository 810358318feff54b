package com.bilibili.ad.dynamiclayout.v1.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A view's look: text alignment, lines, size and style, day and night colours, corners and border.
 */
@Keep
public class ViewStyleBean {
    /** Horizontal and vertical: -1 start, 0 centre, 1 end. */
    @JSONField(name = "align")
    int[] align;
    @JSONField(name = "max_lines")
    int maxLines;
    /** Text size in sp; null keeps the default. */
    @JSONField(name = "font")
    Float font;
    @JSONField(name = "fore_color")
    String foreColor;
    @JSONField(name = "fore_color_night")
    String foreColorNight;
    @JSONField(name = "back_ground_color")
    String backGroundColor;
    @JSONField(name = "back_ground_color_night")
    String backGroundColorNight;
    /** Corner radii: top left, top right, bottom right, bottom left. */
    @JSONField(name = "corner_radius")
    int[] cornerRadius;
    @JSONField(name = "border")
    Border border;
    /** 1 is bold. */
    @JSONField(name = "bold")
    int bold;
    /** Above 0 is italic. */
    @JSONField(name = "italic")
    int italic;

    public int[] getAlign() {
        return align;
    }

    public ViewStyleBean setAlign(int[] align) {
        this.align = align;
        return this;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public ViewStyleBean setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public Float getFont() {
        return font;
    }

    public ViewStyleBean setFont(Float font) {
        this.font = font;
        return this;
    }

    public String getForeColor() {
        return foreColor;
    }

    public ViewStyleBean setForeColor(String foreColor) {
        this.foreColor = foreColor;
        return this;
    }

    public String getForeColorNight() {
        return foreColorNight;
    }

    public ViewStyleBean setForeColorNight(String foreColorNight) {
        this.foreColorNight = foreColorNight;
        return this;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public ViewStyleBean setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
        return this;
    }

    public String getBackGroundColorNight() {
        return backGroundColorNight;
    }

    public ViewStyleBean setBackGroundColorNight(String backGroundColorNight) {
        this.backGroundColorNight = backGroundColorNight;
        return this;
    }

    public int[] getCornerRadius() {
        return cornerRadius;
    }

    public ViewStyleBean setCornerRadius(int[] cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public Border getBorder() {
        return border;
    }

    public ViewStyleBean setBorder(Border border) {
        this.border = border;
        return this;
    }

    public int getBold() {
        return bold;
    }

    public ViewStyleBean setBold(int bold) {
        this.bold = bold;
        return this;
    }

    public int getItalic() {
        return italic;
    }

    public ViewStyleBean setItalic(int italic) {
        this.italic = italic;
        return this;
    }
}
