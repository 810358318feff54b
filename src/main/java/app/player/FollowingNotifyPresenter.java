/*
 * Drives the highlights feed. After each following-info load it either fetches a "great dynamic"
 * card set or reuses the one saved in preferences. It also loads live content, a topic notice and
 * a merged notification. Each source reports through an OrderedTaskRunner keyed by the slot ids in
 * cardTypes: it posts its view update under its slot, or completes the slot when there is nothing
 * to show. The highlight entity is kept in a field and saved back to FollowingPreferences whenever
 * new cards arrive.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.following.help.PlayParamsHelper;
import com.bilibili.bplus.followingcard.api.entity.BrilliantLookEntity;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingGreatDynamic;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.LiveContent;
import com.bilibili.bplus.followingcard.api.entity.NewFansLimit;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.api.entity.NotificationNewFollowers;
import com.bilibili.bplus.followingcard.api.entity.TopicNotifyEntity;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.constant.FollowingPreferences;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.followingcard.helper.OrderedTaskRunner;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.danmaku.android.log.BLog;

public class FollowingNotifyPresenter extends FollowingFeedPresenter<BrilliantContract.View2> implements BrilliantContract.Presenter, OrderedTaskRunner.OnAllDoneListener {

    private final Context context;
    /**
     * Static, so the time of the last successful live load is shared by every instance and sent
     * with the next live request. It starts at 0.
     */
    private static long lastLiveTime = 0;
    /**
     * Loaded from FollowingPreferences on the first info load and reused after that.
     */
    private BrilliantLookEntity brilliantEntity;
    // task ids: 0 follow list, 4 notification, 3 topic notify, 2 live
    int[] cardTypes = new int[]{0, 4, 3, 2};
    /**
     * Slot ids used below must come from cardTypes, and this presenter is registered as the
     * all-done listener.
     */
    OrderedTaskRunner loadTracker = new OrderedTaskRunner(cardTypes, this);

    public FollowingNotifyPresenter(Context context, BrilliantContract.View2 mView, int feedType) {
        super(context, mView, feedType);
        this.context = context;
        this.foldGroups = new LongSparseArray2<>();
        this.feedType = feedType;
    }

    public void getFeedSource() {
        // Only resets the runner; nothing is fetched.
        loadTracker.reset();
    }

    @Override
    protected void setFinished() {
        super.setFinished();
        // Slot 0 is completed and the load state cleared together, 500 ms after the parent's
        // finish handling.
        view.postDelayed(() -> {
            loadTracker.complete(0, true);
            view.clearLoadState();
        }, 500);
    }

    @Override
    protected void onInfoLoaded(FollowingInfo result, long lastId) {
        // The parent's handling runs first. The highlight decision below then uses the same result
        // and lastId.
        super.onInfoLoaded(result, lastId);
        if (brilliantEntity == null) {
            brilliantEntity = FollowingPreferences.getBrilliantLookEntity(context);
        }
        // There are three outcomes. When a request is due and the server flag greatDynamic is 1,
        // the cards are fetched. When a request is due but the flag is off or missing, the view
        // gets showEmpty. Otherwise the saved entity is reused.
        if (brilliantEntity.needRequestBrilliant()) {
            if (result.extraFlag != null && result.extraFlag.greatDynamic == 1) {
                long uid = BiliAccount.getInstance(context).getMid();
                int flag = FollowingRouteHelper.getFlag(context);
                // Errors become an empty stream, so a failed fetch leaves the saved entity
                // unchanged and makes no view call.
                Observable.fromCallable(() -> FollowingNetApi.getGreatDynamic(uid, lastId, flag, PlayParamsHelper.buildPlayParams(flag)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe(new Action1<FollowingGreatDynamic>() {
                            @Override
                            public void call(FollowingGreatDynamic followingGreatDynamic) {
                                // A null response or an empty card list is ignored: nothing is
                                // saved and the view gets no call.
                                if (followingGreatDynamic != null && (followingGreatDynamic.cards != null && followingGreatDynamic.cards.size() != 0)) {
                                    // New cards reset the read state and stamp getDataTime in
                                    // milliseconds before the entity is saved.
                                    brilliantEntity.hasRead = false;
                                    brilliantEntity.readDataTime = 0;
                                    brilliantEntity.getDataTime = new Date().getTime();
                                    brilliantEntity.followingGreatDynamic = followingGreatDynamic;
                                    FollowingPreferences.saveBrilliantLookEntity(context, brilliantEntity);
                                    FollowDynamicEvent followDynamicEvent = FollowDynamicEvent.Builder.eventId("feed_missless_generate").build();
                                    FollowingTraceReporter.reportDynamicEvent(followDynamicEvent);
                                    showBrilliantCard();
                                }
                            }
                        });
            } else {
                view.showEmpty();
            }
        } else {
            showBrilliantCard();
        }
    }

    private void showBrilliantCard() {
        // shouldShow decides from the saved entity; when it is false the view only gets showEmpty.
        if (brilliantEntity.shouldShow()) {
            CardDeserializeHelper.parseCards(brilliantEntity.followingGreatDynamic.cards, true);
            List<FollowingCard> cards = brilliantEntity.followingGreatDynamic.cards;
            // Profiles are collected before the header card is inserted, so they come from the
            // real cards.
            List<UserProfile> userProfiles = collectProfiles(brilliantEntity);
            if (cards != null && cards.size() != 0) {
                // header card of the brilliant list
                cards.add(0, new FollowingCard(-11017));
                cards.get(cards.size() - 1).hideDivider = true;
            }
            // For example, five cards with descriptions yield four profiles from collectProfiles,
            // and only the first three are passed to the view.
            if (userProfiles.size() > 3) {
                view.showBrilliant(brilliantEntity, userProfiles.subList(0, 3));
            } else {
                view.showBrilliant(brilliantEntity, userProfiles);
            }

        } else {
            view.showEmpty();
        }
    }

    private List<UserProfile> collectProfiles(BrilliantLookEntity brilliantLookEntity) {
        List<UserProfile> result = new ArrayList<>();
        List<FollowingCard> cards = brilliantLookEntity.followingGreatDynamic.cards;
        if (cards == null || cards.size() == 0) {
            return result;
        }
        // The i != 4 check stops after indices 0 to 3, so at most four profiles are gathered.
        // Cards without a description are skipped, but a null profile inside a description is
        // still added.
        for (int i = 0; i < cards.size() && i != 4; i++) {
            if (cards.get(i) != null && cards.get(i).description != null) {
                result.add(cards.get(i).description.profile);
            }
        }
        return result;
    }


    public void loadCache() {
        FollowingNetApi.loadLiveList(lastLiveTime, new ApiCallback<LiveContent>() {
            @Override
            public void onSuccess(@Nullable LiveContent data) {
                // Stored in seconds and only on success; a failure keeps the previous value for
                // the next call.
                lastLiveTime = System.currentTimeMillis() / 1000;
                loadTracker.postTask(2, () -> {
                    applyLiveContent(data);
                });
            }

            private void applyLiveContent(@Nullable LiveContent data) {
                // Both branches pass data through unchanged, null included.
                if (data != null) {
                    view.showLive(data);
                } else {
                    view.showLive((LiveContent) null);
                }
            }

            @Override
            public void onError(Throwable t) {
                // A failed live request posts nothing, so slot 2 is completed instead.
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


    public void getFeedIds() {
        FollowingNetApi.loadTopicFollowNotify(new ApiCallback<TopicNotifyEntity>() {
            @Override
            public void onSuccess(@Nullable TopicNotifyEntity data) {
                loadTracker.postTask(3, () -> {
                    // Inside slot 3's task, the view call is posted again through HandlerThreads
                    // instead of running directly.
                    HandlerThreads.post(0, () -> view.showTopicNotify(data));
                });
            }

            @Override
            public void onError(Throwable t) {
                loadTracker.complete(3, true);
            }

            @Override
            public boolean isCanceled() {
                boolean detached = view == null || view.isViewAttached();
                if (detached) {
                    loadTracker.complete(3, true);
                }
                return detached;
            }
        });
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // Each of the three requests falls back to a placeholder on error, so one failed request
        // does not fail the zip.
        Observable
                .zip(
                        Observable.fromCallable(() -> FollowingNetApi.getNotification2())
                                .onErrorResumeNext(Observable.just(NotificationInfo.Null())),
                        Observable.fromCallable(() -> FollowingNetApi.isNewFansDot2(BiliAccount.getInstance(context).getAccessKey()))
                                .onErrorResumeNext(Observable.just(new NewFansLimit())),
                        Observable.fromCallable(() -> FollowingNetApi.getNotificationFollowers2())
                                .onErrorResumeNext(Observable.just(NotificationNewFollowers.Null())),
                        (notify, limit, newFollowNotify) -> {
                            //对两个提醒得结果做合并处理
                            BLog.d("Notification -> notify ：" + JSON.toJSONString(notify) + "\t _newFollowersNotify " + JSON.toJSONString(newFollowNotify));
                            NotificationInfo info = notify;
                            // The server notification is replaced when its type is -1 or its id
                            // equals the stored "notificationId" (default -1). For example, with
                            // 42 stored and an incoming id of 42, the new-followers notice is used
                            // if limit.show is set and the count is nonzero; otherwise nothing is
                            // used.
                            if ((notify.type == -1) || (BiliPreferences.getInstance(context).getLong("notificationId", -1L) == notify.id)) {
                                if (limit.show && newFollowNotify.newFollowersCount != 0) {
                                    info = NotificationInfo.NewFollowersFactory.create(newFollowNotify);
                                } else {
                                    info = null;
                                }
                            }
                            return info;
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .subscribe(info -> {
                    if (info != null) {
                        view.handleNotification(info);
                    }
                    // Slot 4 is completed whether or not a notification was shown.
                    loadTracker.complete(4, true);
                });
    }

    @Override
    public void markRead(long dynamic_id, long uid) {
        // Sends the not-interest request with the given ids; the view gets no call.
        FollowingNetApi.markNotInterest(dynamic_id, uid);
    }

    @Override
    public void onAllDone() {

    }

}
