/*
 * Extends the card adapter with folded groups, which are hidden cards keyed by the dynamic id of
 * the visible card that heads them. Cards appended through appendCards or expanded out of a group
 * are tracked in foldedCards. replaceCards and clearExpandedCards assume those tracked cards sit
 * at the tail of the data list. removeAt promotes the next hidden card of a group into the removed
 * slot instead of shrinking the list, and follow changes also reach the hidden cards. reset()
 * clears both structures before the base data.
 */
package app.player;

import android.support.annotation.CallSuper;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.ArrayList;
import java.util.List;

public abstract class FoldedCardAdapter extends FollowingCardAdapter2 {
    /**
     * Protected for subclasses; reset() returns it to zero.
     */
    protected int offset = 0;
    /**
     * Cards appended or expanded from groups, kept so they can be removed from the data list as
     * one block; getCardCount reports only this list's size.
     */
    protected List<FollowingCard> foldedCards = new ArrayList<>();
    /**
     * Maps a visible card's dynamic id to the cards folded under it; that card's hasMore holds how
     * many remain in the group.
     */
    private LongSparseArray2<List<FollowingCard>> foldedGroups = new LongSparseArray2<>();

    public FoldedCardAdapter(FollowingCardFragment context, List<FollowingCard> list) {
        this(context, list, true);
    }

    public FoldedCardAdapter(FollowingCardFragment context, List<FollowingCard> list, boolean openDetailInside) {
        super(context, list, openDetailInside);
    }

    @Override
    public int getCardCount() {
        return foldedCards != null ? foldedCards.size() : 0;
    }

    @Override
    public void removeItem(int position) {
        // The card leaves the tracked folded cards first, so tracking never keeps a card the list
        // no longer shows.
        FollowingCard card = getItemAt(position);
        if (foldedCards.contains(card)) {
            foldedCards.remove(card);
        }
        super.removeItem(position);
    }

    @Override
    public boolean removeAt(int position) {
        // Returns true only when the row itself was removed. It returns false when a hidden card
        // took the slot or when no group map exists; in both cases the list length is unchanged.
        FollowingCard card = getItemAt(position);
        if (card == null) {
            return false;
        }
        foldedCards.remove(card);
        // A card with no hidden followers is simply removed.
        if (card.hasMore <= 0) {
            removeItem(position);
            return true;
        }
        if (foldedGroups == null) {
            return false;
        }
        long dynamicId = card.description.dynamicId;
        List<FollowingCard> list = foldedGroups.get(dynamicId);
        if (list == null || list.size() <= 0) {
            removeItem(position);
            return true;
        }
        // 用折叠组中的下一张卡片替换被移除的卡片
        FollowingCard rise = list.get(0);
        foldedCards.add(rise);
        list.remove(0);
        // Example: a card with hasMore 2 and group [A, B] is replaced by A. The group leaves the
        // old key and is stored again under A's dynamic id as [B], with A.hasMore set to 1.
        foldedGroups.remove(dynamicId);
        if (list.size() > 0) {
            rise.hasMore = list.size();
            foldedGroups.put(rise.description.dynamicId, list);
        } else {
            rise.hasMore = 0;
            card.overlockingUserAvatars = new ArrayList<>();
        }
        // The slot is overwritten in place and rebound, so rows after it keep their positions.
        getDataList().set(position, rise);
        updateCard(position);
        return false;
    }

    @Override
    public void updateFollowState(long uid, boolean follow, boolean isRepost, FollowingCard card) {
        super.updateFollowState(uid, follow, isRepost, card);
        // For a repost, hidden cards are updated only when the repost user equals the card's user;
        // a mismatch or a -1 repost id leaves them untouched.
        if (isRepost) {
            long repostUserId = card.getRepostUserId();
            if (repostUserId != -1) {
                long userId = card.getUserId();
                if (repostUserId == userId) {
                    updateFoldedFollowState(uid, follow);
                }
            }
        } else {
            updateFoldedFollowState(uid, follow);
        }
    }

