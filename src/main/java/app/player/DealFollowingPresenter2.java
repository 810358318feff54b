/*
 * Loads offset-based pages of invite-order deal cards through FollowingNetApi for the deal view,
 * and also fetches the pending order count and sends refusals. A page request runs on an io
 * thread, where each card is marked followed or not from the response's followed uid list, then
 * converted and parsed into FollowingCard objects before reaching the main thread. The inherited
 * loading and hasMore flags gate loadData, nextOffset carries the position between pages, and
 * loadType, set from outside, picks what a non-empty response shows.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.DealFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.InviteFollowingInfo;
import com.bilibili.bplus.followingcard.net.entity.OrderCount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DealFollowingPresenter2 extends DealFollowingPresenter implements DealContract.DealPresenter {

    /**
     * Offset the server returned with the last shown page; used when loadData is not initializing.
     */
    private long nextOffset;
    /**
     * Set through setLoadType; -1 and 0 make a non-empty response show the empty or error state,
     * and any other value shows the cards and is passed on for the sort header.
     */
    private int loadType;

    /**
     * Must be non-null: both count callbacks call it without a check.
     */
    private OrderCountListener countListener;

    public DealFollowingPresenter2(DealContract.DealView view, OrderCountListener countListener) {
        super(view);
        this.countListener = countListener;
    }


    /**
     * The work in doOnNext runs on the subscribing io thread, before the result is observed on the
     * main thread.
     */
    private Observable<InviteFollowingInfo> requestInvites(long offset) {
        return Observable
                .fromCallable(() -> FollowingNetApi.getAllElectInviteOrder2(offset))
                .doOnNext(feeds -> {
                    if (feeds != null && feeds.cards != null) {
                        // Without a followed uid list, isFollowed is left as it was on every card.
                        if (feeds.attentions != null && feeds.attentions.uids != null) {
                            for (DealFollowingCard item : feeds.cards) {
                                if (item != null && item.card != null)
                                    item.isFollowed = feeds.attentions.uids.contains(item.card.getUserId()) ? 1 : 0;
                            }
                        }

                        List<FollowingCard> cards = convertCards(feeds.cards);
                        CardDeserializeHelper.parseCards(cards, CardDeserializeHelper.AttentionType.NO_DEAL_ATTENTION);
                        feeds.normalCards = cards;

                    }
                });
    }

    @Override
    protected void addSortHeader(Context context, List<FollowingCard> cards, int index) {
        // Inserts at position 0 regardless of context, which is unused here.
        cards.add(0, buildSortCard(index, null));
    }

    @Override
    public void loadData(Context context, boolean initialize) {
        // Skips when a load is running, and skips a follow-up page once hasMore is false; an
        // initializing call ignores hasMore and starts from offset 0.
        if (loading || (!initialize && !hasMore)) return;
        loading = true;
        long to = nextOffset;
        requestInvites(initialize ? 0 : to)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshableSubscriber<InviteFollowingInfo>(view) {
                    @Override
                    public void onFailed(Throwable t) {
                        loading = false;
                        view.showEmpty();
                    }

                    @Override
                    public void onSuccess(@Nullable InviteFollowingInfo result) {
                        loading = false;

                        // An empty or missing card list ends paging whether or not this was the
                        // first load.
                        if (result == null || result.cards == null || result.cards.isEmpty()) {
                            if (initialize) {
                                view.showError();
                            } else {
                                view.showEmptyView();
                            }
                            hasMore = false;
                        } else {
                            if (loadType == -1) {
                                view.showEmpty();
                            } else if (loadType == 0) {
                                view.showError();
                            } else {
                                nextOffset = result.offset;
                                List<FollowingCard> cards = result.normalCards;
                                // Only the first page gets the sort header, built from loadType.
                                if (initialize) addSortHeader(context, cards, loadType);
                                view.showCards(initialize, cards);

                                // Fewer than 30 cards in a page ends paging: 30 cards keep hasMore
                                // true, 29 set it false and show the end view.
                                hasMore = result.cards != null && result.cards.size() >= 30;
                                if (!hasMore) {
                                    view.showEmptyView();
                                }
                            }
                        }
                    }
                });
    }


    public void loadOrderCount() {
        Observable.fromCallable(FollowingNetApi::getElectInviteOrderCount2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failure is reported as a count of -1 to both the listener and the view.
                        countListener.onCountChanged(-1);
                        ((DealContract.DealView) view).showOrderCount(-1);
                    }

                    @Override
                    public void onNext(Object o) {
                        onCount((OrderCount) o);
                    }

                    public void onCount(OrderCount count) {
                        countListener.onCountChanged(count.count);
                        ((DealContract.DealView) view).showOrderCount(count.count);
                    }
                });
    }

    @Override
    protected void refuseOrder(FollowingCard card, boolean refuse) {
        // The superclass step runs first, even for a card without deal info.
        super.refuseOrder(card, refuse);
        if (card == null || card.description == null || card.description.dealInfo == null)
            return;
        long orderId = card.description.dealInfo.orderId;
        long userId = card.getUserId();
        // refuse true sends both the order id and the card's user id; false sends only the order
        // id.
        if (refuse) {

            FollowingNetApi.refuseElectInviteForUser(orderId, userId, createRefuseCallback());
        } else {
            FollowingNetApi.refuseElectInvite(orderId, createRefuseCallback());
        }
    }


    private ApiCallback<Void> createRefuseCallback() {
        return new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void result) {
            }

            @Override
            public void onError(Throwable t) {
                // A transport failure shows the generic failure toast.
                view.showToast(R.string.following_refused_failed);
            }

            @Override
            public void onResponse(Call<GeneralResponse<Void>> call, Response<GeneralResponse<Void>> response) {
                super.onResponse(call, response);
                GeneralResponse<Void> info = response.f();
                // A null info counts as failure. A server message, when present, replaces the
                // default toast, and onOrderRefused runs only on success.
                if (info == null) {
                    view.showToast(R.string.following_refused_failed);
                } else if (info.code == 0) {
                    if (info.message != null && !info.message.isEmpty()) {
                        view.showToast(info.message);
                    } else {
                        view.showToast(R.string.following_refused_success);
                    }
                    ((DealContract.DealView) view).onOrderRefused();
                } else {
                    if (info.message != null && !info.message.isEmpty()) {
                        view.showToast(info.message);
                    } else {
                        view.showToast(R.string.following_refused_failed);
                    }

                }

            }
        };
    }


    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    @Override
    public void onDealCard(Context context, FollowingCard card) {
        // Cards without deal info are ignored.
        if (card == null || card.getDescription() == null || card.getDescription().dealInfo == null) {
            return;
        }
        handleDealCard(context, card);
    }

    public interface OrderCountListener {
        /**
         * Receives -1 when the count request fails.
         */
        void onCountChanged(int count);
    }
}
