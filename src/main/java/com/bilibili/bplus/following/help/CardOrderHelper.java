package com.bilibili.bplus.following.help;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;

import java.util.List;

/**
 * Keeps the header cards of a list in a fixed order of card types: a header card goes after the
 * header cards whose types come earlier in the order, and replaces one of its own type.
 */
public class CardOrderHelper {

    private final int[] order;

    public CardOrderHelper(int[] order) {
        this.order = order;
    }

    public int[] getOrder() {
        return order;
    }

    private int rank(int type) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position of the card of this type if the list holds one, else where it would go: after
     * the leading cards whose types come before it in the order.
     */
    public int findInsertPosition(int type, List<FollowingCard> cards) {
        int rank = rank(type);
        int position = 0;
        if (cards != null) {
            while (position < cards.size()) {
                FollowingCard card = cards.get(position);
                int cardRank = card != null ? rank(card.getType()) : -1;
                if (cardRank < 0 || cardRank >= rank) {
                    break;
                }
                position++;
            }
        }
        return position;
    }

    public void placeCard(FollowingCard card, AbstractFollowingAdapter<FollowingCard> adapter) {
        List<FollowingCard> cards = adapter.getCards();
        int position = findInsertPosition(card.getType(), cards);
        if (position < cards.size() && cards.get(position) != null && cards.get(position).getType() == card.getType()) {
            cards.set(position, card);
            adapter.updateCard(position);
        } else {
            adapter.insertCard(position, card);
        }
    }
}
