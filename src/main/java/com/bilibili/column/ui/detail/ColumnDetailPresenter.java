/*
 * Drives an article detail screen by linking the hosting activity, its embedded web page and the
 * network and action helpers. The constructor hooks the web view's load events into a keyed
 * pending-task queue, which runs a task only while the activity is alive and still shows the same
 * article id. loadUserInfo fetches the article's details, and bindUserInfo copies them into the
 * shared viewInfo and the activity's counters and sets contentLoaded. updateLoadState reveals the
 * page only once both the web page and that content are ready. Follow, like, favorite, coin and
 * share results update viewInfo and are reported to the activity and, through ColumnJsCall, to the
 * page. release2 drops the activity, web view and helper references, so callbacks guarded by null
 * checks then skip their UI work.
 */
package com.bilibili.column.ui.detail;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import app.player.ColumnResources;
import app.player.ColumnRouter;
import app.player.ServiceLocator;
import app.player.ShareController;
import app.player.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.column.api.response.ColumnArticleList;
import com.bilibili.column.api.response.ColumnDetailUserInfo;
import com.bilibili.column.api.response.ColumnViewInfo;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.api.service.ReportApi;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.column.data.article.ArticleRepository;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.ui.detail.image.ColumnImage;
import com.bilibili.column.ui.widget.ColumnLoadErrorPage;
import com.bilibili.column.web.ColumnJsCall;
import com.bilibili.column.web.ColumnWebView;
import com.bilibili.column.web.ColumnWebViewClient;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.paycoin.PayCoinHelper;
import com.bilibili.paycoin.PayCoinRequest;
import com.bilibili.paycoin.PayCoinRequestFactory;
import com.bilibili.xpref.XprefManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Instances come only from create, because the constructor is private.
 */
public class ColumnDetailPresenter extends ShareController {
    /**
     * Set true when loadArticleList starts loading a new collection. Set false when the list id is
     * unchanged or absent, or when the load fails.
     */
    public boolean listLoading;
    public int pageSource;
    /**
     * State of the current article, read and changed by every action callback. resetState clears
     * it and bindUserInfo replaces it, so callers check it for null in between.
     */
    private ColumnViewInfo viewInfo;

    /**
     * Id of the article being shown. Stale work is dropped by comparing it with the activity's
     * current id and with the id a request captured.
     */
    public long articleId;

    private com.bilibili.column.helper.ColumnActionHelper actionHelper;

    /**
     * Becomes true only in bindUserInfo. Together with the web view's page-ready flag, it gates
     * onWebViewReady in updateLoadState.
     */
    private boolean contentLoaded = false;
    /**
     * Latest response from loadUserInfo. It is nulled on a -404 code, on empty data and on some
     * errors. refresh compares its data.current with articleId to decide whether to bind it.
     */
    private ColumnDetailUserInfo userInfo;

    /**
     * Author of the current article. bindUserInfo takes it from viewInfo.mid and resetState sets
     * it to 0. Follow callbacks compare an incoming mid against it.
     */
    public long authorMid;

    @Nullable
    private ColumnDetailActivity activity2;

    private ColumnWebView webView;

    /**
     * Each source is recorded when its user action starts, and echoed back to the page together
     * with that action's result.
     */
    private String likeSource, favoriteSource, coinSource;

    /**
     * Set by requestFollow and cleared at the end of every follow callback. While it is set, a
     * failed author follow that has a message shows a toast instead of a failure result to the
     * page.
     */
    private boolean followPending = false;

    private PayCoinHelper coinHelper;
    /**
     * Set through setActivity. The comment methods below do nothing while it is null.
     */
    private CommentDetailPresenter commentHandler;
    /**
     * Set by onLikeClicked and onFavoriteClicked, cleared by requestFollow, and passed to the page
     * in every follow result.
     */
    private String followSource;

