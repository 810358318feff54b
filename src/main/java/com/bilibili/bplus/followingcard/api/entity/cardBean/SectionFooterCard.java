/*
 * Maps a section footer's title, uri and goto value, and needResult checks the goto value.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 我关注页面小节尾部
 */
@Keep
public class SectionFooterCard {

    @Nullable
    @JSONField(name = "title")
    public String title;
    @Nullable
    @JSONField(name = "uri")
    public String uri;

    @Nullable
    @JSONField(name = "goto")
    public String gotoType;


    /**
     * True only for the exact value video_more. A null value, any other value, or a different
     * letter case gives false.
     */
    public boolean needResult(){
        return gotoType != null && gotoType.equals("video_more");
    }

}
