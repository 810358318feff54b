/*
 * Variant of SpaceCardAdapter that registers card types under key 11 instead of 1, then adds the
 * same end card delegate for type -10101.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class SpaceCardAdapterAlt extends SpaceCardAdapter {

    public SpaceCardAdapterAlt(FollowingCardFragment cardContext, List<FollowingCard> cards) {
        super(cardContext, cards);
    }

    @Override
    public void onAttachContext(FollowingCardFragment cardContext) {
        super.initCardTypes(cardContext, 11);
        addDelegate(-10101, new EndCardDelegate(cardContext.getContext()));
    }
}
