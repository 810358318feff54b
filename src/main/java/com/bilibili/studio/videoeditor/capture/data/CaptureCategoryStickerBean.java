/*
 * A fastjson bean for a sticker category and the stickers under it.
 */
package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CaptureCategoryStickerBean {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "rank")
    public int rank;
    @JSONField(name = "ctime")
    public long ctime;
    @JSONField(name = "new")
    public int isNew;
    @JSONField(name = "children")
    public List<CaptureStickerBean> children;

    /**
     * Gives an empty name. Both constructors start children as an empty list, so a bean built in
     * code can have stickers added without a null check.
     */
    public CaptureCategoryStickerBean() {
        this("");
    }

    public CaptureCategoryStickerBean(String name) {
        this.name = name;
        this.children = new ArrayList<>();
    }
}
