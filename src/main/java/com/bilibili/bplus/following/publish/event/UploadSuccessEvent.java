/*
 * Carries a FollowingCard as upload event data; its constructor relies on the empty base
 * constructor, so getId returns null.
 */
package com.bilibili.bplus.following.publish.event;

import android.support.annotation.Keep;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

@Keep
public class UploadSuccessEvent extends UploadEvent {
    private FollowingCard mFollowingCard;

    public UploadSuccessEvent(FollowingCard data) {
        mFollowingCard = data;
    }

    public FollowingCard getData() {
        return mFollowingCard;
    }
}
