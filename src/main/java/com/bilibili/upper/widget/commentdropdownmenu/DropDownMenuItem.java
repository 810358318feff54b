package com.bilibili.upper.widget.commentdropdownmenu;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class DropDownMenuItem {
    public boolean isSelect; // selected state
    public String name; // for show drop down menu text
    public List<DropDownMenuItem> subMenuItems;// for drop down sub menu
    public Object tag; // extra data bound to the item
}
