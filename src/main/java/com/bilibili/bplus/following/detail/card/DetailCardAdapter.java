/*
 * Card adapter for the detail screen: on attaching to a fragment it registers the base card types
 * through initCardTypes with argument 2, then adds a RelatedCardDelegate under view type 15.
 */
package com.bilibili.bplus.following.detail.card;

import app.player.FollowingCardAdapter2;
import app.player.FollowingCardFragment;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class DetailCardAdapter extends FollowingCardAdapter2 {


    DetailCardAdapter(FollowingCardFragment cardContext, List<FollowingCard> list) {
        super(cardContext, list);
    }

    @Override
    public void onAttachContext(FollowingCardFragment context) {
        super.initCardTypes(context, 2);

        // 相关推荐
        addDelegate(15, new RelatedCardDelegate(context));
    }
}