    /**
     * pendingTasks must exist before the listener is registered, because the load callbacks queue
     * into it. initActionHelper runs last because it needs activity2 through getContext.
     */
    private ColumnDetailPresenter(ColumnDetailActivity activity, ColumnWebView wv) {
        super(activity);
        activity2 = activity;
        pendingTasks = new PendingTaskQueue();
        webView = wv;
        webView.setLoadListener(new ColumnWebViewClient.PageCallback() {
            @Override
            public void onPageStart() {}

            @Override
            public void onPageFinish() {
                // Key 2 is stored before tryRun. If the activity currently shows a different
                // article, the task stays queued until refresh calls runPendingTasks.
                pendingTasks.addTask(2, new Runnable() {
                    @Override
                    public void run() {
                        updateLoadState();
                    }
                }).tryRun(2);
            }

            @Override
            public void onLoadError() {
                // Key 1 shows the error page, resets the web view and finishes the progress bar.
                // Like key 2, it waits in the queue when the article does not match.
                if (pendingTasks != null) {
                    pendingTasks.addTask(1, new Runnable() {
                        @Override
                        public void run() {
                            if (activity2 != null) {
                                activity2.onLoadFailed(ColumnLoadErrorPage.TYPE_ERROR);
                                activity2.resetWebView(webView);
                                activity2.animateProgressToEnd();
                            }
                        }
                    }).tryRun(1);
                }
            }

            @Override
            public boolean shouldInterceptUrl(String url) {
                // Any URL the router can turn into an intent is opened as an activity and reported
                // as intercepted. Every other URL returns false, so the web view loads it itself.
                boolean intercept = false;
                Intent intent = ColumnRouter.resolveIntent(getContext(), url);
                if (intent != null) {
                    getContext().startActivity(intent);
                    intercept = true;
                }
                return intercept;
            }
        });
        initActionHelper();
    }

    public static ColumnDetailPresenter create(ColumnDetailActivity activity, ColumnWebView wv) {
        return new ColumnDetailPresenter(activity, wv);
    }

    /**
     * Stores the handler that the comment methods delegate to.
     */
    public void setActivity(CommentDetailPresenter handler) {
        commentHandler = handler;
    }

    public FragmentActivity getContext() {
        return activity2;
    }

    public ColumnWebView getWebView() {
        return webView;
    }

    public void setViewInfo(ColumnViewInfo info) {
        viewInfo = info;
    }

