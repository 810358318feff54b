/*
 * Same topic card adapter, but type value 14 replaces 4 for both card type setup and holder
 * registration.
 */
package com.bilibili.bplus.following.topic.adapter;

import app.player.FollowingCardFragment;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class ExtendedTopicCardAdapter extends TopicCardAdapter {

    public ExtendedTopicCardAdapter(FollowingCardFragment fragment, List<FollowingCard> list) {
        super(fragment, list);
    }

    @Override
    public void onAttachContext(FollowingCardFragment fragment) {
        super.initCardTypes(fragment, 14);
        registerCardHolders(fragment, 14);
    }

}
