/*
 * Adapter for a topic tab list that registers three delegates and keeps the -10087 and -10091
 * cards ordered through CardOrderHelper. It also appends a -10100 end card to both foldedCards and
 * the visible list.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.following.help.CardOrderHelper;

import java.util.List;

public class TopicTabAdapter extends FoldedCardAdapter {
    private CardOrderHelper cardTypeFilter = new CardOrderHelper(new int[]{
            -10087, -10091
    });

    public TopicTabAdapter(FollowingCardFragment context, List<FollowingCard> list) {
        super(context, list);
    }

    @Override
    public void onAttachContext(FollowingCardFragment cardFragment) {
        super.initCardTypes(cardFragment, 3);
        addDelegate(-10100, new ForwardCardDelegate(cardFragment));
        addDelegate(-10091, new EmptyCardDelegate(cardFragment.getContext()));
        addDelegate(-10087, new SearchTitleCardBinder(cardFragment.getContext(), 3));
    }

    @Override
    public void refresh() {

    }

    public void refreshTopicCard() {
        cardTypeFilter.placeCard(new FollowingCard(-10087), this);
    }

    public void updateCard(FollowingCard card) {
        // Null cards are ignored; other cards are placed by the helper according to the order.
        if (card != null) {
            cardTypeFilter.placeCard(card, this);
        }
    }

    public void refreshHeader() {
        removeCardOfType(-10091);
    }

    public void addEndCard() {
        // An empty list, or one that already ends with -10100, gets no end card, so repeated calls
        // add at most one.
        if (getCardCount() <= 0 || getCardTypeAt(getCardCount() - 1) == -10100) {
            return;
        }

        FollowingCard endCard;
        endCard = new FollowingCard<>(-10100);
        foldedCards.add(endCard);
        insertCard(getCardCount(), endCard);
    }

    private void removeCardOfType(int cardType) {
        int pos = findCardPosition(cardType);
        if (pos != -1) removeItem(pos);
    }
}
