/*
 * A generic page of FollowingCard items whose payload type is T. It carries total, has_more as an
 * integer rather than a boolean, and the offset string returned with the page.
 */
package com.bilibili.bplus.followingcard.net.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class FollowingCardPage<T> {
    @JSONField(name = "total")
    public int total;
    @JSONField(name = "items")
    public List<FollowingCard<T>> items;
    @JSONField(name = "has_more")
    public int hasMore;
    @JSONField(name = "offset")
    public String offset;
}