    public ColumnViewInfo getViewInfo() {
        return viewInfo;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setAuthorMid(long authorMid) {
        this.authorMid = authorMid;
    }

    public long getAuthorMid() {
        return authorMid;
    }

    public String getLikeSource() {
        return likeSource;
    }

    public String getFavoriteSource() {
        return favoriteSource;
    }

    /**
     * Returns the current login state. When the user is logged out it also opens the login screen
     * with request code 100, so callers only need to stop on false.
     */
    public boolean checkLogin() {
        final boolean logined = BiliAccount.getInstance(getContext()).isLoggedIn();
        if (!logined) {
            ColumnRouter.openLogin(getContext(), 100);
        }
        return logined;
    }

    /**
     * Records the source and passes the inverted follow flag to the helper's follow handler. The
     * FOLLOW track event is posted even when the helper or viewInfo is missing.
     */
    public void onLikeClicked(long mid, boolean follow, boolean dynamic, @NonNull String source) {
        followSource = source;
        if (actionHelper != null && getViewInfo() != null) {
            actionHelper.handleFollowWithStat(!follow, mid, getAuthorMid(),
                    false, dynamic, false, false, articleId);
        }

        ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.FOLLOW));
    }

    /**
     * Same call as onLikeClicked but with the fourth argument true and dynamic moved to the sixth
     * position. It posts no track event.
     */
    public void onFavoriteClicked(long mid, boolean follow, boolean dynamic,  @NonNull String source) {
        followSource = source;
        if (actionHelper != null && getViewInfo() != null) {
            actionHelper.handleFollowWithStat(!follow, mid, getAuthorMid(),
                    true, false, dynamic, false, articleId);
        }
    }

    /**
     * Empty URLs are ignored, and a released activity makes this a no-op.
     */
    public void openUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            if (activity2 != null) {
                ColumnRouter.openSearch(activity2, url);
            }
        }
    }


    /**
     * Records favoriteSource, then asks the helper to toggle the favorite. Its result comes back
     * in onFavoriteStateChanged.
     */
    public void onAttentionClicked(boolean leftTop, @NonNull String source) {
        favoriteSource = source;
        if (actionHelper != null && getViewInfo() != null) {
            actionHelper.onFavoriteClick(getViewInfo(), articleId, "");
        }
    }

    public void setPageSource(int source) {
        pageSource = source;
    }

    /**
     * The LIKE track event is posted only while the article is not yet liked, so only moves into
     * the liked state are tracked. The new state then arrives in onLikeStateChanged.
     */
    public void onLikeResult(boolean isSync, @NonNull String source) {
        likeSource = source;

        if (getViewInfo() != null) {
            if (!getViewInfo().isLike()) {
                ColumnEventBus.post(
                        new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.LIKE));
            }
            if (actionHelper != null) {
                actionHelper.onLikeClick(getViewInfo(), getArticleId(), true);
            }
        }
    }

    /**
     * Hands the retry to the activity.
     */
    public void onRefreshRequested(@NonNull JSONObject params) {
        if (activity2 != null) {
            activity2.retry();
        }
    }


    @Deprecated
    public void showError(boolean isSync, int errorCode) {
        if (activity2 != null) {
            activity2.onSectionChanged(errorCode);
        }
    }


    /**
     * Opens the hot-comments list for the given id, using CommentDetailPresenter.COMMENT_TYPE.
     */
    public void openRelatedArticle(long auid) {
        if (getContext() != null) {
            ColumnRouter.openHotComments(getContext(), CommentDetailPresenter.COMMENT_TYPE, auid);
        }
    }

    /**
     * Needs a comment, a live context and a comment handler.
     */
    public void replyToComment(BiliComment comment, String imagePreview) {
        if (comment != null
                && getContext() != null
                && commentHandler != null) {
            commentHandler.openCommentDetail(getContext(), comment);
        }
    }

    /**
     * The action is skipped when isCommentBlocked reports any missing precondition.
     */
    public void likeComment(BiliComment comment, boolean isLike, String imagePreview) {
        if (!isCommentBlocked(comment, imagePreview)) {
            commentHandler.likeComment(getContext(), comment, isLike, imagePreview);
        }
    }

    public void dislikeComment(BiliComment comment, boolean isdislike, String imagePreview) {
        if (!isCommentBlocked(comment, imagePreview)) {
            commentHandler.dislikeComment(getContext(), comment, isdislike, imagePreview);
        }
    }

    /**
     * checkLogin is evaluated first, so a logged-out user is sent to the login screen even when
     * the other arguments are null.
     */
    private boolean isCommentBlocked(BiliComment comment, String imagePreview) {
        return !checkLogin()
                || imagePreview == null
                || comment == null
                || commentHandler == null;
    }

    /**
     * The FORWARD event is posted first. Then a non-empty type opens the author's contribution
     * page, and an empty one opens the author's space.
     */
    public void onForwardClicked(long mid, String name, String type) {
        ColumnEventBus.post(
                new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.FORWARD));
        if (getContext() != null) {
            if (!TextUtils.isEmpty(type)) {
                ColumnRouter.openAuthorContribute(getContext(), mid, name);
            } else {
                ColumnRouter.openAuthorSpace(getContext(), mid, name);
            }
        }
    }


    public void showCommentDetail(BiliComment comment, String imgDetail) {
        if (activity2 != null) {
            activity2.sendComment(comment, imgDetail);
        }
    }

    /**
     * Runs only when index lies inside the list. Null entries are not converted, and the activity
     * receives the parcelable list with the same index.
     */
    public void showImages(List<ColumnImage> images, int index) {
        if (images != null && images.size() > 0
                && index >= 0 && index < images.size()) {
            List imageList = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                ColumnImage columnImage = images.get(i);
                if (columnImage != null) {
                    imageList.add(columnImage.convert2Parcelable());
                }
            }
            if (activity2 != null) {
                activity2.openImageViewer(imageList, index);
            }
        }
    }

    /**
     * Needs a context, a login and a non-empty callback. coinSource is overwritten on every call
     * so that the helper's listener, created once and then reused, always echoes the latest
     * source.
     */
    public void payCoin(int coin, final String callback) {
        if (getContext() == null || !checkLogin() || TextUtils.isEmpty(callback)) {
            return;
        }
        coinSource = callback;
        if (coinHelper == null) {
            coinHelper = new PayCoinHelper(getContext(),
                    result -> {
                // On success, viewInfo.increaseCoins supplies the count sent to the page. A coin
                // payment can then also trigger the like action through sendCoinStat.
                boolean success = result.isSuccess();
                String msg = result.getMessage();
                int increasedCoins = result.getCoins();
                if (success) {
                    if (getViewInfo() != null) {
                        increasedCoins = getViewInfo().increaseCoins(increasedCoins);
                    }
                    if (getWebView() != null) {
                        ColumnJsCall.sendCoinResult(getWebView(), true,
                                increasedCoins, coinSource);
                    }
                    // The else branch also runs when viewInfo is null, so the result message is
                    // shown as a toast then.
                    if (getViewInfo() != null && !getViewInfo().attention) {
                        if (activity2 != null) {
                            activity2.showFollowPopup(1);
                        }
                    } else {
                        if (getContext() != null) {
                            ToastUtils.showShort(ColumnApplication.getInstance().getApplication(), msg);
                        }
                    }
                    // The preference defaults to true, so the like is synced after a coin payment
                    // unless the user turned it off.
                    if (getViewInfo() != null
                            && !getViewInfo().isLike()
                            && getContext() != null
                            && XprefManager.getSharedPreferences(getContext())
                                    .getBoolean("pref_key_paycoin_is_sync_like_column", true)) {
                        sendCoinStat();
                    }
                } else {
                    if (getWebView() != null) {
                        ColumnJsCall.sendCoinResult(getWebView(), false,
                                increasedCoins, coinSource);
                    }
                    if (getContext() != null) {
                        ToastUtils.showShort(ColumnApplication.getInstance().getApplication(), msg);
                    }
                }
            });
        }
        // The request is built by the factory from the article id with fixed arguments, and the
        // author is attached as upper mid.
        PayCoinRequest coinRequest = PayCoinRequestFactory.create(2, (int) getArticleId(),
                false, null, true);
        coinRequest.setUpperMid((int) authorMid);
        coinHelper.pay(coinRequest);
    }


    /**
     * Parses info for callbackId and replies with the article's flags and stats. A missing
     * viewInfo or a parse failure produces code -1 with a fixed message instead. If callbackId was
     * never read, nothing is sent; for example, with info {"callbackId":"cb1"} and viewInfo null,
     * the page receives ["cb1", {code:-1, message}].
     */
    public void onGetArticleInfo(String info) {
        JSONObject json = new JSONObject();
        String callback = null;
        try {
            JSONObject object = JSON.parseObject(info);
            callback = object.getString("callbackId");
            if (getViewInfo() == null) {
                json.put("code", -1);
                json.put("message", "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25");
            } else {
                ColumnViewInfo vI = getViewInfo();
                json.put("like", vI.like);
                json.put("attention", vI.attention);
                json.put("favorite", vI.favorite);
                json.put("coin", vI.coin);
                json.put("show_later_watch", vI.showWatchLater);
                json.put("show_small_window", vI.showSmallWindow);
                json.put("in_list", vI.inList);
                // The stats object is added only when viewInfo has stats.
                if (vI.stats != null) {
                    JSONObject stats = new JSONObject();
                    stats.put("view", vI.stats.view);
                    stats.put("favorite", vI.stats.favorite);
                    stats.put("like", vI.stats.like);
                    stats.put("reply", vI.stats.reply);
                    stats.put("share", vI.stats.share);
                    stats.put("coin", vI.stats.coin);
                    json.put("stats", stats);
                }
            }
        } catch (Exception e) {
            json.put("code", -1);
            json.put("message", "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25");
        }

        if (!TextUtils.isEmpty(callback)
                && getWebView() != null) {
            ColumnJsCall.sendCallback(getWebView(), new Object[]{callback, json});
        }
    }

    /**
     * The view callbacks supply the login check, and on onLoginRequired they log the account out
     * inside a bolts Task. The listener callbacks write follow, like and favorite results back
     * into viewInfo, the activity and the page.
     */
    private void initActionHelper() {
        actionHelper = new com.bilibili.column.helper.ColumnActionHelper(getContext(),
                new com.bilibili.column.helper.ColumnActionHelper.ActionView() {
            @Override
            public boolean isLoggedIn() {
                return ColumnDetailPresenter.this.checkLogin();
            }

            @Override
            public void onLoginRequired() {
                bolts.Task.call(() -> {
                    BiliAccount.getInstance(ColumnDetailPresenter.this.getContext()).logout();
                    return null;
                });
            }
        }, new com.bilibili.column.helper.ColumnActionHelper.ActionListener() {
            @Override
            public void onFollowStateChanged(boolean success, long mid,
                                             boolean follow, String msg,
                                             boolean dyn, boolean special) {
                // After release2 only the pending flag is cleared, so a later follow is not
                // treated as pending.
                if (activity2 == null) {
                    followPending = false;
                    return;
                }
                // the author of this article
                if (mid == getAuthorMid()) {
                    // On success the follow state is stored in viewInfo. A follow hides the popup
                    // and reports follow_click only when a message came back. An unfollow shows
                    // its success UI.
                    if (success) {
                        if (getViewInfo() != null) {
                            getViewInfo().attention = follow;
                        }
                        if (follow) {
                            activity2.hideFollowPopup();
                            if (!TextUtils.isEmpty(msg)) {
                                reportFollowClick();
                            }
                        } else {
                            activity2.showUnfollowSuccess();
                        }
                        ColumnJsCall.sendAttentionResult(getWebView(),
                                true, msg, follow, mid, followSource, dyn);
                    } else {
                        // A follow started by requestFollow that fails with a message shows only a
                        // toast. Otherwise the page receives the failure.
                        if (followPending && !TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort(activity2.getApplicationContext(), msg);
                        } else {
                            ColumnJsCall.sendAttentionResult(getWebView(),
                                    false, msg, follow, mid, followSource, dyn);
                        }
                    }
                } else {
                    // For any other user the page always receives the result. follow_click is
                    // reported only for a successful follow that carries a message.
                    ColumnJsCall.sendAttentionResult(getWebView(),
                            success, msg, follow, mid, followSource, dyn);
                    if (success && follow) {
                        if (!TextUtils.isEmpty(msg)) {
                            reportFollowClick();
                        }
                    }
                }
                followPending = false;
            }

            @Override
            public void onLikeStateChanged(int like) {
                // Stores the new like value and marks it as changed by the user. It sends the like
                // state and count with likeSource through sendFavoriteResult, then mirrors them in
                // the activity.
                if (getViewInfo() != null
                        && getWebView() != null) {
                    getViewInfo().setLike(like);
                    getViewInfo().optBySelf = true;

                    ColumnJsCall.sendFavoriteResult(getWebView(), true,
                            getViewInfo().isLike(), getViewInfo().getLikeCount(), likeSource);

                    if (activity2 != null) {
                        activity2.onLikeState(getViewInfo().like, true);
                        activity2.setLikeCount(getViewInfo().getLikeCount());
                    }
                }
            }

            @Override
            public void onFavoriteStateChanged(boolean favorite, boolean success) {
                // The favorite flag and star state are applied even on failure, but the count
                // changes only on success. The page receives the result with a true flag in both
                // cases.
                if (getViewInfo() != null
                        && activity2 != null) {
                    getViewInfo().favorite = favorite;
                    activity2.setFakeStarState(favorite);
                    if (success) {
                        if (favorite) {
                            activity2.setStarCount(getViewInfo().increaseFavoriteCount());
                        } else {
                            activity2.setStarCount(getViewInfo().decreaseFavoriteCount());
                        }
                    }
                    ColumnJsCall.sendFavoriteResult(getWebView(), true,
                            getViewInfo().isFavorite(), getViewInfo().getFavoriteCount()
                            , favoriteSource);
                }
                // A successful favorite of an article whose author is not followed opens follow
                // popup type 0.
                if (success
                        && favorite
                        && getViewInfo() != null
                        && !getViewInfo().attention) {
                    if (activity2 != null) {
                        activity2.showFollowPopup(0);
                    }


                }
            }
        });

    }

    /**
     * Reports the share to the server. onResponse does not inspect the body, so any HTTP response
     * increments the share count. A failed call sends the unchanged count with a false flag.
     */
    public void shareArticle() {
        String accessKey = BiliAccount.getInstance(ColumnApplication.getInstance().getApplication()).getAccessKey();
        createColumnApi().addShare(accessKey, getArticleId()).enqueue(
                new Callback<GeneralResponse<Void>>() {

                    @Override
                    public void onResponse(Call<GeneralResponse<Void>> call, Response<GeneralResponse<Void>> response) {
                        if (getWebView() != null && getViewInfo() != null) {
                            ColumnJsCall.sendShareResult(getWebView(), true,
                                    getViewInfo().increaseShareCount());
                            if (activity2 != null) {
                                activity2.setShareCount(getViewInfo().getShareCount());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse<Void>> call, Throwable t) {
                        if (getWebView() != null && getViewInfo() != null) {
                            ColumnJsCall.sendShareResult(getWebView(), false,
                                    getViewInfo().getShareCount());
                        }
                    }
                });
    }

    private ColumnApiService createColumnApi() {
        return ServiceLocator.getService(ColumnApiService.class);
    }

    // Task keys: 1 page load error, 2 page finished, 3 loading another article failed.
    // Tasks only run while the activity is alive and still shows this article.
    class PendingTaskQueue {
        /**
         * One task per key. Adding the same key again replaces an earlier task that has not run
         * yet.
         */
        SparseArray<Runnable> tasks = new SparseArray<>();

        /**
         * Returns the queue so the call can be chained with tryRun.
         */
        PendingTaskQueue addTask(int key, Runnable r) {
            tasks.put(key, r);
            return this;
        }

        /**
         * Returns early while the activity is finishing, released or showing another article, and
         * the task stays stored. refresh later retries keys 1 and 2 through runPendingTasks, but
         * key 3 is run only by its own tryRun.
         */
        void tryRun(int targetId) {
            if (isActivityGone() || activity2 == null) {
                return;
            }
            if (activity2.getCurrentArticleId() != articleId) {
                return;
            } else {
                runTask(targetId);
            }
        }

        boolean isActivityGone() {
            return getContext() == null || getContext().isFinishing();
        }

        /**
         * The task is removed only after it runs, so each stored task runs at most once, and an
         * unknown key is a no-op.
         */
        void runTask(int taskId) {
            if (isActivityGone()) return;
            Runnable r = tasks.get(taskId);
            if (r == null) return;
            r.run();
            tasks.remove(taskId);
        }
    }
    /**
     * Created in the constructor before the web view listener can fire.
     */
    private PendingTaskQueue pendingTasks;

    // loadType 1 binds the result to the page, 3 ignores the result
    public void loadUserInfo(String from, final int loadType) {
        // Reset so that updateLoadState cannot reveal the page until this response has been bound.
        contentLoaded = false;
        String accessKey = BiliAccount.getInstance(getContext().getApplicationContext()).getAccessKey();
        createColumnApi().getArticleDetailUserInfo(accessKey, articleId, from)
                .enqueue(new OkRetroGeneralCallback() {
                    // Captures the article id at request time. isCancel drops the response once
                    // articleId has moved on.
                    private long requestArticleId = articleId;
                    @Override
                    public void onSuccess(Object data) {
                        final ColumnDetailUserInfo info = (ColumnDetailUserInfo)data;
                        handleUserInfo(info);
                    }

                    public void handleUserInfo(ColumnDetailUserInfo info) {
                        // loadType 3 discards every result.
                        if (loadType == 3) {
                            return;
                        }

                        ColumnDetailUserInfo old = userInfo;
                        userInfo = info;
                        // Code -404 shows the empty page and forgets the response.
                        if (userInfo != null
                                && userInfo.code == -404) {
                            if (activity2 != null) {
                                activity2.onLoadFailed(ColumnLoadErrorPage.TYPE_EMPTY);
                            }
                            userInfo = null;
                        } else if (info != null && info.data != null) {
                            userInfo.data.current = articleId;
                            if (loadType == 1) {
                                bindUserInfo(info);
                            } else if (old != null && old.alreadyLoaded){
                                refresh();
                            }
                        } else {
                            // A response without data only ends the progress bar and is dropped.
                            if (activity2 != null) {
                                activity2.animateProgressToEnd();
                            }
                            userInfo = null;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (loadType == 3) {
                            return;
                        }
                        // For loadType 1 the error clears the pre/next links and shows a toast
                        // right away. Other types queue a key 3 toast that appears only while this
                        // article is still shown.
                        if (loadType == 1) {
                            contentLoaded = false;
                            updateLoadState();
                            if (activity2 != null) {
                                activity2.updateTimes(0, 0);
                                ToastUtils.showShort(activity2,
                                        ColumnResources.string.column_detail_load_next_error);
                            }
                        } else {
                            pendingTasks.addTask(3, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(activity2,
                                            ColumnResources.string.column_detail_load_next_error);
                                }
                            }).tryRun(3);
                            userInfo = null;
                        }
                    }

                    @Override
                    public boolean isCancel() {
                        // The response is ignored once the activity is gone or the article has
                        // changed.
                        return (getContext() == null
                                || getContext().isFinishing()
                                || requestArticleId != articleId);
                    }
                });
    }

    private ReportApi createArticleApi() {
        return ServiceLocator.getService(ReportApi.class);
    }

    /**
     * Does nothing when originKey or clipArticleUuid is empty. The request uses fixed numeric
     * arguments, and a non-null body counts as success.
     */
    public void reportForward2(String originMid, String clipArticleUuid, String originKey) {
        boolean noData = TextUtils.isEmpty(originKey) || TextUtils.isEmpty(clipArticleUuid);
        if (noData) return;
        com.bilibili.column.api.service.ReportApi articleService = createArticleApi();
        articleService.reportForward(originMid, 7, 1202, clipArticleUuid, originKey)
                .enqueue(new ApiCallback<String>() {
                    @Override
                    public void onDataSuccess(@Nullable String s) {
                        if (s != null) {
                            ToastUtils.showShort(getContext(),
                                    ColumnResources.string.column_detail_report_forward_success);
                        } else {
                            ToastUtils.showShort(getContext(),
                                    ColumnResources.string.column_detail_report_forward_fail);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        String msg = t.getMessage();
                        // Only a non-empty BiliApiException message is shown as is. Every other
                        // error gets the generic failure text.
                        if (t instanceof BiliApiException && !TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort(getContext(), "" + msg);
                        } else {
                            ToastUtils.showShort(getContext(),
                                    ColumnResources.string.column_detail_report_forward_fail);
                        }
                    }
                });
    }

    /**
     * Clears all article state and UI first, then either binds the stored info, waits for the
     * current article's info, or shows the unloaded state. It finishes by retrying page-load tasks
     * that were held back by an article mismatch.
     */
    public synchronized void refresh() {
        resetState();
        if (userInfo != null) {
            // the loaded info belongs to the current article
            if (userInfo.data.current == articleId) {
                userInfo.alreadyLoaded = false;
                bindUserInfo(userInfo);
            } else {
                if (activity2 != null) {
                    activity2.showLoadingProgress();
                }
                userInfo.alreadyLoaded = true;
                if (activity2 != null) {
                    activity2.updateTimes(0, 0);
                }
            }
        } else {
            contentLoaded = false;
            updateLoadState();
            if (activity2 != null) {
                activity2.updateTimes(0, 0);
            }
        }
        runPendingTasks();
    }

    /**
     * Retries the error task before the page-finished task. Key 3 is not retried here.
     */
    private void runPendingTasks() {
        if (pendingTasks != null) {
            pendingTasks.tryRun(1);
            pendingTasks.tryRun(2);
        }
    }

    /**
     * Zeroes every counter and text in the activity and reinitialises the web helper, so nothing
     * from the previous article stays visible.
     */
    private void resetState() {
        setViewInfo(null);
        setAuthorMid(0L);
        if (activity2 != null) {
            activity2.onLikeState(0, false);
            activity2.setFakeStarState(false);
            activity2.setCommentCount(0);
            activity2.setStarCount(0);
            activity2.setLikeCount(0);
            activity2.setShareCount(0);
            activity2.setWebUrl("");
            activity2.setFromTime(0L);
            activity2.setBanner("");
        }
        contentLoaded = false;
        if (activity2 != null) {
            activity2.initWebHelper();
        }
    }

    /**
     * info.data becomes viewInfo and supplies the author. The article is saved to history before
     * the activity is updated. contentLoaded is set before updateTimes passes the pre/next links.
     * An article that belongs to a list also triggers loadArticleList.
     */
    private void bindUserInfo(ColumnDetailUserInfo info) {
        setViewInfo(info.data);
        setAuthorMid(getViewInfo().mid);
        ColumnRouter.saveHistory(activity2,
                articleId,
                getViewInfo().title,
                (ArrayList) getViewInfo().imageUrls,
                getViewInfo().authorName,
                getViewInfo().mid);

        if (activity2 != null) {
            activity2.onLikeState(getViewInfo().like, false);
            activity2.setFakeStarState(getViewInfo().isFavorite());
            activity2.setCommentCount(getViewInfo().getReplyCount());
            activity2.setStarCount(getViewInfo().getFavoriteCount());
            activity2.setLikeCount(getViewInfo().getLikeCount());
            activity2.setShareCount(getViewInfo().getShareCount());
            activity2.setWebUrl(getViewInfo().title);
            activity2.setFromTime(getViewInfo().mid);
            activity2.setBanner(getViewInfo().bannerUrl);
        }
        contentLoaded = true;
        if (activity2 != null) {
            activity2.updateTimes(info.data.pre,info.data.next);
            activity2.refreshReplyState();
            activity2.initWebHelper();
        }

        if (viewInfo != null && viewInfo.isInList()) {
            loadArticleList();
        }
    }

    /**
     * Rechecks the load gate without reloading anything.
     */
    public void retry() {
        updateLoadState();
    }

    /**
     * A ready page always ends the progress bar. onWebViewReady is posted to the web view only
     * when both the page and the bound content are ready.
     */
    synchronized private void updateLoadState() {

        if (webView != null) {
            boolean pageLoaded = webView.isPageReady();
            if (pageLoaded
                    && activity2 != null) {
                activity2.animateProgressToEnd();
            }
            if (pageLoaded
                    && contentLoaded) {
                getWebView().post(() -> {
                    if (activity2 != null) {
                        activity2.onWebViewReady(webView);
                    }
                });
            }
        }

    }

    /**
     * Shows the star loading state, then re-issues the favorite click after 500 ms if viewInfo is
     * still there. Otherwise it resets the star when the activity is still alive.
     */
    public void refreshAfterDelay() {
        if (actionHelper == null || webView == null) return;
        if (activity2 != null) {
            activity2.showStarLoading();
        }
        webView.postDelayed(() -> {
            if (getContext() != null
                    && getViewInfo() != null) {
                actionHelper.onFavoriteClick(getViewInfo(), getArticleId(), "");
            } else {
                if (activity2 != null && !activity2.isFinishing()) {
                    activity2.setFakeStarState(false);
                }
            }
        }, 500);
    }

    /**
     * The LIKE_STAT event is posted only while the article is not liked. The helper's like call
     * follows either way.
     */
    public void sendLikeStat() {
        if (getViewInfo() != null) {
            if (!getViewInfo().isLike()) {
                ColumnEventBus.post(new ColumnDetailIntent(
                        ColumnEventBus.ColumnTrackType.LIKE_STAT, "", articleId + "", ""));
            }
        }
        if (actionHelper != null) {
            actionHelper.onLikeClick(getViewInfo(), getArticleId(), true);
        }

    }

    /**
     * Used after a coin payment. It posts COIN_STAT only while the article is not liked, then
     * makes the same like call as sendLikeStat.
     */
    public void sendCoinStat() {
        if (getViewInfo() != null) {
            if (!getViewInfo().isLike()) {
                ColumnEventBus.post(new ColumnDetailIntent(
                        ColumnEventBus.ColumnTrackType.COIN_STAT, articleId + ""));
            }
        }
        if (actionHelper != null) {
            actionHelper.onLikeClick(getViewInfo(), getArticleId(), true);
        }

    }

    /**
     * Clears followSource and sets followPending before the helper call, so a failure with a
     * message is shown as a toast.
     */
    public void requestFollow() {
        if (actionHelper != null && getViewInfo() != null) {
            followSource = null;
            followPending = true;
            actionHelper.onFollowClick(getViewInfo(), getAuthorMid(), false, false);
        }
    }

    /**
     * The view model is prepared only when article info is loaded.
     */
    public void applyThreeCombo(ThreeComboViewModel vm) {
        if (getViewInfo() != null) {
            vm.prepare(getViewInfo(), articleId, authorMid);
        }
    }

    /**
     * Posts a follow_click report carrying the article id.
     */
    private void reportFollowClick() {
        ColumnEventBus.post(
                new ReportEventBuilder("follow_click", "click")
                        .withContent(articleId + "")
        );
    }

    /**
     * Detaches the helper and drops the UI references. Queued tasks stay stored, but tryRun
     * returns early once getContext is null.
     */
    public void release2() {
        if (actionHelper != null) {
            actionHelper.detach();
        }
        this.commentHandler = null;
        this.activity2 = null;
        this.webView = null;
        this.coinHelper = null;
    }

    /**
     * Loads the article's info and fetches its collection only when the list id differs from
     * listId. The result is stored in articleList on the main thread. An error resets listId to 0,
     * so the next attempt fetches again.
     */
    private void loadArticleList() {
        ArticleRepository.getInstance().loadArticleInfo(articleId + "")
                .flatMap(articleInfo -> {
                    if (articleInfo != null && articleInfo.list != null) {
                        // only load the collection when the list changed
                        if (listId != articleInfo.list.id) {
                            listLoading = true;
                            listId = articleInfo.list.id;
                            return ArticleRepository.getInstance()
                                    .loadArticleCollection(articleInfo.list.id + "");
                        }
                        listLoading = false;
                    } else {
                        listLoading = false;
                    }
                    return null;
                }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(columnArticleList -> this.articleList = columnArticleList, throwable -> {
            listLoading = false;
            listId = 0;
        });
    }

    /**
     * Id of the collection last requested. It is 0 after an error.
     */
    public long listId;
    /**
     * Last collection loaded by loadArticleList and returned by getArticleList.
     */
    public ColumnArticleList articleList;

    public ColumnArticleList getArticleList() {
        return articleList;
    }

}
