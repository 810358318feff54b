/*
 * Drives the main following feed: paged card loads, a hot topic and a nearby-activity count. Each
 * is fetched on the io scheduler or through an api callback and shown on the main thread. Results
 * go through an OrderedTaskRunner keyed by the slot ids in cardTypes. A source either posts its
 * view update under its slot or completes the slot when it has nothing to show. The pageNum,
 * loading and hasMore fields gate loadFollowing, so only one page request runs at a time and
 * paging stops once the server reports no more. cancelLoads resets the runner.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.base.AppPreferences;
import com.bilibili.bplus.following.help.FollowingPermissionHelper;
import com.bilibili.bplus.following.help.PlayParamsHelper;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.NearlyNumCard;
import com.bilibili.bplus.followingcard.api.entity.RecommendFollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.helper.OrderedTaskRunner;
import com.bilibili.bplus.followingcard.net.ErrorToastHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowingFeedPresenter2 extends BaseFeedPresenter<FollowingContract.View2> implements FollowingContract.Presenter {

    /**
     * Next page to request. fetchFollowingPage sets it to 2 after a page-1 load and increments it
     * after any other load.
     */
    private int pageNum = 1;
    /**
     * Set when a request starts and cleared in each onSuccess and onFailed, so overlapping
     * loadFollowing calls are dropped.
     */
    private boolean loading;
    /**
     * Mirrors the last response's hasMore flag; once it is false, only a refresh call lets loading
     * resume.
     */
    private boolean hasMore = true;
    // task ids: 0 follow list, 1 load more, 2 hot topic, 3 nearby count
    int[] cardTypes = new int[]{0, 1, 2, 3};
    /**
     * Every postTask and complete call below must use an id from cardTypes. Slot 1 is completed
     * only through markLoading.
     */
    OrderedTaskRunner loadTracker = new OrderedTaskRunner(cardTypes);

    public FollowingFeedPresenter2(FollowingContract.View2 mView) {
        super(mView);
    }

    public void cancelLoads() {
        loadTracker.reset();
    }

    public void loadFollowing(Context context, long uid, boolean isRefresh, boolean isLoadMore) {
        // A refresh reopens paging before the gate below is checked, even after the server
        // reported no more pages.
        if (isRefresh)
            hasMore = true;

        if (loading || !hasMore)
            return;

        loading = true;
        // With isLoadMore set, the cached hot card is emitted and then page 1 is fetched.
        // Otherwise loadNextPage runs and receives isRefresh as its own flag.
        if (isLoadMore) {
            loadFirstPage(context, uid);
        } else {
            loadNextPage(context, uid, isRefresh);
        }
    }

    public void loadHotTopic() {
        FollowingNetApi.loadHotTopicWithPic(new ApiCallback<HotTopic>() {
            @Override
            public void onSuccess(@Nullable HotTopic data) {
                // The topic goes to the view as slot 2's task rather than directly, so the update
                // passes through the runner.
                loadTracker.postTask(2, () -> {
                    applyHotTopic(data);
                });

            }

            private void applyHotTopic(@Nullable HotTopic data) {
                // A null topic or a null list is still passed to the view. Only a present list has
                // each TopicInfo parsed first.
                if (data == null || data.list == null) {
                    view.showHotTopic(data);
                    return;
                }
                for (TopicInfo topicInfo : data.list) {
                    topicInfo.parse();
                }
                view.showHotTopic(data);
            }

            @Override
            public void onError(Throwable t) {
                // A failed request posts nothing, so slot 2 is completed instead.
                loadTracker.complete(2, true);
            }

            @Override
            public boolean isCanceled() {
                // When this is true, the callback reports itself canceled and completes slot 2 in
                // the same step.
                boolean detached = view == null || view.isViewAttached();
                if (detached) {
                    loadTracker.complete(2, true);
                }
                return detached;
            }
        });

    }

    private void loadFirstPage(Context context, long uid) {
        // The cached pair, flagged true, comes before the network pair, flagged false. If the
        // whole concatenation emits nothing, switchIfEmpty turns that into a
        // NoSuchElementException error.
        loadCachedHotCard(context)
                .concatWith(fetchFollowingPage(context, uid, true, true))
                .switchIfEmpty(Observable.error(new NoSuchElementException()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshableSubscriber<Pair<Boolean, RecommendFollowingInfo>>(view) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoadComplete();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        loading = false;
                        view.showEmpty();
                        onLoadComplete();

                    }

                    @Override
                    public void onSuccess(@Nullable Pair<Boolean, RecommendFollowingInfo> result) {
                        loading = false;
                        // Precedence reads as result == null || (!first && second == null). A null
                        // pair, or a network pair with no body, shows the error view.
                        if (result == null || !result.first && result.second == null) {
                            view.showError();
                        } else if (!result.first || (result.second != null && result.second.cards != null && !result.second.cards.isEmpty())) {
                            view.showCards(insertLocationCard(context, result.second.cards), pageNum, true);
                            // The cached pair always has hasMore forced to 0, so showing it also
                            // calls showEmptyView.
                            if (result.second.hasMore == 0) {
                                view.showEmptyView();
                            }
                        }

                    }
                });
    }

    public void onLoadComplete() {
        // Slot 0 is completed and the loader hidden together, 500 ms later, through the view's
        // postDelayed.
        view.postDelayed(() -> {
            loadTracker.complete(0, true);
            view.hideLoading();
        }, 500);
    }

    public void markLoading() {
        // Completes slot 1 without any view update of its own.
        loadTracker.complete(1, true);
    }

    private void loadNextPage(Context context, long uid, boolean isLoadMore) {
        // async is false here, so errors are not turned into an empty stream and flow on to the
        // subscriber.
        fetchFollowingPage(context, uid, false, isLoadMore)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshableSubscriber<Pair<Boolean, RecommendFollowingInfo>>(view) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoadComplete();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        loading = false;
                        view.showEmpty();
                        onLoadComplete();
                    }

                    @Override
                    public void onSuccess(@Nullable Pair<Boolean, RecommendFollowingInfo> result) {
                        loading = false;
                        // A missing pair, body or list, or an empty list, still calls showCards
                        // with null so the view gets a call for this page.
                        if (result == null || result.second == null || result.second.cards == null || result.second.cards.isEmpty()) {
                            view.showCards(null, pageNum, isLoadMore);
                            return;

                        }
                        // The location prompt card is considered only when the flag is set; other
                        // pages are shown as received.
                        if (isLoadMore) {
                            view.showCards(insertLocationCard(context, result.second.cards), pageNum, isLoadMore);
                        } else {
                            view.showCards(result.second.cards, pageNum, isLoadMore);
                        }
                        if (result.second.hasMore == 0) {
                            view.showEmptyView();
                        }
                    }
                });
    }

    private Observable<Pair<Boolean, RecommendFollowingInfo>> loadCachedHotCard(Context context) {
        // An exception outside the inner try, such as one from reading preferences, ends this
        // stream empty through onErrorResumeNext.
        return Observable.fromCallable(() -> {
            // Reads the JSON saved under "hotCard". A blank or missing value gives an empty
            // RecommendFollowingInfo, still flagged true.
            String cache = AppPreferences.getInstance(context).getString("hotCard", "");
            if (!TextUtils.isEmpty(cache)) {
                RecommendFollowingInfo hotCache;
                try {
                    hotCache = JSON.parseObject(cache, RecommendFollowingInfo.class);
                    CardDeserializeHelper.parseCards(hotCache.cards, CardDeserializeHelper.AttentionType.HAS_IS_ATTENTION);
                    // Forced to 0 so onSuccess treats the cached page as the last one.
                    hotCache.hasMore = 0;
                } catch (Exception e) {
                    // A parse failure falls back to the same empty pair as a blank cache instead
                    // of failing the stream.
                    return Pair.create(true, new RecommendFollowingInfo());
                }
                return Pair.create(true, hotCache);
            } else {
                return Pair.create(true, new RecommendFollowingInfo());
            }
        }).onErrorResumeNext(Observable.empty());
    }

    private Observable<Pair<Boolean, RecommendFollowingInfo>> fetchFollowingPage(Context context, long uid, boolean async, boolean isLoadMore) {
        Observable<Pair<Boolean, RecommendFollowingInfo>> loader =
                Observable.fromCallable(() -> {
                            int flag = FollowingRouteHelper.getFlag(context);
                            // The flag selects page 1 whatever pageNum is. For example, pageNum 5
                            // with the flag set requests page 1, and afterwards pageNum becomes 2.
                            int page = isLoadMore ? 1 : pageNum;
                            return FollowingNetApi.getRecommendFollowingInfo2(uid, page, flag, PlayParamsHelper.buildPlayParams(flag));
                        }
                )
                        .doOnNext(result -> {
                            if (result != null) {
                                // These side effects run on the io thread before mapping.
                                // Attention states go into the shared AttentionCache, cards are
                                // deserialized, and pageNum and hasMore advance.
                                AttentionCache.getInstance().updateFromAttention(result.attentions);
                                CardDeserializeHelper.parseCards(result.cards, CardDeserializeHelper.AttentionType.HAS_IS_ATTENTION);
                                if (isLoadMore) {
                                    pageNum = 2;
                                } else {
                                    ++pageNum;
                                }
                                hasMore = result.hasMore != 0;
                            }
                        })
                        .map(result -> Pair.create(false, result));
        // Only loadFirstPage passes async as true, so only that path turns a network error into an
        // empty stream. The view feedback is scheduled on a main-thread worker because this code
        // runs on io.
        if (async) {
            loader = loader
                    .onErrorResumeNext(e -> {
                        if (view != null && !view.isViewAttached()) {
                            loading = false;
                            AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                                view.setEmptyState(false);
                                view.showEmpty();
                                // An api error with a code other than 500001 shows the server's
                                // message. That code and every other error go through
                                // ErrorToastHelper.
                                if (e instanceof BiliApiException && ((BiliApiException) e).mCode != 500001) {
                                    view.onResultMessage(e.getMessage());
                                } else {
                                    ErrorToastHelper.showError(view, e);
                                }
                            });
                            // Both branches end empty, so after a network error in loadFirstPage
                            // only the cached pair, if any, reaches the subscriber.
                            return Observable.empty();
                        }
                        return Observable.empty();
                    });
        }
        return loader;
    }

    public List<FollowingCard> insertLocationCard(Context context, List<FollowingCard> result) {
        if (context != null && result != null) {
            // The prompt is added only when location permission is missing and there are at least
            // two cards. It goes at index 1, right after the first card.
            if (!FollowingPermissionHelper.hasLocationPermission(context) && result.size() > 1) {
                // The key is per account mid. The default of 0 stands for no recorded close, and
                // it always passes the 72-hour test.
                long lastCloseTime = AppPreferences.getInstance(context).getLong("lbs_nearly_setting_close_time" + BiliAccount.getInstance(context).getMid(), 0l);
                long diff = new Date().getTime() - lastCloseTime;
                // A close 80 hours ago gives 80 ≥ 72, so the card is inserted; a close 10 hours
                // ago skips it.
                if (TimeUnit.MILLISECONDS.toHours(diff) >= 72) {
                    // location settings prompt card
                    FollowingCard retCard = new FollowingCard(-11014);
                    // The caller's list is changed in place and the same reference is returned.
                    result.add(1, retCard);
                }
            }
        }
        return result;
    }

    public void loadNearbyNumber(Context context) {
        if (context == null) {
            return;
        }
        // Without location permission nothing is requested and slot 3 is not touched here.
        if (FollowingPermissionHelper.hasLocationPermission(context)) {
            LocationHelper.getInstance(AppHolder.getApplication()).requestLocation((location, code, errorInfo) -> {
                // Only code 0 leads to the count request; other codes leave slot 3 untouched.
                if (code == 0) {
                    Observable.fromCallable(() -> {
                        return FollowingNetApi.getNearbyDynamicNum(location.getLatitude(), location.getLongitude());
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                            // isDone is checked first so slot 3 is not completed twice.
                            if (!loadTracker.isDone(3)) {
                                loadTracker.complete(3, true);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            loadTracker.complete(3, true);
                        }


                        @Override
                        public void onNext(Object object) {
                            // The raw Observer delivers Object, which is cast to NearlyNumCard.
                            handleNearlyNum((NearlyNumCard) object);
                        }

                        public void handleNearlyNum(NearlyNumCard result) {
                            loadTracker.postTask(3, () -> {
                                applyNearlyNum(result);
                            });
                        }


                        private void applyNearlyNum(NearlyNumCard data) {
                            // A null card results in a posted task that shows nothing.
                            if (data != null) {
                                view.showNearlyNum(data, location);
                            }
                        }
                    });
                }
            });
        }
    }
}
