/*
 * Holds an article's id and title bound from JSON, and its parent class lets it serve as an entry
 * in the comment drop-down menu.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;

@Keep
public class ArticleItem extends DropDownMenuItem {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
}