    private void updateFoldedFollowState(long uid, boolean follow) {
        // Gathers every hidden card from all groups and updates each one's follow flags; no rebind
        // is requested because these cards are not in the data list.
        List<FollowingCard> list = new ArrayList<>();
        if (foldedGroups != null && foldedGroups.size() > 0) {
            for (int k = 0; k < foldedGroups.size(); k++) {
                List<FollowingCard> value = foldedGroups.valueAt(k);
                list.addAll(value);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            FollowingCard value = list.get(i);
            updateFollowStateOfCard(uid, follow, value);
        }
    }

    public void appendCards(List<FollowingCard> cards) {
        // Null or empty input is ignored; otherwise the cards are tracked as folded and appended
        // to the end of the list.
        if (cards != null && !cards.isEmpty()) {
            foldedCards.addAll(cards);
            appendItems(cards);
        }
    }

    public void replaceCards(List<FollowingCard> cards) {
        // Assumes the tracked cards are at the tail: with 10 rows and 3 tracked cards, the removal
        // is reported at index 7 for 3 rows. foldedCards is cleared only after the notification,
        // so the count is still 3 when it is reported.
        int index = getDataList().size() - foldedCards.size();
        getDataList().removeAll(foldedCards);
        notifyCardsRemoved(index, foldedCards.size());
        foldedCards.clear();
        appendCards(cards);
    }

    public void setFoldedGroups(LongSparseArray2<List<FollowingCard>> foldedGroups) {
        // Merges the given groups into the existing ones without clearing, replacing entries that
        // share a key.
        mergeFoldedGroups(foldedGroups, false);
    }

    public void addFoldedGroups(LongSparseArray2<List<FollowingCard>> foldedGroups) {
        // Clears the existing groups first, then copies the given ones; a null argument leaves the
        // current groups in place, uncleared.
        mergeFoldedGroups(foldedGroups, true);
    }

    private void mergeFoldedGroups(LongSparseArray2<List<FollowingCard>> foldedGroups, boolean clearFirst) {
        // Recreates the map if it is null, so later lookups in removeAt and expandFoldedCard find
        // a map.
        if (this.foldedGroups == null) {
            this.foldedGroups = new LongSparseArray2<>();
        }
        if (foldedGroups != null) {
            if (clearFirst) {
                this.foldedGroups.clear();
            }
            for (int i = 0; i < foldedGroups.size(); i++) {
                this.foldedGroups.put(foldedGroups.keyAt(i), foldedGroups.valueAt(i));
            }
        }
    }

    public void expandFoldedCard(int position) {
        // Shows every hidden card of the group right after position: the head card's hasMore drops
        // to 0, its avatar list is emptied, and the group's cards become tracked. The group entry
        // itself stays in foldedGroups.
        FollowingCard foldedCard = getItemAt(position);
        foldedCard.hasMore = 0;
        foldedCard.overlockingUserAvatars = new ArrayList<>();
        long dynamicId = getItemAt(position).description.dynamicId;
        if (foldedGroups != null) {
            List<FollowingCard> cards = foldedGroups.get(dynamicId);
            foldedCards.addAll(cards);
            insertCards(position + 1, cards);
        }
    }

    public void clearExpandedCards() {
        // Removes every tracked card from the data list, under the same tail assumption as
        // replaceCards, and reports one ranged removal.
        if (foldedCards != null && !foldedCards.isEmpty()) {
            int index = getDataList().size() - foldedCards.size();
            getDataList().removeAll(foldedCards);
            notifyCardsRemoved(index, foldedCards.size());
            foldedCards.clear();
        }
    }

    public abstract void refresh();

    @CallSuper
    public void reset() {
        // Overrides must call this. It zeroes the offset and empties both folded structures before
        // resetting the base data.
        offset = 0;
        foldedCards.clear();
        foldedGroups.clear();
        resetData();
    }

    public LongSparseArray2<List<FollowingCard>> getFoldedGroups() {
        // Returns the live map rather than a copy, so changes made by the caller affect later
        // removal and expansion.
        return foldedGroups;
    }
}
