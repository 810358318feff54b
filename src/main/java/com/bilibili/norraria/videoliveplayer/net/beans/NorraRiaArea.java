package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient.getLiveAreas): one live area, a tab of the live areas' pager. */
@Keep
public class NorraRiaArea {
    @JSONField(name = "id")
    public long mId;
    @JSONField(name = "name")
    public String mName;

    public NorraRiaArea() {
    }

    public NorraRiaArea(long id, String name) {
        mId = id;
        mName = name;
    }
}
