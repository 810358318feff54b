/*
 * Caption template entry parsed with fastjson. JSONField maps the snake_case keys text_attr and
 * text_fmt, and the keyword key "new", onto Java field names. tags is left as Object, so its JSON
 * shape is not fixed here.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CaptionTemplateEntity {
    public int id;
    public String name;
    public int duration;
    public String cover;
    public String download_url;
    @JSONField(name = "text_attr")
    public int textAttr;
    public int rank;
    public Object tags;
    public int ctime;
    public int mtime;
    @JSONField(name = "new")
    public int isNew;
    public int apply_for;
    public int max;
    public int loop;
    @JSONField(name = "text_fmt")
    public String textFmt;
}
