/*
 * Holds an origin card together with the cards related to it, which fastjson reads from
 * related_dynamics.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class RelatedCardInfo {

    public FollowingCard origin ;

    @JSONField(name = "related_dynamics")
    public List<FollowingCard> relatedDynamics;
}
