/*
 * Holds the text shown with a card: a description, optional control entries that go with that
 * text, and an optional title. Every field may be null.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.List;

public class CardDesc {
    @Nullable
    public String description; // 描述文本
    @Nullable
    public List<ControlIndex> controls; // 描述中的控制信息
    @Nullable
    public String title; // 视频标题

    /**
     * Leaves title null.
     */
    public CardDesc(@Nullable String description, @Nullable List<ControlIndex> atControl){
        this.description = description;
        this.controls = atControl;
    }

    public CardDesc(@Nullable String description, @Nullable List<ControlIndex> atControl, @Nullable String title){
        this.description = description;
        this.controls = atControl;
        this.title = title;
    }

}
