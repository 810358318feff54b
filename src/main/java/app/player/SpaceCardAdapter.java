/*
 * Folded-card adapter for a user space list. Attaching a context registers card types under key 1
 * and a delegate for the end card type -10101.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class SpaceCardAdapter extends FoldedCardAdapter {

    public SpaceCardAdapter(FollowingCardFragment cardContext, List<FollowingCard> cards) {
        super(cardContext, cards);
    }

    @Override
    public void onAttachContext(FollowingCardFragment cardContext) {
        super.initCardTypes(cardContext, 1);
        addEndPlaceholder(cardContext);
    }

    protected void addEndPlaceholder(FollowingCardFragment cardContext) {
        addDelegate(-10101, new EndCardDelegate(cardContext.getContext()));
    }

    /**
     * Overridden with an empty body, so refresh has no effect on this adapter.
     */
    @Override
    public void refresh() {
    }
}
