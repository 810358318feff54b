/*
 * Lets a card report its screen shape as a string name.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

public interface VideoRatio{
    String getVideoRatioString();
}
