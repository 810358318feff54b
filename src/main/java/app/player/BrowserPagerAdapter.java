/*
 * Drives a swipeable pager of feed-card detail pages, starting from one card looked up by id and
 * growing at both ends as the loader returns more cards. The loader built in the constructor is
 * handed two callbacks: one inserts newer cards at the front and one adds older cards at the back.
 * Both callbacks drop cards whose dynamic id is already held and cards with no content. Each
 * page's fragment is chosen by the card's original type, and pages are matched back to their cards
 * by dynamic id. The page currently shown is tracked so the visited-card count and the current
 * card can be read.
 */
package app.player;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.bilibili.bplus.following.lightBrowser.painting.PaintingBrowserFragment;
import com.bilibili.bplus.following.lightBrowser.ui.BaseLightBrowserFragment;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BrowserPagerAdapter extends BaseFragmentPagerAdapter {
    /**
     * Handed to the loader so results for newer cards are inserted at the front of the list.
     */
    private CardLoader.CardListCallback prependListener = (list) -> prependCards(list);
    /**
     * Handed to the loader so results for older cards are added at the end of the list.
     */
    private CardLoader.CardListCallback appendListener = this::appendCards;

    private final CardLoader dataSource;

    /**
     * Index of the page last made primary; -1 until the pager shows a page, so getCurrentCard
     * returns null before then.
     */
    private int primaryPosition = -1;
    private int type;
    private int baseType;
    /**
     * Restored state for the first fragment built; cleared in createFragment so later pages start
     * fresh.
     */
    private Parcelable savedState;
    private FollowingCardStore config;

    /**
     * Ids of cards that have been the primary page; a set, so returning to a card does not count
     * it twice.
     */
    private Set<Long> visitedIds;
    private int sourceType;

    public BrowserPagerAdapter(FragmentManager fm, FollowingCardStore config, long dynamicId, String tabId, int type, int sourceType, Parcelable savedState) {
        super(fm);
        this.sourceType = sourceType;
        this.config = config;
        dataSource = CardLoaderFactory.create(type, tabId, this.sourceType, config, prependListener, appendListener);
        visitedIds = new HashSet<>();
        this.savedState = savedState;
        this.type = type;
        this.baseType = type;
        // Field initializers run before the constructor body, so cards already exists here even
        // though it is declared further down.
        addInitialCard(dynamicId);
    }

    private void addInitialCard(long dynamicId) {
        // If the loader has no card for this id, the adapter starts empty and loadNewer and
        // loadOlder return without doing anything.
        FollowingCard card = dataSource.getCard(dynamicId);
        if (card != null) {
            cards.add(card);
            notifyDataSetChanged();
        }
    }

    private final List<FollowingCard> cards = new LinkedList<>();

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        // Original type 2 opens a painting page and 16 a video clip page; any other type gets a
        // blank Fragment, which getItemPosition later reports as POSITION_NONE.
        FollowingCard card = cards.get(position);
        // Positions above 0 get 16; position 0 keeps the type passed in.
        int jumpFrom = type;
        if (position > 0) {
            jumpFrom = 16;
        }
        switch (card.getOriginalType()) {
            case 2:
                fragment = PaintingBrowserFragment.newInstance(card.toString(), savedState, jumpFrom);
                break;
            case 16:
                fragment = VideoClipFragment.newInstance(card.toString(), savedState, jumpFrom);
                break;
            default:
                fragment = new Fragment();
                break;
        }

        // Only the typed browser fragments receive the jump source, the page type as first given
        // and the card config.
        if (fragment instanceof BaseLightBrowserFragment){
            ((BaseLightBrowserFragment) fragment).setJumpFrom(jumpFrom).setPageType(baseType).setExtraData(config);
        }
        savedState = null;
        return fragment;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int i) {
        // Stable ids come from the card's dynamic id, so a page keeps its id when cards are
        // inserted before it.
        return cards.get(i).getDynamicId();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (!(object instanceof BaseLightBrowserFragment)) {
            return POSITION_NONE;
        }
        BaseLightBrowserFragment detailFragment = (BaseLightBrowserFragment) object;
        long dynamicId = detailFragment.getDynamicId();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getDynamicId() == dynamicId) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @Nullable Object object) {
        super.setPrimaryItem(container, position, object);
        primaryPosition = position;
        // Reads the id through getItemId, so position must be a valid index into cards.
        visitedIds.add(getItemId(position));
    }

    @Nullable
    public FollowingCard getCardAt(int position) {
        if (position < cards.size() && position >= 0) {
            return cards.get(position);
        }
        return null;
    }

    public FollowingCard getCurrentCard() {
        if (primaryPosition < cards.size() && primaryPosition >= 0) {
            return cards.get(primaryPosition);
        }
        return null;
    }

    public void loadNewer() {
        if (cards == null || cards.isEmpty()) {
            return;
        }
        // Asks for cards newer than the first one held; the results arrive through
        // prependListener.
        dataSource.loadPrevious(cards.get(0).getDynamicId());
    }

    public void loadOlder() {
        if (cards == null || cards.isEmpty()) {
            return;
        }
        int count = cards.size();
        // Passes the last card itself so the loader can fetch related older cards; the results
        // arrive through appendListener.
        dataSource.loadRelated(cards.get(count - 1));
    }

    public void refreshData() {
        if (dataSource != null) {
            dataSource.release();
        }
    }

    public int getVisitedCount() {
        return visitedIds.size();
    }

    public Fragment getCurrentFragment() {
        return currentPrimaryItem;
    }

    /**
     * The parameter shadows the field: cards is the incoming batch, and this.cards is the
     * adapter's list.
     */
    private synchronized void appendCards(List<FollowingCard> cards) {
        cards = filterNewCards(cards);
        if (cards != null && !cards.isEmpty()) {
            List<FollowingCard> displayableCards = new ArrayList<>(cards.size());
            for (FollowingCard card : cards) {
                if (isDisplayable(card)) {
                    displayableCards.add(card);
                }
            }
            // Appending leaves existing indices unchanged, so only the count grows when the pager
            // refreshes.
            this.cards.addAll(displayableCards);
            notifyDataSetChanged();
        }
    }

    private boolean isDisplayable(FollowingCard card) {
        boolean displayable;
        if (card != null) {
            // A repost is shown only when its reposted item is present; any other card needs
            // non-null cardInfo.
            if(card.isRepostCard()){
                RepostFollowingCard repostCard = (RepostFollowingCard) card.cardInfo;
                displayable = repostCard != null && repostCard.item != null;
            } else {
                displayable = card.cardInfo != null;
            }
        } else {
            displayable = false;
        }
        return displayable;
    }

    private synchronized void prependCards(List<FollowingCard> cards) {
        cards = filterNewCards(cards);
        if (cards != null && !cards.isEmpty()) {
            List<FollowingCard> displayableCards = new ArrayList<>(cards.size());
            for (FollowingCard card : cards) {
                if (isDisplayable(card)) {
                    displayableCards.add(card);
                }
            }
            // Inserting at index 0 shifts every existing page; getItemPosition lets the pager move
            // those pages instead of rebuilding them.
            this.cards.addAll(0, displayableCards);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a null or empty batch, which both callers treat as nothing to add;
     * otherwise it keeps the incoming cards whose dynamic id is not already in the list.
     */
    private List<FollowingCard> filterNewCards(List<FollowingCard> newCards) {
        if (newCards == null || newCards.isEmpty()) {
            return null;
        }
        List<FollowingCard> cardsNeedAdd = new ArrayList<>();
        for (FollowingCard newCard : newCards) {
            boolean isNew = true;
            for (FollowingCard card : cards) {
                if (card.getDynamicId() == newCard.getDynamicId()) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                cardsNeedAdd.add(newCard);
            }
        }
        return cardsNeedAdd;
    }
}
