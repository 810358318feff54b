/*
 * Holds activity info entries parsed from the "giftlist" field of a JSON response.
 */
package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class NorraRiaActivityReceiveInfo {
    @JSONField(name = "giftlist")
    public List<NorraRiaActivityInfo> mLists;
}
