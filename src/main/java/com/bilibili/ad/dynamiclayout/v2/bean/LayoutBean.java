package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Where a node sits in its parent: margins, paddings, gravity and weight (a linear parent),
 * orientation (a linear node) and the relative rules (a relative parent).
 */
@Keep
public class LayoutBean {

    /** Margins in dp: left, top, right, bottom. */
    @JSONField(name = "margin")
    @Nullable
    private float[] margin;

    /** Paddings in dp: left, top, right, bottom. */
    @JSONField(name = "padding")
    @Nullable
    private float[] padding;

    @JSONField(name = "gravity")
    @Nullable
    private String gravity;

    @JSONField(name = "weight")
    private float weight;

    /** 1 is vertical. */
    @JSONField(name = "orientation")
    private int orientation;

    /** Anchors name a sibling by its tag. */
    @JSONField(name = "above")
    @Nullable
    private String above;

    @JSONField(name = "below")
    @Nullable
    private String below;

    @JSONField(name = "to_left_of")
    @Nullable
    private String toLeftOf;

    @JSONField(name = "to_right_of")
    @Nullable
    private String toRightOf;

    @JSONField(name = "align_left")
    @Nullable
    private String align_left;

    @JSONField(name = "align_top")
    @Nullable
    private String align_top;

    @JSONField(name = "align_right")
    @Nullable
    private String align_right;

    @JSONField(name = "align_bottom")
    @Nullable
    private String align_bottom;

    @JSONField(name = "align_parent_left")
    private boolean align_parent_left;

    @JSONField(name = "align_parent_top")
    private boolean align_parent_top;

    @JSONField(name = "align_parent_right")
    private boolean align_parent_right;

    @JSONField(name = "align_parent_bottom")
    private boolean align_parent_bottom;

    @JSONField(name = "center_horizontal")
    private boolean center_horizontal;

    @JSONField(name = "center_vertical")
    private boolean center_vertical;

    @JSONField(name = "center_in_parent")
    private boolean center_in_parent;

    @Nullable
    public float[] getMargin() {
        return margin;
    }

    public void setMargin(@Nullable float[] margin) {
        this.margin = margin;
    }

    @Nullable
    public float[] getPadding() {
        return padding;
    }

    public void setPadding(@Nullable float[] padding) {
        this.padding = padding;
    }

    @Nullable
    public String getGravity() {
        return gravity;
    }

    public void setGravity(@Nullable String gravity) {
        this.gravity = gravity;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Nullable
    public String getAbove() {
        return above;
    }

    public void setAbove(@Nullable String above) {
        this.above = above;
    }

    @Nullable
    public String getBelow() {
        return below;
    }

    public void setBelow(@Nullable String below) {
        this.below = below;
    }

    @Nullable
    public String getToLeftOf() {
        return toLeftOf;
    }

    public void setToLeftOf(@Nullable String toLeftOf) {
        this.toLeftOf = toLeftOf;
    }

    @Nullable
    public String getToRightOf() {
        return toRightOf;
    }

    public void setToRightOf(@Nullable String toRightOf) {
        this.toRightOf = toRightOf;
    }

    @Nullable
    public String getAlign_left() {
        return align_left;
    }

    public void setAlign_left(@Nullable String align_left) {
        this.align_left = align_left;
    }

    @Nullable
    public String getAlign_top() {
        return align_top;
    }

    public void setAlign_top(@Nullable String align_top) {
        this.align_top = align_top;
    }

    @Nullable
    public String getAlign_right() {
        return align_right;
    }

    public void setAlign_right(@Nullable String align_right) {
        this.align_right = align_right;
    }

    @Nullable
    public String getAlign_bottom() {
        return align_bottom;
    }

    public void setAlign_bottom(@Nullable String align_bottom) {
        this.align_bottom = align_bottom;
    }

    public boolean isAlign_parent_left() {
        return align_parent_left;
    }

    public void setAlign_parent_left(boolean align_parent_left) {
        this.align_parent_left = align_parent_left;
    }

    public boolean isAlign_parent_top() {
        return align_parent_top;
    }

    public void setAlign_parent_top(boolean align_parent_top) {
        this.align_parent_top = align_parent_top;
    }

    public boolean isAlign_parent_right() {
        return align_parent_right;
    }

    public void setAlign_parent_right(boolean align_parent_right) {
        this.align_parent_right = align_parent_right;
    }

    public boolean isAlign_parent_bottom() {
        return align_parent_bottom;
    }

    public void setAlign_parent_bottom(boolean align_parent_bottom) {
        this.align_parent_bottom = align_parent_bottom;
    }

    public boolean isCenter_horizontal() {
        return center_horizontal;
    }

    public void setCenter_horizontal(boolean center_horizontal) {
        this.center_horizontal = center_horizontal;
    }

    public boolean isCenter_vertical() {
        return center_vertical;
    }

    public void setCenter_vertical(boolean center_vertical) {
        this.center_vertical = center_vertical;
    }

    public boolean isCenter_in_parent() {
        return center_in_parent;
    }

    public void setCenter_in_parent(boolean center_in_parent) {
        this.center_in_parent = center_in_parent;
    }
}
