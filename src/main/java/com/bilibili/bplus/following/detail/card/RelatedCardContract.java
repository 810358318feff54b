/*
 * Declares the view and presenter interfaces that RelatedCardPresenterImpl uses: the view receives
 * a refreshed card, the related-card list, and the follow button's state and enabled flag.
 */
package com.bilibili.bplus.following.detail.card;

import app.player.FollowingView;
import app.player.LifecycleCallback;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.RelatedCardInfo;

public class RelatedCardContract {
    public interface RelatedCardView extends FollowingView {
        void setWifiAutoPlay(FollowingCard card, boolean isChanged);

        void showRelatedCards(RelatedCardInfo cardInfo);

        void setFollowEnabled(boolean enable);

        void setFollowed(boolean followed);
    }

    public interface RelatedCardPresenter extends LifecycleCallback {
    }
}
