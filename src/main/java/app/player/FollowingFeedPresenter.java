/*
 * Loads a paged feed of following cards for a view, either straight from the network or by first
 * emitting a cached copy kept in preferences and then the network result, and then loads further
 * pages keyed by the last dynamic id seen. The atomic loading flag keeps requests from
 * overlapping; openDetailWithFlag starts a first-page load, and openDetail appends pages only
 * while hasMore is true. Each successful response goes through applyFolds, which sets
 * followingCards and foldGroups, and then through insertRcmdCards before the view gets the result.
 * requestFeed writes each non-null first-page response back into preferences under keys suffixed
 * with feedType, so the next cached load and the currentCardId sent upstream come from the latest
 * response.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliApiException;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.following.help.PermissionRequestCounter;
import com.bilibili.bplus.following.help.PlayParamsHelper;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingFolder;
import com.bilibili.bplus.followingcard.api.entity.FollowingFolderContainer;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.api.entity.RcmdCardsBean;
import com.bilibili.bplus.followingcard.constant.FollowingPreferences;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.ErrorToastHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Generic over the view so that variants such as FollowingNotifyPresenter, which is checked by
 * instanceof below, share this loading logic.
 */
@SuppressWarnings("unchecked")
public class FollowingFeedPresenter<V extends FollowingListView> extends BaseFeedPresenter<V> implements CardActionNavigator {

    /**
     * hasCache is computed once here from whether a cached JSON string exists for this feedType
     * and is never refreshed, so requestFeed's error path decides on the empty view from the cache
     * state at construction time.
     */
    public FollowingFeedPresenter(Context context, V view, int type) {
        super(view);
        feedType = type;
        preferences = BiliPreferences.getInstance(context);
        hasCache = !TextUtils.isEmpty(preferences.getString("followingInfo" + feedType, ""));
    }

    /**
     * Starts a first-page load only when no load is in progress, and clears finished so that
     * setFinished can mark completion again; isPull picks the cache-then-network path, otherwise
     * only the network is asked.
     */
    @Override
    public void openDetailWithFlag(Context context, long offset, boolean isPull) {
        //设定加载标记为true,表示正在加载
        if (!loading.get()) {
            loading.set(true);
            finished.set(false);
            //request data
            if (isPull) {
                loadCacheThenNetwork(context, offset);
            } else {
                loadFromNetwork(context, offset);
            }
        }
    }

