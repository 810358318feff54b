/*
 * Adapter for the main following feed that registers its card delegates and keeps header-style
 * cards in a fixed order above the feed. cardTypeFilter lists the ordered types and places
 * incoming cards through CardOrderHelper. After each placement or full replace, refreshInsertIndex
 * recomputes insertIndex, the first position that holds a type outside that order. New cards and
 * end cards are added both to foldedCards and to the visible list.
 */
package app.player;

import android.content.Context;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.LiveContent;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.api.entity.TopicNotifyEntity;
import com.bilibili.bplus.followingcard.api.entity.cardBean.EndCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.UploadCard;
import com.bilibili.bplus.followingcard.card.topicCard.TopicCard2;
import com.bilibili.bplus.following.help.CardOrderHelper;

import java.util.ArrayList;
import java.util.List;

public class MainFollowingAdapter extends FoldedCardAdapter {

    /**
     * Stays -1 until refreshInsertIndex runs, and is -1 again whenever every card belongs to the
     * ordered types.
     */
    private int insertIndex = -1;

    /**
     * Order used by placeCard and findInsertPosition; refreshInsertIndex also treats every type
     * listed here as header content.
     */
    private CardOrderHelper cardTypeFilter = new CardOrderHelper(new int[]{
            -10096,
            -10087,
            -10095,
            -10097,
            -11019,
            -10098
    });

    public MainFollowingAdapter(FollowingCardFragment context, List<FollowingCard> list) {
        super(context, list);
    }

    @Override
    public void onAttachContext(FollowingCardFragment cardFragment) {
        super.initCardTypes(cardFragment, 0);
        addDelegate(-10096, new NotificationCardDelegate(cardFragment));
        addDelegate(-10097, new LiveCirclesCardBinder(cardFragment.getContext()));
        addDelegate(-10098, new UploadCardPresenter(cardFragment));
        addDelegate(-10100, new ForwardCardDelegate(cardFragment));
        addDelegate(-10099, new DividerCardDelegate(cardFragment.getContext()));
        addDelegate(-10095, new TitleCardBinder(cardFragment));
        addDelegate(-10102, new ExhaustedCardDelegate(cardFragment));
        addDelegate(-10087, new SearchTitleCardBinder(cardFragment.getContext(), 0));
        addDelegate(-11019, new TopicCard2(cardFragment));
    }

    private void removeCardOfType(int cardType) {
        int pos = findCardPosition(cardType);
        if (pos != -1) removeItem(pos);
    }

    @Override
    public void refresh() {
        // Only the -10096 card is removed here.
        removeCardOfType(-10096);
    }


    public void updateNotification(FollowingCard<NotificationInfo> newCard) {
        boolean isChanged = false;
        // A null card is ignored and leaves insertIndex unchanged.
        if (newCard != null) {
            isChanged = true;
            cardTypeFilter.placeCard(newCard, this);
        }
        if (isChanged) {
            refreshInsertIndex();
        }
    }

    public void updateLive(FollowingCard<LiveContent> card) {
        // Placing a card can shift the first non-header card, so insertIndex is recomputed after
        // each placement.
        cardTypeFilter.placeCard(card, this);
        refreshInsertIndex();
    }

    public void removeProgressCard() {
        removeCardOfType(-10097);
    }

    public void updateTopicNotify(FollowingCard<TopicNotifyEntity> card) {
        cardTypeFilter.placeCard(card, this);
        refreshInsertIndex();
    }

    public void removeTopicCard() {
        removeCardOfType(-11019);
    }

    public void addCard(FollowingCard card) {
        // Appended to the end of foldedCards but shown at findPublishPosition, the slot where a
        // -10098 card belongs in the order.
        foldedCards.add(card);
        int position = findPublishPosition();
        insertCard(position, card);
    }

    public void updateUpload(FollowingCard<UploadCard> newCard) {
        boolean isChanged = false;
        isChanged = true;
        cardTypeFilter.placeCard(newCard, this);

        if (isChanged) {
            refreshInsertIndex();
        }
    }

    public void addEndCard(Context context, boolean isFollowEmpty, boolean isFeedEmpty) {
        // Nothing is added to an empty list, or when the last card already has one of these three
        // types, so repeated calls add at most one.
        if (getCardCount() > 0) {
            if (getCardTypeAt(getCardCount() - 1) == -10100 ||
                    getCardTypeAt(getCardCount() - 1) == -10099
                    || getCardTypeAt(getCardCount() - 1) == -10102) {
                return;
            }

            FollowingCard endCard;
            // A non-empty feed gets a -10099 card carrying the two strings as its EndCard info; an
            // empty feed gets a bare -10100 card.
            if (!isFeedEmpty) {
                endCard = new FollowingCard<>(-10099);
                EndCard endCard1 = new EndCard(context.getString(AppResources8.StringRes2.no_following),
                        context.getString(AppResources8.StringRes2.to_following));
                endCard.cardInfo = endCard1;
            } else {
                endCard = new FollowingCard<>(-10100);
            }
            foldedCards.add(endCard);
            insertCard(getCardCount(), endCard);
        }
    }

    public int findPublishPosition() {
        // Both finders ask CardOrderHelper where a card of the given ordered type would go in the
        // current list.
        return cardTypeFilter.findInsertPosition(-10098, getCards());
    }

    public int findTopPosition() {
        return cardTypeFilter.findInsertPosition(-10096, getCards());
    }

    public void addFooter() {
        // Places a new -10087 card, and the helper picks its slot from the order.
        cardTypeFilter.placeCard(new FollowingCard(-10087), this);
        refreshInsertIndex();
    }

    @Override
    public void replaceCards(List<FollowingCard> followingCards) {
        super.replaceCards(followingCards);
        // The replacement list can hold any mix of types, so insertIndex is recomputed.
        refreshInsertIndex();
    }

    public int getInsertIndex() {
        return insertIndex;
    }

    // index of the first card whose type is not in the fixed order list, or -1
    private int refreshInsertIndex() {
        List<FollowingCard> list = getCards();
        int index = -1;
        if (list != null) {
            // The order array is boxed into a list so that contains can be used. Example: ordered
            // types at positions 0 and 1 and a regular card at 2 give 2.
            List<Integer> cardType3 = new ArrayList<>();
            int[] cardType4 = cardTypeFilter.getOrder();
            for (int i : cardType4) {
                cardType3.add(i);
            }
            for (int i = 0; i < list.size(); i++) {
                if (!cardType3.contains(list.get(i).getCardType())) {
                    index = i;
                    break;
                }
            }
        }

        insertIndex = index;
        return index;
    }

}
