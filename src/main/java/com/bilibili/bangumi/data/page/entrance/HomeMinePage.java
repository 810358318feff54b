package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The user's follows on a home page: how many, how many updated, the cards. */
@Keep
public class HomeMinePage {
    @JSONField(name = "follow_count")
    public int favorCount;

    @JSONField(name = "update_count")
    public int updateCount;

    @JSONField(name = "cards")
    public List<FavorCard> cards;
}
