package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One node of a dynamic layout: its view type, size, layout, style, content and children. The
 * renderer creates a view for each node and recurses into the children.
 */
@Keep
public class ViewBean {

    @JSONField(name = "type")
    @Nullable
    private String type;

    /** dp, or -1 (match parent) and -2 (wrap content) as they are. */
    @JSONField(name = "width")
    private int width;

    @JSONField(name = "height")
    private int height;

    /** width:height, such as "16:9"; the height follows the laid out width. */
    @JSONField(name = "scale")
    @Nullable
    private String scale;

    @JSONField(name = "tag")
    @Nullable
    private String tag;

    @JSONField(name = "visibility")
    @Nullable
    private String visibility;

    @JSONField(name = "layout")
    @Nullable
    private LayoutBean layout;

    @JSONField(name = "style")
    @Nullable
    private StyleBean style;

    @JSONField(name = "text")
    @Nullable
    private TextBean textBean;

    @JSONField(name = "img")
    @Nullable
    private ImgBean img;

    @JSONField(name = "button")
    @Nullable
    private ButtonViewBean button;

    @JSONField(name = "action")
    @Nullable
    private ActionBean action;

    @JSONField(name = "child")
    @Nullable
    private List<ViewBean> child;

    /** Set by the holder on the top node it renders; not part of the JSON. */
    @JSONField(serialize = false, deserialize = false)
    private boolean root;

    @Nullable
    public String getType() {
        return type;
    }

    public void setType(@Nullable String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Nullable
    public String getScale() {
        return scale;
    }

    public void setScale(@Nullable String scale) {
        this.scale = scale;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    @Nullable
    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(@Nullable String visibility) {
        this.visibility = visibility;
    }

    @Nullable
    public LayoutBean getLayout() {
        return layout;
    }

    public void setLayout(@Nullable LayoutBean layout) {
        this.layout = layout;
    }

    @Nullable
    public StyleBean getStyle() {
        return style;
    }

    public void setStyle(@Nullable StyleBean style) {
        this.style = style;
    }

    @Nullable
    public TextBean getTextBean() {
        return textBean;
    }

    public void setTextBean(@Nullable TextBean textBean) {
        this.textBean = textBean;
    }

    @Nullable
    public ImgBean getImg() {
        return img;
    }

    public void setImg(@Nullable ImgBean img) {
        this.img = img;
    }

    @Nullable
    public ButtonViewBean getButton() {
        return button;
    }

    public void setButton(@Nullable ButtonViewBean button) {
        this.button = button;
    }

    @Nullable
    public ActionBean getAction() {
        return action;
    }

    public void setAction(@Nullable ActionBean action) {
        this.action = action;
    }

    @Nullable
    public List<ViewBean> getChild() {
        return child;
    }

    public void setChild(@Nullable List<ViewBean> child) {
        this.child = child;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
