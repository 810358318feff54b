/*
 * Plain parameter holder that groups a tag list with text, cover, filename and numeric ids. tags
 * is a List here, while RequestAdd keeps tags as one comma-joined string.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class TagJsParam {
    //可以编辑/不可以编辑
    public long canEditMission;
    public List<String> tags;
    public String title;
    public String desc;
    public long missionId;
    public long typeid;
    public long aid;
    public String filename;
    public String cover;
}
