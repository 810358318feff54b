package com.bilibili.search.api.suggest;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.search.api.SearchOfficialVerify;

/** A suggestion that is an uploader: fans, level, videos and official verification. */
@Keep
public class UserSugWord extends SearchSuggestItem {
    @JSONField(name = "fans")
    public int fans;
    @JSONField(name = "level")
    public int level;
    @JSONField(name = "archives")
    public int archives;
    @Nullable
    @JSONField(name = "official_verify")
    public SearchOfficialVerify mOfficial;
}
