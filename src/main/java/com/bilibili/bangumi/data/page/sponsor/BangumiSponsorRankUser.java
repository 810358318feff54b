package com.bilibili.bangumi.data.page.sponsor;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One sponsor of a season's ranking: the place and the avatar. */
@Keep
public class BangumiSponsorRankUser {
    @JSONField(name = "rank")
    public int mRank;

    @JSONField(name = "face")
    public String mAvatar;
}
