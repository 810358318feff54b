package com.bilibili.ad.dynamiclayout.v1.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One view of a grid-placed dynamic layout: its kind, its content (a text or an image url), its
 * style, its frame in the grid and its click. Views sort by their frame's area, largest first, so
 * that a smaller view placed over a larger one is drawn over it.
 */
@Keep
public class DynamicViewBean implements Comparable<DynamicViewBean> {

    /** The kinds of view; a kind this version doesn't know is UNSUPPORT. */
    public enum TYPE {
        TEXT, DOWNLOAD_TEXT, GIF, DOWNLOAD_PROGRESS, VIDEO, IMAGE, UNSUPPORT
    }

    @JSONField(name = "type")
    String type;
    @JSONField(name = "content")
    String content;
    @JSONField(name = "style")
    ViewStyleBean style;
    @JSONField(name = "layout")
    ViewLayoutBean layout;
    @JSONField(name = "action")
    ViewActionBean action;

    public TYPE getType() {
        for (TYPE value : TYPE.values()) {
            if (value.name().equalsIgnoreCase(type)) {
                return value;
            }
        }
        return TYPE.UNSUPPORT;
    }

    public DynamicViewBean setType(String type) {
        this.type = type;
        return this;
    }

    public String getContent() {
        return content;
    }

    public DynamicViewBean setContent(String content) {
        this.content = content;
        return this;
    }

    public ViewStyleBean getStyle() {
        return style;
    }

    public DynamicViewBean setStyle(ViewStyleBean style) {
        this.style = style;
        return this;
    }

    public ViewLayoutBean getLayout() {
        return layout;
    }

    public DynamicViewBean setLayout(ViewLayoutBean layout) {
        this.layout = layout;
        return this;
    }

    public ViewActionBean getAction() {
        return action;
    }

    public DynamicViewBean setAction(ViewActionBean action) {
        this.action = action;
        return this;
    }

    /** A view with a click of its own takes the tap. */
    public boolean needClickListener() {
        return action != null && action.getClick() != null;
    }

    @Override
    public int compareTo(DynamicViewBean other) {
        return Integer.compare(other.area(), area());
    }

    private int area() {
        Integer[] frame = layout == null ? null : layout.getFrame();
        return frame == null || frame.length < 4 || frame[2] == null || frame[3] == null ? 0 : frame[2] * frame[3];
    }
}
