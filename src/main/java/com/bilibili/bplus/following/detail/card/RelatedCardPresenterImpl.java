/*
 * Loads the data behind a dynamic's detail card and its related cards, and pushes results to a
 * RelatedCardView on the main thread. Card loads wrap a blocking
 * FollowingNetApi.getFollowingDetailInfo call in an RxJava Observable subscribed on the io
 * scheduler; the response's attention uids go into AttentionCache, and the card is run through
 * CardDeserializeHelper before delivery. refreshCardFollow zips a card fetch with a follow check
 * so that one update carries both. detailType supplies the page name for every detail request,
 * while sourceIndex supplies the source label only for refreshCardFollow. Follow status and
 * related cards use callback-style ApiCallback requests.
 */
package com.bilibili.bplus.following.detail.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import app.player.FollowingRouteHelper;
import app.player.BaseFeedPresenter;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.following.help.PlayParamsHelper;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.RelatedCardInfo;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.FollowStatus;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RelatedCardPresenterImpl extends BaseFeedPresenter<RelatedCardContract.RelatedCardView> implements RelatedCardContract.RelatedCardPresenter {
    /**
     * Read by getPageName: 0 gives feed_detail, 1 or 33 give space_detail, and anything else,
     * including the default -1, gives an empty name.
     */
    private int detailType = -1;

    /**
     * Used only by refreshCardFollow; the default -1 maps to an empty label in sourceLabel.
     */
    private int sourceIndex = -1;

    /**
     * Receives the card emitted by loadDynamicCard and loadCardOfUser on the main thread.
     */
    private Subscriber<FollowingCard> cardSubscriber = new Subscriber<FollowingCard>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (view != null && !view.isViewAttached()) {
                view.showEmpty();
            }
        }

        @Override
        public void onNext(FollowingCard followingCard) {
            handleCard(followingCard);
        }

        public void handleCard(FollowingCard card) {
            if (view == null || view.isViewAttached()) return;
            // A null card shows the error state; otherwise the card goes to setWifiAutoPlay with
            // isChanged false.
            if (card != null) {
                view.setWifiAutoPlay(card, false);
            } else {
                view.showError();
            }
        }
    };

    RelatedCardPresenterImpl(RelatedCardContract.RelatedCardView view) {
        super(view);
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public void setSourceIndex(int index) {
        this.sourceIndex = index;
    }

    /**
     * Re-fetches the given card by its dynamic id, using the card's request id as the from value
     * and sourceIndex as the source, together with whether the current user follows the card's
     * author.
     */
    public void refreshCardFollow(Context context, FollowingCard card) {
        Observable<FollowingCard> cardObservable = fetchDynamicCardObservable(
                context,
                BiliAccount.getInstance(context).getMid(),
                card.getDynamicId(),
                GoodsCardHelper.getRequestId(card),
                sourceIndex
        );
        Observable<Boolean> followObservable = checkFollowing(context, card.getUserId());
        // zip waits for one item from each side and emits them as a Pair, follow flag first and
        // card second, so onNext runs with both results.
        Observable.zip(
                cardObservable,
                followObservable,
                (card1, b) -> Pair.create(b, card1)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pair<Boolean, FollowingCard>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Pair<Boolean, FollowingCard> booleanFollowingCardPair) {
                        handleFollowResult(booleanFollowingCardPair);
                    }

                    public void handleFollowResult(Pair<Boolean, FollowingCard> booleanFollowingCardPair) {
                        if (view == null || view.isViewAttached()) return;
                        if (booleanFollowingCardPair != null && booleanFollowingCardPair.second != null) {
                            // The follow flag is written into the fresh card's parseAttribute
                            // before it is shown, so the view gets the card and its follow state
                            // in one update.
                            booleanFollowingCardPair.second.parseAttribute.isFollowed = booleanFollowingCardPair.first;
                            view.setWifiAutoPlay(booleanFollowingCardPair.second, false);
                        } else {
                            view.showError();
                        }
                    }
                });
    }

    /**
     * cardLocation becomes the source label through sourceLabel, so 0 sends outer, 1 sends inner
     * and any other value sends an empty label.
     */
    public void loadDynamicCard(Context context, long dynamicId, String eventShowId, int cardLocation) {
        fetchDynamicCardObservable(
                context,
                BiliAccount.getInstance(context).getMid(),
                dynamicId,
                eventShowId,
                cardLocation
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cardSubscriber);
    }

    /**
     * Same as loadDynamicCard, but the request goes by user: the first id slot is 0, and dynamicId
     * and userId fill the next two.
     */
    public void loadCardOfUser(Context context, long dynamicId, long userId, String from, int index) {
        fetchUserCardObservable(context, BiliAccount.getInstance(context).getMid(), dynamicId, userId, from, index)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cardSubscriber);
    }

    public void loadFollowStatus(Context context, long upId) {
        // No request is made when upId is the current user's own mid.
        long uid = BiliAccount.getInstance(context).getMid();
        if (uid == upId) return;
        FollowingNetApi.loadUpFollowStatus(
                upId,
                new ApiCallback<FollowStatus>() {
                    @Override
                    public void onDataSuccess(@Nullable FollowStatus followStatus) {
                        if (followStatus != null) {
                            // A non-zero follow means followed; for example, follow 0 calls
                            // setFollowed(false).
                            view.setFollowed(followStatus.follow == 0 ? false : true);
                            view.setFollowEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.setFollowed(true);
                        view.setFollowEnabled(true);
                    }

                    @Override
                    public boolean isCanceled() {
                        return view == null || view.isViewAttached();
                    }
                });
    }

    /**
     * Returns null for a null or empty string; otherwise parses with fastjson and runs the card
     * through deserializeCard, and exceptions from JSON.parseObject are not caught here.
     */
    public FollowingCard parseCard(String json) {
        if (TextUtils.isEmpty(json)) return null;
        FollowingCard followingCard = JSON.parseObject(json, FollowingCard.class);
        followingCard = deserializeCard(followingCard);
        return followingCard;
    }

    /**
     * Fetches one page of related dynamics for the given dynamic, viewer uid and author userId.
     */
    public void loadRelatedCards(Context context, long dynamicId, long uid, long userId, int pageNum) {
        FollowingNetApi.loadRelatedCardInfo(
                dynamicId,
                uid,
                pageNum,
                userId,
                new ApiCallback<RelatedCardInfo>() {
                    @Override
                    public void onDataSuccess(@Nullable RelatedCardInfo cardInfo) {
                        // A null info or a null relatedDynamics list returns without touching the
                        // view.
                        if (cardInfo == null || cardInfo.relatedDynamics == null) {
                            return;
                        }
                        int size = cardInfo.relatedDynamics.size();
                        for (int i = 0; i < size; i++) {
                            // Each related card goes through deserializeCard before the whole info
                            // is handed to showRelatedCards.
                            deserializeCard(cardInfo.relatedDynamics.get(i));
                        }
                        view.showRelatedCards(cardInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public boolean isCanceled() {
                        return view == null || view.isViewAttached();
                    }
                });
    }

    /**
     * Emits true without a request when userId is the current user's mid; otherwise it calls the
     * blocking getUpFollowStatus on subscription and emits true only for a non-null status with a
     * non-zero follow.
     */
    private Observable<Boolean> checkFollowing(Context context, long userId) {
        long uid = BiliAccount.getInstance(context).getMid();
        if (uid == userId) return Observable.just(true);
        return Observable.fromCallable(() -> {
            FollowStatus followStatus = FollowingNetApi.getUpFollowStatus(userId);
            return followStatus != null && followStatus.follow != 0;
        })
                .onErrorReturn(throwable -> true);
    }

    /**
     * Maps a source index to the label sent with detail requests: 0 gives outer, 1 gives inner,
     * and any other value, negative or not, gives an empty string.
     */
    private String sourceLabel(int index) {
        if (index < 0) {
            return "";
        }
        switch (index) {
            case 0:
                return "outer";
            case 1:
                return "inner";
            default:
                return "";
        }
    }

    /**
     * Nothing is requested until subscription, but flag is read from the context when this method
     * is called; getPageName and sourceLabel run inside the callable, so they use detailType as it
     * is at request time.
     */
    private Observable<FollowingCard> fetchDynamicCardObservable(Context context, long uid, long dynamicId, String from, int sourceIndex) {
        final int flag = FollowingRouteHelper.getFlag(context);
        return Observable.fromCallable(() -> FollowingNetApi.getFollowingDetailInfo(
                uid, dynamicId, 0L, 0L, flag,
                PlayParamsHelper.buildPlayParams(flag), from, getPageName(),
                sourceLabel(sourceIndex)
        ))
                .map(biliFollowingList -> {
                    FollowingCard card;
                    // A null response yields an empty FollowingCard rather than null, while a
                    // non-null response yields its mCard, which may itself be null.
                    if (biliFollowingList != null) {
                        AttentionCache.getInstance().addUids(biliFollowingList.attentions);
                        // The uids move into AttentionCache, and the list is dropped from the
                        // response after that.
                        biliFollowingList.attentions = null;
                        card = biliFollowingList.mCard;
                    } else {
                        card = new FollowingCard();
                    }
                    return card;
                })
                .doOnNext(card -> {
                    // The return value of deserializeCard is not used here, so the emitted card is
                    // the object that map produced.
                    deserializeCard(card);
                });
    }

    @NonNull
    private String getPageName() {
        String pageName = "";
        switch (detailType) {
            case 0:
                pageName = "feed_detail";
                break;
            case 1:
            case 33:
                pageName = "space_detail";
                break;
            default:
                break;
        }
        return pageName;
    }

    /**
     * Mirrors fetchDynamicCardObservable with the ids shifted, including the same cold-start and
     * flag timing.
     */
    private Observable<FollowingCard> fetchUserCardObservable(Context context, long uid, long dynamicId, long userId, String from,int sourceIndex) {
        final int flag = FollowingRouteHelper.getFlag(context);
        return Observable.fromCallable(() -> FollowingNetApi.getFollowingDetailInfo(
                uid, 0L, dynamicId, userId, flag,
                PlayParamsHelper.buildPlayParams(flag), from, getPageName(),
                sourceLabel(sourceIndex)
        ))
                .map(biliFollowingList -> {
                    FollowingCard card;
                    if (biliFollowingList != null) {
                        AttentionCache.getInstance().addUids(biliFollowingList.attentions);
                        biliFollowingList.attentions = null;
                        card = biliFollowingList.mCard;
                    } else {
                        card = new FollowingCard();
                    }
                    return card;
                })
                .doOnNext(card -> {
                    deserializeCard(card);
                });
    }

    /**
     * Wraps the card in a one-element list because parseCards takes a list, then returns whatever
     * element sits first after parsing; null in gives null out.
     */
    private FollowingCard deserializeCard(FollowingCard card) {
        if (card == null) return null;
        List<FollowingCard> cards = new ArrayList<>();
        cards.add(card);
        CardDeserializeHelper.parseCards(cards, false);
        return cards.get(0);
    }
}
