/*
 * Topic-page feed adapter. It maps numeric card types to view delegates and, when reordering is
 * on, sends type 2 and type 16 cards to two alternate delegates. Card additions, changes and
 * removals are placed through a CardOrderHelper built with four card type values. After an add or
 * remove, the dividers of two card types are recomputed from whether the next card is a -10088
 * card.
 */
package com.bilibili.bplus.following.topic.adapter;

import app.player.EndCardDelegate;
import app.player.ClipVideoCard;
import app.player.DividerWithRecyclerDelegate;
import app.player.FollowingCardAdapter2;
import app.player.FollowingCardFragment;
import app.player.NoMoreFooterAdapter;
import app.player.PaintingCardDelegate2;
import app.player.TopicTitleCardBinder;
import app.player.TopicTitleCardDelegate;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.card.activeUserCard.ActiveUserCard;
import com.bilibili.bplus.followingcard.card.imageTextCard.TopicImageTextCard;
import com.bilibili.bplus.followingcard.card.recommendCard.RecommendUsersCardBinder;
import com.bilibili.bplus.followingcard.card.topicCard.TopicWebCard;
import com.bilibili.bplus.following.help.CardOrderHelper;

import java.util.List;

public class TopicCardAdapter extends FollowingCardAdapter2 {

    /**
     * Given the four card type values in a fixed order. Every add, change or remove is routed
     * through it.
     */
    private CardOrderHelper cardHelper;
    private boolean reorderEnabled;

    public TopicCardAdapter(FollowingCardFragment fragment, List<FollowingCard> list) {
        super(fragment, list);
        cardHelper = new CardOrderHelper(new int[]{-11030, -11006, -11003, -11018});
    }

    @Override
    public void onAttachContext(FollowingCardFragment fragment) {
        // The value 4 goes to both card type setup and holder registration. Subclasses pass their
        // own value.
        super.initCardTypes(fragment, 4);
        registerCardHolders(fragment, 4);
    }

    /**
     * The type value reaches only the painting and clip video delegates.
     */
    protected void registerCardHolders(FollowingCardFragment fragment, int type) {
        addDelegate(-10101, new EndCardDelegate(fragment.getContext()));
        addDelegate(-10088, new TopicTitleCardBinder(fragment.getContext()));
        addDelegate(-11031, new TopicTitleCardDelegate(fragment.getContext()));
        addDelegate(10001, new RecommendUsersCardBinder(fragment));
        addDelegate(-11003, new ActiveUserCard(fragment));
        addDelegate(-11006, new TopicImageTextCard(fragment));
        addDelegate(-11018, new TopicWebCard(fragment));
        addDelegate(-11029, new PaintingCardDelegate2(fragment, type));
        addDelegate(-11035, new ClipVideoCard(fragment, type));
        addDelegate(-11030, new DividerWithRecyclerDelegate(fragment));
        addDelegate(-11042, new NoMoreFooterAdapter(fragment));
    }

    public void setReorderEnabled(boolean enable) {
        reorderEnabled = enable;
    }

    @Override
    public int getItemViewType(int position) {
        // The base type is worked out first and returned unless a remap applies. With reordering
        // on, a type 2 card becomes -11029 (the painting delegate) and a type 16 card becomes
        // -11035 (the clip video delegate).
        int viewType = super.getItemViewType(position);
        FollowingCard card = (FollowingCard) getItemAt(position);
        if (reorderEnabled && card != null && card.getType() == 2) {
            return -11029;
        } else if (reorderEnabled && card != null && card.getType() == 16) {
            return -11035;
        }
        return viewType;
    }


    @Override
    public void setData(List<FollowingCard> cards) {
        // Replaces the contents in place. When mediaList is null the call does nothing and the
        // cards are dropped.
        if (mediaList != null) {
            mediaList.clear();
            mediaList.addAll(cards);
            resetCardState();
            notifyDataSetChanged();
        }
    }

    public void onCardAdded(FollowingCard card) {
        cardHelper.placeCard(card, this);
        refreshStickyDividers();

    }

    /**
     * Unlike add and remove, a change does not recompute dividers.
     */
    public void onCardChanged(FollowingCard card) {
        cardHelper.placeCard(card, this);
    }


    public void onCardRemoved(FollowingCard card) {
        cardHelper.placeCard(card, this);
        refreshStickyDividers();
    }

    private void refreshStickyDividers() {
        updateDivider(-11003);
        updateDivider(-11018);
    }

    private void updateDivider(int cardtype) {
        // A card of this type must sit at pos and a card must follow it. For example, if pos is 3
        // and item 4 is a -10088 card, item 3's divider is hidden. The payload 7 is passed so the
        // row can rebind partly.
        int pos = findPositionByCardType(cardtype);
        if (isValidPosition(pos) && isValidPosition(pos + 1)) {
            if (((FollowingCard) getItemAt(pos + 1)).getType() == -10088) {
                ((FollowingCard) getItemAt(pos)).hideDivider = true;
            } else {
                ((FollowingCard) getItemAt(pos)).hideDivider = false;
            }
            notifyItemChanged(pos, 7);
        }
    }

    /**
     * Rejects -1 from a failed lookup, and any index past the end, which covers the last card
     * having no next card.
     */
    private boolean isValidPosition(int pos) {
        return getDataList() != null && pos >= 0 && pos < getDataList().size();
    }
}
