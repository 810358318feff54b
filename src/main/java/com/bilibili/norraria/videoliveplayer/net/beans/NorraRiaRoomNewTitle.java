package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A title the viewer has just gained (a room broadcast). */
@Keep
public class NorraRiaRoomNewTitle {
    @JSONField(name = "title_id")
    public String mTitleId;
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "mobile_pic_url")
    public String mMobilePicUrl;
    @JSONField(name = "description")
    public String mDescription;
    @JSONField(name = "expire_time")
    public String mExpireTime;
    /** 1 for a shimmering (colourful) title. */
    @JSONField(name = "colorful")
    public int mColorful;
}
