/*
 * Font entry parsed with fastjson. The JSON key "new" is a Java keyword, so JSONField maps it to
 * isNew.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CaptionFontEntity {
    public int id;
    public String name;
    public String cover;
    public String download_url;
    public int rank;
    public int ctime;
    public int mtime;
    @JSONField(name = "new")
    public int isNew;
}
