package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient.getFavTag): the signed-in user's favourite tags. */
@Keep
public class NorraRiaFavTag {
    @JSONField(name = "tags")
    public List<NorraRiaNewArea.SubArea> mTags;
}
