/*
 * Adapter for a folded card list that registers a fixed set of card delegates and keeps a few
 * special cards in place. hotCardTypeFilter positions the -10087 and -10089 cards through
 * CardOrderHelper.placeCard. End cards and nearby-count cards are inserted by hand into both
 * foldedCards and the visible list, so the two lists stay in step. The removal helpers drop the
 * card that findCardPosition finds for a given type, if there is one.
 */
package app.player;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.NearlyNumCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;
import com.bilibili.bplus.followingcard.card.topicCard.HotTopicCardPresenter;
import com.bilibili.bplus.following.help.CardOrderHelper;

import java.util.List;

public class HotTopicAdapter extends FoldedCardAdapter {
    /**
     * Types handed to CardOrderHelper, which placeCard uses when it positions cards of these
     * types.
     */
    protected CardOrderHelper hotCardTypeFilter = new CardOrderHelper(new int[]{
            -10087, -10089
    });

    public HotTopicAdapter(FollowingCardFragment cardFragment,
            List<FollowingCard> list, boolean isFolded) {
        super(cardFragment, list, isFolded);
    }

    public HotTopicAdapter(FollowingCardFragment cardFragment, List<FollowingCard> list) {
        // The two-argument form always starts folded.
        this(cardFragment, list, true);
    }

    @Override
    public void onAttachContext(FollowingCardFragment cardFragment) {
        // Type 6 goes both to the base initialisation and to the delegates below that take a type.
        super.initCardTypes(cardFragment, 6);
        registerCardHolders(cardFragment, 6);
    }

    /**
     * Can be overridden. type is forwarded to the search-title, LBS setting and LBS near
     * delegates.
     */
    protected void registerCardHolders(FollowingCardFragment cardFragment, int type) {
        addDelegate(-10096, new NotificationCardDelegate(cardFragment));
        addDelegate(-10095, new TitleCardBinder(cardFragment));
        addDelegate(-10101, new EndCardDelegate(cardFragment.getContext()));
        addDelegate(-10089, new HotTopicCardPresenter(cardFragment));
        addDelegate(-10087, new SearchTitleCardBinder(cardFragment.getContext(), type));
        addDelegate(-11014, new LbsSettingCardDelegate(cardFragment, type));
        addDelegate(-11015, new LbsNearCardDelegate(cardFragment, type));
    }

    @Override
    public void refresh() {

    }

    public void updateHotTopic() {
        hotCardTypeFilter.placeCard(new FollowingCard(-10087), this);
    }

    public void addEndCard() {
        // Returns early when the last card is already the -10101 end card, so repeated calls add
        // at most one. An empty list still gets an end card.
        if (getCardCount() > 0) {
            if (getCardTypeAt(getCardCount() - 1) == -10101) {
                return;
            }
        }
        FollowingCard endCard = new FollowingCard(-10101, BiliContext.getApplication().getString(AppResources8.StringRes2.following_hot_end));
        // The end card goes into foldedCards as well as the visible list, so the folded copy also
        // ends with it.
        foldedCards.add(endCard);
        insertCard(getCardCount(), endCard);
    }

    public void placeHotTopicCard(FollowingCard<HotTopic> card) {
        if (card != null) {
            hotCardTypeFilter.placeCard(card, this);
        }
    }

    public void insertNearlyNumCard(FollowingCard<NearlyNumCard> card) {
        // Inserting needs a non-empty visible list, a non-empty foldedCards whose first card is on
        // screen, a non-null card, and no -11015 card already present.
        boolean isContainMediaList = mediaList != null && getCardCount() > 0;
        boolean isContainFoldedCard = foldedCards != null && !foldedCards.isEmpty();

        boolean canInsert = isContainMediaList
                && isContainFoldedCard
                && card != null
                && mediaList.indexOf(foldedCards.get(0)) != -1;

        if (canInsert) {
            canInsert = findCardPosition(-11015) == -1;
        }

        if (canInsert) {
            int indexInFolded = 1;
            foldedCards.add(indexInFolded, card);
            // The card goes right after the first folded card in both lists. Example: if
            // foldedCards.get(0) sits at position 4 in mediaList, the card goes to index 1 in
            // foldedCards and position 5 on screen.
            int indexInAll = mediaList.indexOf(foldedCards.get(0)) + indexInFolded;
            insertCard(indexInAll, card);
        }
    }


    public void removeSpecialCard() {
        removeCardOfType(-11014);
    }


    public void refreshHotTopicPosition() {
        removeCardOfType(-10089);
    }

    private void removeCardOfType(int cardType) {
        int pos = findCardPosition(cardType);
        if (pos != -1) removeItem(pos);
    }
}
