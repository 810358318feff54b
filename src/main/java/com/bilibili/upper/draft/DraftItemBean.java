/*
 * Display fields for one draft row, filled by DraftUtils.buildDraftItems and tagged on row views.
 */
package com.bilibili.upper.draft;

import android.support.annotation.Keep;

@Keep
public class DraftItemBean {
    public long draftId;
    public String pic;
    public String duration;
    public String draftCoverPath;
    public String title;
    public String time;
    public String json;
    public long bgmSid;  //保存bgm音源id 点击的时候使用
}
