package com.bilibili.norraria.videoliveplayer.net.beans.userfeedback;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One message of a feedback conversation: 1 from the service, else the user's own. */
@Keep
public class LiveUserFeedBackItem {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "img_url")
    public String imgUrl;
    @JSONField(name = "log_url")
    public String logUrl;
    /** seconds */
    @JSONField(name = "ctime")
    public long ctime;
}
