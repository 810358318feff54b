package com.bilibili.norraria.videoliveplayer.net.beans.guard;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient): one page of the anchor's guards (the room's guard rank tab pages on while a page has any). */
@Keep
public class BiliLiveGuardTopList {
    @JSONField(name = "list")
    public List<JSONObject> mList;
}
