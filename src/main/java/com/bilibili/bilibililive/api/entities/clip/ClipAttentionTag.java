/*
 * Holds one flag parsed by fastjson from the JSON key newVideo.
 */
package com.bilibili.bilibililive.api.entities.clip;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipAttentionTag {

    @JSONField(name = "newVideo")
    public boolean mHasNewVideo;
}