    /**
     * Loads the page after lastDynamicId, passing story_id as the card id; it does nothing once
     * hasMore is false or while a load runs. pageNum is incremented on every success, including
     * empty pages, and is sent with the next request.
     */
    @Override
    public void openDetail(Context context, long story_id) {
        if (hasMore && !loading.get()) {
            loading.set(true);//设定加载(请求网络请求刷新界面)表示
            requestMore(context, story_id, lastDynamicId.get())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RefreshableSubscriber<FollowingInfo>(view) {
                        @Override
                        public void onSuccess(@Nullable FollowingInfo info) {
                            loading.set(false);//设定加载(请求网络请求刷新界面)表示
                            pageNum++;
                            // An empty page ends paging: hasMore stays false, so later calls do
                            // nothing until a first-page success sets it back to true.
                            if (info == null || info.cards == null || info.cards.isEmpty()) {
                                (view).handleLoadResult(null, null, true);
                                (view).showEmptyView();
                                hasMore = false;
                                return;
                            }

                            if (info.cards != null && !info.cards.isEmpty()) {
                                // The cursor is taken before applyFolds removes folded cards from
                                // info.cards, so it is the last nonzero id of the unfolded page.
                                lastDynamicId.set(findLastDynamicId(info.cards));
                            }

                            // applyFolds replaces followingCards with this page's cards alone, so
                            // the view receives only the new page.
                            applyFolds(info);
                            (view).handleLoadResult(followingCards, foldGroups, info.isFollowingRecommendOpen());
                            hasMore = info.hasMore();
                            if (!hasMore) {
                                (view).showEmptyView();
                            }
                        }

                        @Override
                        public void onFailed(Throwable e1) {
                            // A failure only clears loading; hasMore and pageNum are unchanged, so
                            // the next call requests the same page again.
                            loading.set(false);//设定加载(请求网络请求刷新界面)表示
                        }
                    });
        }
    }

    /**
     * Called from onCompleted and onFailed of both first-page subscribers.
     */
    protected void setFinished() {
        finished.set(true);
    }

    /**
     * Empty hook; it does nothing here.
     */
    public void onFragmentSelected(Fragment fragment) {
    }


    /**
     * Maps the first dynamic id of each fold to the cards hidden under it; applyFolds clears and
     * rebuilds it for every response.
     */
    protected LongSparseArray2<List<FollowingCard>> foldGroups = new LongSparseArray2<>();
    /**
     * Read from preferences inside requestFeed on the io thread, then handed to onInfoLoaded on
     * the main thread.
     */
    private long currentCardId;
    private List<FollowingCard> followingCards;
    private boolean hasCache;
    /**
     * Paging cursor for requestMore, where 0 means none is known; it is atomic because loadCache
     * and requestFeed write it on the io thread while openDetail writes it on the main thread.
     */
    private AtomicLong lastDynamicId = new AtomicLong(0);

    /**
     * requestFeed is called with isCache false, so network errors reach onFailed, which shows the
     * empty view and marks the load finished.
     */
    private void loadFromNetwork(Context context, long offset) {
        requestFeed(context, offset, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshableSubscriber<Pair<Boolean, FollowingInfo>>(view) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        setFinished();
                    }

                    @Override
                    public void onFailed(Throwable e1) {
                        loading.set(false);
                        (view).showEmpty();
                        setFinished();
                    }

                    @Override
                    public void onSuccess(@Nullable Pair<Boolean, FollowingInfo> info) {
                        loading.set(false);
                        pageNum = 1;
                        // The notify variant counts a response that has only recommend cards as
                        // non-empty, so those cards still reach insertRcmdCards.
                        if (FollowingFeedPresenter.this instanceof FollowingNotifyPresenter) {
                            if (info == null || info.second == null ||
                                    ((info.second.cards == null || info.second.cards.isEmpty()) &&
                                            (info.second.rcmdCards == null || info.second.rcmdCards.size() == 0))) {
                                showRecommendOnly(info);
                                return;
                            }
                        } else {
                            if (info == null || info.second == null || info.second.cards == null || info.second.cards.isEmpty()) {
                                showRecommendOnly(info);
                                return;
                            }
                        }
                        FollowingInfo followingInfo = info.second;
                        // onInfoLoaded sees the info before applyFolds removes folded cards from
                        // it.
                        onInfoLoaded(info.second, currentCardId);
                        applyFolds(followingInfo);
                        // A true result means the view already received a recommend-only list, so
                        // the normal result handling is skipped.
                        if (insertRcmdCards(info)) {
                            return;
                        }
                        (view).handleLoadResultAt(followingCards, foldGroups,
                                false, followingInfo.updateNum, followingInfo.isFollowingRecommendOpen());
                        // The view always gets a NotificationInfo, with zero counts when
                        // updateInfo is absent.
                        if (followingInfo.updateInfo != null) {
                            (view).handleNotification(new NotificationInfo(
                                    followingInfo.updateInfo.videoUpdateNum,
                                    followingInfo.updateInfo.dramaUpdateNum
                            ));
                        } else {
                            (view).handleNotification(new NotificationInfo(0, 0));
                        }
                        // A first-page success turns paging back on; a gap of 0 shows the end view
                        // at once.
                        hasMore = true;
                        if (followingInfo.gap == 0) {
                            (view).showEmptyView();
                        }
                    }
                });
    }


    /**
     * Default hook that does nothing; it is called on the main thread with the unfolded info and
     * the currentCardId read during the request.
     */
    protected void onInfoLoaded(FollowingInfo info, long currentCardId) {

    }

    /**
     * Used when a network-only first page has nothing to show: it passes the recommend-open flag
     * to setLoading (false when info is missing) and stops paging.
     */
    private void showRecommendOnly(@Nullable Pair<Boolean, FollowingInfo> info) {
        boolean displayFollowingRecommend = false;
        if (info != null && info.second != null) {
            displayFollowingRecommend = info.second.isFollowingRecommendOpen();
        }
        (view).setLoading(displayFollowingRecommend);
        hasMore = false;
    }

    /**
     * Always stops paging, but updates the view only for a network pair (first is false), so an
     * empty cached emission leaves the view alone while the network answer is pending.
     */
    private void showEmptyState(@Nullable Pair<Boolean, FollowingInfo> info) {
        hasMore = false;
        if (info != null && info.first == false && info.second != null) {
            boolean hide = !info.second.isFollowingRecommendOpen();
            (view).setLoading(!hide);
        }
    }

    /**
     * Only the first recommend bean is used, and callers have already checked that
     * followingInfo.second is non-null. Type 1 replaces the whole list with a -11001 card, one
     * -11000 card per user and a -11002 card, then returns true. Type 2 inserts one -11005 card
     * into followingCards at pos + 1 and falls through. Any other case sends onCardsLoaded(null)
     * and returns false.
     */
    private boolean insertRcmdCards(@NonNull Pair<Boolean, FollowingInfo> followingInfo) {
        if (followingInfo.second.rcmdCards != null && followingInfo.second.rcmdCards.size() > 0
                && followingInfo.second.rcmdCards.get(0).users != null) {
            RcmdCardsBean followingRcmdBean = followingInfo.second.rcmdCards.get(0);
            // Static count shared by every FollowingInfo, overwritten with this bean's user count.
            FollowingInfo.RCMD_CARDS_VALID_COUNT = followingRcmdBean.users.size();
            if (followingRcmdBean.type == 1) {
                List<FollowingCard> list = new ArrayList<>();
                list.add(new FollowingCard(-11001));
                for (RcmdCardsBean.UsersBean rcmdCardsBeen : followingRcmdBean.users) {
                    list.add(new FollowingCard(-11000, rcmdCardsBeen));
                }
                list.add(new FollowingCard(-11002));
                (view).onCardsLoaded(list);
                return true;
            } else if (followingRcmdBean.type == 2) {
                // For example, pos 2 gives index 3: with three cards the new card lands at the
                // end, and with two cards the size check appends it.
                int pos = followingRcmdBean.pos + 1;
                FollowingCard rcmdCard = new FollowingCard<>(-11005, followingRcmdBean.users);
                if (followingCards.size() < pos) {//避免插入时index>size导致crash
                    followingCards.add(rcmdCard);
                } else {
                    followingCards.add(pos, rcmdCard);
                }
            }
        }
        (view).onCardsLoaded(null);
        return false;
    }

    /**
     * Merges the cache, delayed by one second, with the network request, so whichever source emits
     * first is shown first. takeUntil completes the stream after the first network pair with
     * non-null info, which also unsubscribes the cache timer; a network answer within the second
     * therefore means the cache is never shown. If neither source emits, switchIfEmpty sends
     * NoSuchElementException to onFailed.
     */
    private void loadCacheThenNetwork(Context context, long offset) {
        Observable.merge(
                loadCache(),
                requestFeed(context, offset, true)
        ).switchIfEmpty(Observable.error(new NoSuchElementException()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(pair -> !pair.first && pair.second != null)
                .subscribe(new RefreshableSubscriber<Pair<Boolean, FollowingInfo>>(view) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        setFinished();
                    }

                    @Override
                    public void onFailed(Throwable e1) {
                        loading.set(false);
                        (view).showEmpty();
                        setFinished();
                    }

                    @Override
                    public void onSuccess(@Nullable Pair<Boolean, FollowingInfo> info) {
                        loading.set(false);
                        pageNum = 1;
                        if (FollowingFeedPresenter.this instanceof FollowingNotifyPresenter) {
                            if (info == null || info.second == null ||
                                    ((info.second.cards == null || info.second.cards.isEmpty()) &&
                                            (info.second.rcmdCards == null || info.second.rcmdCards.size() == 0))) {
                                showEmptyState(info);
                                return;
                            }
                        } else {
                            if (info == null || info.second == null || info.second.cards == null || info.second.cards.isEmpty()) {
                                showEmptyState(info);
                                return;
                            }
                        }

                        onInfoLoaded(info.second, currentCardId);
                        applyFolds(info.second);
                        if (insertRcmdCards(info)) {
                            return;
                        }
                        (view).handleLoadResultAt(followingCards, foldGroups, info.first, info.second.updateNum, info.second.isFollowingRecommendOpen());
                        // Notifications are sent only for network data; a cached copy carries old
                        // update counts and leaves the current notification untouched.
                        if (!info.first && info.second.updateInfo != null) {
                            (view).handleNotification(new NotificationInfo(
                                    info.second.updateInfo.videoUpdateNum,
                                    info.second.updateInfo.dramaUpdateNum
                            ));
                        } else if (!info.first) {
                            (view).handleNotification(new NotificationInfo(0, 0));
                        }
                        hasMore = true;
                        if (info.second.gap == 0) {
                            (view).showEmptyView();
                        }
                    }
                });
    }

    /**
     * After a 1000 ms timer, parses the cached JSON on the io thread. A missing or unparsable
     * cache yields a pair of true and an empty FollowingInfo, which onSuccess routes to
     * showEmptyState without a visible change.
     */
    private Observable<Pair<Boolean, FollowingInfo>> loadCache() {

        Observable<Pair<Boolean, FollowingInfo>> get = Observable.fromCallable(() -> {
            String s = preferences.getString("followingInfo" + feedType, "");
            if (!TextUtils.isEmpty(s)) {
                FollowingInfo fromCache;
                try {
                    fromCache = JSON.parseObject(s, FollowingInfo.class);
                    CardDeserializeHelper.parseCards(fromCache.cards);
                } catch (Exception e) {
                    return Pair.create(true, new FollowingInfo());
                }
                // The cursor is seeded from the cache only when none is set yet, so a value
                // already written by a network response is not overwritten by older data.
                if (lastDynamicId.get() <= 0 && fromCache != null && fromCache.cards != null && !fromCache.cards.isEmpty()) {
                    lastDynamicId.set(findLastDynamicId(fromCache.cards));
                }
                return Pair.create(true, fromCache);
            }
            return Pair.create(true, new FollowingInfo());
        }).onErrorResumeNext(Observable.empty());
        return Observable.timer(1000, TimeUnit.MILLISECONDS).flatMap(aLong -> get);
    }

    /**
     * Gate checked before each load and cleared on each success or failure; finished is set when a
     * first-page stream completes or fails.
     */
    protected AtomicBoolean loading = new AtomicBoolean(false);
    protected AtomicBoolean finished = new AtomicBoolean(false);
    protected boolean hasMore = true;
    /**
     * Reset to 1 by each first-page success, incremented by each openDetail success and sent with
     * requestMore.
     */
    private int pageNum = 1;

    /**
     * The blocking API call runs inside fromCallable on the subscriber's io scheduler; errors are
     * not caught here and reach the subscriber's onFailed. Cards are parsed before being emitted.
     */
    private Observable<FollowingInfo> requestMore(Context context, long cardId, long last_dynamic_id) {
        return Observable.fromCallable(() -> {
            int flag = FollowingRouteHelper.getFlag(context);
            return FollowingNetApi.getHistoryFollowingInfo2(
                    cardId,
                    last_dynamic_id,
                    getFeedIds(),
                    flag,
                    PlayParamsHelper.buildPlayParams(flag),
                    pageNum,
                    getFeedSource()
            );
        }).doOnNext(followingInfo -> {
            if (followingInfo != null) {
                CardDeserializeHelper.parseCards(followingInfo.cards);
            }
        });
    }

    private Observable<Pair<Boolean, FollowingInfo>> requestFeed(Context context, long cardId, boolean isCache) {
        Observable<Pair<Boolean, FollowingInfo>> get = Observable.fromCallable(() -> {
            int flag = FollowingRouteHelper.getFlag(context);
            // The top dynamic id stored by the previous response is sent with this request.
            currentCardId = preferences.getLong("currentCardId" + feedType, 0L);
            int isFirst = 0;
            if (view instanceof FeedFragment) {
                // Only FeedFragment views compute isFirst; other views send 0.
                isFirst = PermissionRequestCounter.isFirstRequest(view, "getNewFollowingCardSync");
            }
            return FollowingNetApi.getNewFollowingInfo2(cardId, getFeedIds(), currentCardId, flag,
                    PlayParamsHelper.buildPlayParams(flag),
                    FollowingPreferences.getLowUserCloseTime(context),
                    isFirst, getFeedSource());
        })
                .doOnNext(followingInfo -> {
                    if (followingInfo != null) {
                        // The attention cache is updated before attentions is nulled below, so the
                        // order of these lines matters.
                        com.bilibili.bplus.followingcard.helper.AttentionCache.getInstance().updateFromAttention(followingInfo.attentions);
                        CardDeserializeHelper.parseCards(followingInfo.cards);
                        followingInfo.attentions = null;//不用缓存关注数据
                        // The cache is written before the card check, so a response without cards
                        // still replaces the cached list.
                        preferences.putString("followingInfo" + feedType, JSON.toJSONString(followingInfo));
                        if (followingInfo.cards != null && !followingInfo.cards.isEmpty()) {
                            lastDynamicId.set(findLastDynamicId(followingInfo.cards));
                        } else {
                            // With no cards, both lastDynamicId and the stored currentCardId keep
                            // their previous values.
                            return;
                        }
                        long storeCurrentCardId = preferences.getLong("currentCardId" + feedType, 0L);
                        long topDynamicIndex = storeCurrentCardId;
                        // Stores the first nonzero dynamic id: cards with ids 0, 905 and 870 store
                        // 905, and if all ids are zero the earlier stored value is written back.
                        for (int i = 0; i < followingInfo.cards.size(); i++) {
                            if (followingInfo.cards.get(i).getDynamicId() != 0) {
                                topDynamicIndex = followingInfo.cards.get(i).getDynamicId();
                                break;
                            }
                        }
                        preferences.putLong("currentCardId" + feedType, topDynamicIndex);
                    }
                }).map(followingInfo -> Pair.create(false, followingInfo));

        // On the cache path, errors become an empty stream so a cached emission can still be
        // shown; loading is reset here because onFailed is not reached. UI calls are posted to the
        // main thread because this handler runs on the io thread.
        if (isCache) {
            return get.onErrorResumeNext(throwable -> {
                loading.set(false);
                AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                    if (!hasCache) {
                        (view).showEmpty();
                    }
                    // A BiliApiException whose code is not 500001 shows the server's message;
                    // anything else goes through ErrorToastHelper.
                    if (throwable instanceof BiliApiException && ((BiliApiException) throwable).mCode != 500001) {
                        (view).onResultMessage(throwable.getMessage());
                    } else {
                        ErrorToastHelper.showError(view, throwable);
                    }
                });
                // If the cache has already emitted, the merged stream then completes normally, and
                // onCompleted marks the load finished.
                return Observable.empty();
            });
        }
        return get;
    }

    @Nullable
    private String getFeedSource() {
        return (view instanceof FeedFragment) ? "feed" : null;
    }

    /**
     * Suffix of both preference keys, and through getFeedIds the type list sent with requests.
     */
    protected int feedType;
    protected BiliPreferences preferences;

    /**
     * followingCards is the same list as info.cards, so folded cards are removed from the response
     * itself. For each container that needs folding, each folder with at least two ids keeps the
     * card of its first id and files the others under that id. For example, ids 10, 11 and 12 give
     * card 10 a hasMore of 2, and cards 11 and 12 are removed and stored in foldGroups under 10.
     */
    private void applyFolds(FollowingInfo info) {
        if (info != null && info.cards != null) {
            for (FollowingCard card : info.cards) {
                // The flag is cleared on every card of the response before folding.
                card.isRecommendRequest = false;
            }
            followingCards = info.cards;
            // Cleared so groups from an earlier response do not carry over.
            foldGroups.clear();
            List<FollowingFolderContainer> folderContainers = info.fold_mgr == null ? new ArrayList<>() : info.fold_mgr;
            for (FollowingFolderContainer folderContainer : folderContainers) {
                if (folderContainer.needFold()) {
                    List<FollowingFolder> folders = folderContainer.folds == null ? new ArrayList<>() : folderContainer.folds;
                    for (FollowingFolder folder : folders) {
                        if (folder.dynamicIds != null && folder.dynamicIds.size() >= 2) {
                            FollowingCard firstItem = findCard(info.cards, folder.dynamicIds.get(0));
                            if (firstItem != null) {
                                // Counts every remaining id, including ids whose cards are not
                                // present in the list.
                                firstItem.hasMore = folder.dynamicIds.size() - 1;
                                List<String> overclockingUserAvatars = new ArrayList<>();
                                List<FollowingCard> foldedItems = new ArrayList<>();
                                for (int i = 1; i < folder.dynamicIds.size(); i++) {
                                    FollowingCard remain = findCard(info.cards, folder.dynamicIds.get(i));
                                    if (remain != null) {
                                        foldedItems.add(findCard(info.cards, folder.dynamicIds.get(i)));
                                        followingCards.remove(remain);
                                        // Collects at most four avatar face strings, taken from
                                        // remaining cards whose profile info is present.
                                        if (folderContainer.isOverclocking() && overclockingUserAvatars.size() < 4) {
                                            if (remain.description != null && remain.description.profile != null && remain.description.profile.info != null) {
                                                overclockingUserAvatars.add(String.valueOf(remain.description.profile.info.face));
                                            }
                                        }
                                    }
                                }
                                firstItem.overlockingUserAvatars = overclockingUserAvatars;
                                foldGroups.put(folder.dynamicIds.get(0), foldedItems);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Scans from the end, skipping zero ids: ids 120, 118 and 0 give 118. A null or empty list, or
     * one with only zero ids, gives 0.
     */
    private long findLastDynamicId(List<FollowingCard> cardList) {
        int size = cardList == null ? 0 : cardList.size();
        if (size == 0) {
            return 0;
        }

        for (int i = size - 1; i >= 0; i--) {
            FollowingCard followingCard = cardList.get(i);
            if (followingCard.getDynamicId() != 0) {
                return followingCard.getDynamicId();
            }
        }
        return 0;
    }

    private String getFeedIds() {
        // Type 520 sends a fixed list of types, and any other type sends its own value as a
        // string.
        return feedType == 520 ? "8,512,4097,4098,4099,4100,4101" : String.valueOf(feedType);
    }
}
