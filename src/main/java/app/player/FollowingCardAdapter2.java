/*
 * Adapts a list of following cards by registering one delegate per card type key when a fragment
 * attaches. Positive keys cover original cards and negative keys their repost forms. Lookups find
 * a card's position by business id, dynamic id or card type. Removal by id goes through removeAt,
 * so subclasses can change what removal means. Follow changes rewrite the display flags on
 * matching cards and rebind each of them with payload 1.
 */
package app.player;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardDelegate;
import com.bilibili.bplus.followingcard.card.goodsCard.RepostGoodsCardDelegate;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;

import java.util.List;

public class FollowingCardAdapter2 extends AbstractFollowingAdapter<FollowingCard> {

    public FollowingCardAdapter2(FollowingCardFragment context, List<FollowingCard> list) {
        this(context, list, true);
    }

    public FollowingCardAdapter2(FollowingCardFragment context, List<FollowingCard> list, boolean openDetailInside) {
        super(context, list, openDetailInside);
    }

    @Override
    public void onAttachContext(FollowingCardFragment context) {
        // Source -1 is handed to every delegate this adapter registers, whereas SpecialCardAdapter
        // passes 0.
        initCardTypes(context, -1);
    }

    @CallSuper
    protected void initCardTypes(FollowingCardFragment context, int source) {
        registerCardHolders(context, source);
    }

    private void registerCardHolders(FollowingCardFragment context, int source) {
        // Each key gets its own delegate instance, even where one class serves several keys. The
        // negative keys below the repost marker mirror the positive ones, plus -11005, which has
        // no positive twin.
        addDelegate(2, new PaintingCardDelegate(context, source));
        addDelegate(8, new VideoCardPresenter(context, source));
        addDelegate(4, new TextCardDelegate(context, source));
        addDelegate(64, new ColumnCardDelegate(context, source));
        addDelegate(16, new VideoClipCardItem(context, source));
        addDelegate(4301, new GoodsCardDelegate(context, source));
        addDelegate(512, new DramaCardDelegate(context, source));
        addDelegate(4097, new DramaCardDelegate(context, source));
        addDelegate(4098, new DramaCardDelegate(context, source));
        addDelegate(4099, new DramaCardDelegate(context, source));
        addDelegate(4100, new DramaCardDelegate(context, source));
        addDelegate(4101, new DramaCardDelegate(context, source));
        addDelegate(256, new MusicCardDelegate(context, source));
        addDelegate(4200, new LiveShareCardAdapter(context, source));
        addDelegate(4201, new LiveShareCardAdapter(context, source));
        addDelegate(4300, new PlaylistCardHolder(context, source));
        // The activity delegates also receive their own key; they are the only delegates here that
        // do.
        addDelegate(2048, new ActivityCardAdapter(context, source, 2048));
        addDelegate(2049, new ActivityCardAdapter(context, source, 2049));
        // ******** repost card ********
        addDelegate(-2, new RepostPaintingCardHolder(context, source));
        addDelegate(-8, new AutoPlayVideoCardPresenter(context, source));
        addDelegate(-4, new RepostTextCardDelegate(context, source));
        addDelegate(-64, new ColumnCardDelegate2(context, source));
        addDelegate(-16, new RepostVideoClipCardItem(context, source));
        addDelegate(-4301, new RepostGoodsCardDelegate(context, source));
        addDelegate(-512, new RepostDramaCardDelegate(context, source));
        addDelegate(-4097, new RepostDramaCardDelegate(context, source));
        addDelegate(-4098, new RepostDramaCardDelegate(context, source));
        addDelegate(-4099, new RepostDramaCardDelegate(context, source));
        addDelegate(-4100, new RepostDramaCardDelegate(context, source));
        addDelegate(-4101, new RepostDramaCardDelegate(context, source));
        addDelegate(-256, new RepostMusicCardDelegate(context, source));
        addDelegate(-4200, new LiveShareCardDelegate(context, source));
        addDelegate(-4201, new LiveShareCardDelegate(context, source));
        addDelegate(-4300, new RepostPlaylistDelegate(context, source));
        addDelegate(-2048, new ActivityCardPresenter(context, source, -2048));
        addDelegate(-2049, new ActivityCardPresenter(context, source, -2049));
        addDelegate(-11005, new RecommendUserListDelegate(context, source));
    }

    /**
     * 按业务id查找， 原创卡与转发卡可能重复，此时优先取原创
     *
     * @param businessId 业务ID
     * @return -1 or position
     */
    public int findPositionByBusinessId(long businessId) {
        List<FollowingCard> list = getDataList();
        if (businessId <= 0 || list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            FollowingCard card = list.get(i);
            // Repost cards are skipped entirely, so an id held only by reposts returns -1. Ids of
            // zero or below are rejected before the scan starts.
            if (card.getBusinessId() == businessId && !card.isRepostCard()) {
                return i;
            }
        }
        return -1;
    }

    public int findPositionByDynamicId(long dynamicId) {
        List<FollowingCard> list = getDataList();
        // Ids of zero or below and a null or empty list return -1 without scanning; otherwise the
        // first match wins.
        if (dynamicId <= 0 || list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            FollowingCard card = list.get(i);
            if (card.getDynamicId() == dynamicId) {
                return i;
            }
        }
        return -1;
    }

