/*
 * Loads deal cards page by page and hands them to the view. loadData skips overlapping or
 * exhausted loads and runs fetchDealFollowing on an IO thread. There, convertCards turns each raw
 * deal card into a following card, which is then parsed. Back on the main thread, loadData stores
 * the next offset and tip, prepends a sort header on refresh, and updates hasMore. The offset,
 * loading and hasMore fields carry state between calls. An orderType set through setOrderType
 * applies to the next fetch and header.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.AppResources8.StringRes2;
import app.player.DealFollowingContract.Presenter;
import app.player.DealFollowingContract.View2;

import com.bilibili.bplus.followingcard.api.entity.DealFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.DealFollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.DealInfo;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardDescription;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DealFollowingPresenter extends BaseFeedPresenter<View2> implements Presenter {
    /**
     * Cursor from the last successful load. A refresh ignores it and starts from the first page.
     */
    private String offset;
    private String preToast;
    private String orderType = "composite";
    /**
     * loading blocks overlapping requests. hasMore stops further next-page loads once an empty or
     * short page arrives, but a refresh still goes through.
     */
    protected boolean loading;
    protected boolean hasMore = true;

    public DealFollowingPresenter(View2 view2) {
        super(view2);
    }

    public FollowingCard<Pair2<Integer,String>> buildSortCard(int total, String orderType) {
        // The header card uses a fixed card type and carries the total count and the sort label as
        // a pair.
        FollowingCard<Pair2<Integer,String>> card = new FollowingCard<>(-10086);
        card.cardInfo = Pair2.of(total, orderType);
        return card;
    }

    public void loadData(final Context context, final boolean refresh) {
        if (loading) return;
        if (!refresh && !hasMore)  return;
        loading = true;
        // Read once at call time, before the asynchronous request starts.
        final String offset = this.offset;
        fetchDealFollowing(refresh?null:offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshableSubscriber<DealFollowingInfo>(view) {
                    @Override
                    public void onFailed(Throwable t) {
                        loading = false;
                        view.showEmpty();
                    }

                    @Override
                    public void onSuccess(@Nullable DealFollowingInfo data) {
                        loading = false;
                        // An empty result ends paging: a refresh shows the error state, and a
                        // next-page load shows the empty view.
                        if (data==null || data.cards==null || data.cards.isEmpty()) {
                            if (refresh) {
                                view.showError();
                            } else {
                                view.showEmptyView();
                            }
                            hasMore = false;
                            return;
                        }
                        preToast = data.preToast;
                        DealFollowingPresenter.this.offset = data.currentOffset;
                        List<FollowingCard> cards = data.normalCards;
                        if (refresh) {
                            // Only a refresh adds the sort header, so it appears once at the top
                            // of the list.
                            addSortHeader(context, cards, data.total);
                        }
                        view.showCards(refresh, cards);
                        // A page of fewer than 30 cards is taken as the last one. With 30 cards
                        // paging continues; with 12, hasMore becomes false and the empty view is
                        // shown right after the cards.
                        hasMore = !(data.cards==null || data.cards.size() < 30);
                        if (!hasMore) {
                            view.showEmptyView();
                        }
                    }
                });
    }

    public String getTipText(Context context) {
        // Uses the tip from the last successful load, and falls back to the resource text when
        // that tip is null or empty.
        if (preToast!=null && !preToast.equals("")) {
            return preToast;
        } else {
            return context.getString(StringRes2.following_deal_repost_7day_tip);
        }
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    private Observable<DealFollowingInfo> fetchDealFollowing(@Nullable String offset) {
        // Both the request and the card conversion run inside the observable, so with
        // subscribeOn(io) they stay off the main thread. normalCards is filled in before the
        // subscriber sees the result. orderType is read when the callable runs.
        return Observable.fromCallable(() -> FollowingNetApi.getDealFollowingCards2(offset, orderType))
                .doOnNext(dealFollowingInfo -> {
                    if (dealFollowingInfo!=null && dealFollowingInfo.cards!=null) {
                        List<FollowingCard> normalCards = convertCards(dealFollowingInfo.cards);
                        CardDeserializeHelper.parseCards(normalCards, CardDeserializeHelper.AttentionType.NO_DEAL_ATTENTION);
                        dealFollowingInfo.normalCards = normalCards;
                    }
                });
    }

    @Nullable
    List<FollowingCard> convertCards(List<DealFollowingCard> cards) {
        // Returns null rather than an empty list for no input. Entries without a card are skipped,
        // so the result can be shorter than the input.
        if(cards == null || cards.isEmpty()) return null;
        List<FollowingCard> normalCards = new ArrayList<>();
        for (DealFollowingCard dealCard : cards) {
            if (dealCard.card == null) continue;
            FollowingCard card = dealCard.card;
            if (card.getDescription() == null) {
                card.description = new FollowingCardDescription();
            }
            // Each card gets the deal details, the deal's creation time as its timestamp, and a
            // follow flag that is true only when the raw value is 1.
            card.description.dealInfo = new DealInfo(dealCard.orderId, dealCard.rewardString, dealCard.repostContent);
            card.description.timeStamp = dealCard.createTime;
            card.parseAttribute.isFollowed = dealCard.isFollowed==1;
            card.setAsDealCard();
            normalCards.add(card);
        }
        return normalCards;
    }

    protected void addSortHeader(Context context, List<FollowingCard> normalCards, int total) {
        if (normalCards==null || normalCards.isEmpty()) return;
        String tips = context.getString(StringRes2.order_by_composite);
        // Any order type other than "time" or "price" keeps the composite label.
        if (orderType.equals("time")) {
            tips = context.getString(StringRes2.order_by_time);
        }
        if (orderType.equals("price")) {
            tips = context.getString(StringRes2.order_by_price);
        }
        // Inserting at index 0 needs a mutable list; convertCards returns an ArrayList.
        normalCards.add(0, buildSortCard(total, tips));
    }
}
