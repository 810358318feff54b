/*
 * Holds the latest notice shown on the creator home. Its fields bind from JSON keys spelled
 * exactly like their snake_case names, and the start, end and launch times are kept as strings.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

@Keep
public class LatestNotice {
    public long id;
    public String link;
    public String content;
    public String rank;
    public String state;
    public String start_time;
    public String end_time;
    public String launch_time;
    public String remark;
    public long act_id;
    public String pic;
    public String note;
    public String redirect_url;
    public String redirect_text;
}