    public int findPositionByCardType(int cardType) {
        int index = -1;
        List<FollowingCard> cards = getDataList();
        // Unlike the id lookups, this has no null guard on the data list; the first card of the
        // type wins, else -1.
        for (int i = 0; i < cards.size(); i++) {
            FollowingCard card = cards.get(i);
            if (card.getCardType() == cardType) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 查找最后一个匹配到不属于type的Type位置
     */
    public int findLastIndexNotOfTypes(int[] types) {
        // Walks mediaList backwards and returns the first index whose item type is outside types.
        // A null entry counts as outside, so its index is returned. Example: types {5} over item
        // types [3, 5, 5] returns 0.
        if (mediaList != null) {
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                boolean contains = false;
                if (mediaList.get(i) != null) {
                    for (int type : types) {
                        if (type == mediaList.get(i).getType()) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean removeAt(int position) {
        // Always true here. FoldedCardAdapter returns false when it refills the slot instead of
        // removing the row, so callers should check the result.
        removeItem(position);
        return true;
    }

    public void removeByDynamicId(long dynamicId) {
        // Removal goes through removeAt, so subclass overrides apply; an unknown id does nothing.
        int position = findPositionByDynamicId(dynamicId);
        if (position >= 0) {
            removeAt(position);
        }
    }

    public void removeCard(@Nullable FollowingCard card) {
        if (card != null) {
            // The card is matched by dynamic id, not by identity, so the first card holding that
            // id is removed.
            int position = findPositionByDynamicId(card.getDynamicId());
            if (position >= 0) {
                removeAt(position);
            }
        }
    }

    /**
     * 更新用户的关注状态
     *
     * @param uid    用户id
     */
    public void updateFollowState(long uid, boolean follow, boolean isRepost, FollowingCard card) {
        List<FollowingCard> list = getDataList();
        if (list == null || list.isEmpty()) {
            return;
        }
        // A non-repost change updates every matching card in the list. So does a repost whose card
        // user equals its repost user. If either id is -1, nothing changes.
        if (!isRepost) {
            updateFollowStateInList(uid, follow, list);
        } else {
            long repostUserId = card.getRepostUserId();
            long userId = card.getUserId();
            if (repostUserId != -1 && userId != -1) {
                if (repostUserId == userId) {
                    updateFollowStateInList(uid, follow, list);
                } else {
                    //只需要更新 转发card 里面关注者的状态
                    if (card.isRepostCard() && card.cardInfo instanceof RepostFollowingCard) {
                        // Only this card's displayed follow flags change. isFollowed is stored as
                        // the opposite of follow, as in updateFollowStateOfCard.
                        RepostFollowingCard r = (RepostFollowingCard) card.cardInfo;
                        r.parseAttribute.isHideFollowed = false;
                        r.parseAttribute.isFollowed = !follow;
                        int position = findPositionByDynamicId(card.getDynamicId());
                        if (position >= 0) {
                            // Rebinds the row with payload 1, as every follow update in this class
                            // does.
                            updateCardWithPayload(position, Integer.valueOf(1));
                        }
                    }
                }
            }
        }
    }

    private void updateFollowStateInList(long uid, boolean follow, List<FollowingCard> list) {
        // Scans the whole list because one user can appear on several cards, and rebinds each
        // changed card on its own.
        for (int i = 0; i < list.size(); i++) {
            FollowingCard card = list.get(i);
            boolean found = updateFollowStateOfCard(uid, follow, card);
            if (found) {
                updateCardWithPayload(i, Integer.valueOf(1));
            }
        }
    }

    protected boolean updateFollowStateOfCard(long uid, boolean follow, FollowingCard card) {
        // Checks both the original author inside a repost and the card's own user. Either match
        // clears isHideFollowed, sets isFollowed to the opposite of follow and makes the result
        // true.
        boolean found = false;
        if (card.isRepostCard() && card.cardInfo instanceof RepostFollowingCard) {
            RepostFollowingCard r = (RepostFollowingCard) card.cardInfo;
            if (r.originUser != null && r.originUser.info != null) {
                if (r.originUser.info.uid == uid) {
                    //只更新展示的关注状态
                    r.parseAttribute.isHideFollowed = false;
                    r.parseAttribute.isFollowed = !follow;
                    found = true;
                }
            }
        }
        if (card.getUserId() == uid) {
            card.parseAttribute.isHideFollowed = false;
            card.parseAttribute.isFollowed = !follow;
            found = true;
        }
        return found;
    }

    /**
     * Forgets the per-list state (the block of the list that a section spans) once the list is
     * replaced.
     */
    protected void resetCardState() {
        setSection(null);
    }

    public int getCardCount() {
        // Total count from the base adapter; FoldedCardAdapter narrows it to its tracked cards.
        return getTotalCount();
    }

    public void replaceItemsExceptTypes(List<FollowingCard> list, int[] types) {
        if (mediaList != null) {
            // Iterates from the end so removals do not shift indices still to be visited. Entries
            // whose type is in types stay; null entries and all others are dropped. Then the new
            // list is appended and everything is refreshed. Nothing happens if mediaList is null.
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                boolean contains = false;
                if (mediaList.get(i) != null) {
                    for (int type : types) {
                        if (type == mediaList.get(i).getType()) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    mediaList.remove(mediaList.get(i));
                }
            }
            mediaList.addAll(list);
            refreshAll();
        }
    }
}
