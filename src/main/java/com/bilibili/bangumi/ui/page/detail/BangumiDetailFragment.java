/*
 * Drives the scrollable detail page of a season shown next to the player. It observes the
 * activity-scoped BangumiDetailViewModel, feeds season, episode, section and recommendation data
 * into DetailAdapter, and relays state changes to the player as playerController events. User
 * actions from adapter rows and menus (follow, coin, share, sponsor, review, pay, download) are
 * handled here, most after a login check, and their results are written back into the shared
 * season object and rebound. Follow changes are applied to the season before the request finishes;
 * followRequesting blocks overlapping requests and the callbacks roll back on error. Screens
 * launched from here report back through onActivityResult, keyed by the request-code constants.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.ActivityStateChecker;
import app.player.BangumiFollowHelper;
import app.player.BangumiHelper;
import app.player.BangumiPrevueListFragment;
import app.player.BangumiRouter;
import app.player.BarUtils;
import app.player.BaseEpisodeListFragment;
import app.player.BusinessRecommendHolder;
import app.player.CoinSuccessTipBar;
import app.player.ErrorReporter2;
import app.player.ItemPagerAdapter2;
import app.player.LoadMoreScrollListener;
import app.player.LongSparseArray2;
import app.player.NetworkUtils2;
import app.player.OnMenuItemClickListener;
import app.player.ParseUtils;
import app.player.PayTipDialog;
import app.player.PgcFollowReporter;
import app.player.PgcShareHelper;
import app.player.PlayerSettings;
import app.player.PrevueFragment;
import app.player.R;
import app.player.SceneReporter;
import app.player.SelectionTracker;
import app.player.ShareListener;
import app.player.SponsorDialog;
import app.player.SponsorShareHelper;
import app.player.StatusBarUtils;
import app.player.ToastHelper;
import app.player.VideoInfo2;

import com.bilibili.adcommon.basic.AdReporter;
import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.supermenu.core.MenuBuilder;
import com.bilibili.app.comm.supermenu.core.MenuGroupProvider;
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder;
import com.bilibili.bangumi.data.common.PreferenceStore;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.common.monitor.PayMonitor;
import app.player.ServiceLocator;
import com.bilibili.bangumi.data.page.detail.BangumiUniformApiService;
import com.bilibili.bangumi.data.page.detail.PrimaryNavType;
import com.bilibili.bangumi.data.page.detail.entity.BangumiPayActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.data.page.entrance.EntranceRepository;
import com.bilibili.bangumi.data.page.sponsor.BangumiSponsorRankSummary;
import com.bilibili.bangumi.data.support.FollowBangumiHelper;
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus;
import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel;
import com.bilibili.bangumi.logic.page.detail.PgcPlayEventReporter;
import com.bilibili.bangumi.player.BangumiPlayerCallback;
import com.bilibili.bangumi.player.BangumiPlayerDBHelper;
import com.bilibili.bangumi.player.BangumiPlayerDelegate;
import com.bilibili.bangumi.player.PayCoinAdapter;
import com.bilibili.bangumi.player.PlayedStateHelper;
import com.bilibili.bangumi.ui.page.detail.download.SeasonEpDownloadPresenter;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.bangumi.ui.page.detail.pay.PayDialogCallback;
import com.bilibili.bangumi.ui.page.detail.pay.PayFailedDialog;
import com.bilibili.bangumi.ui.page.detail.pay.PayResultDialog;
import com.bilibili.bangumi.ui.page.detail.pay.UniversePayController;
import com.bilibili.bangumi.ui.page.detail.pay.UniversePayDialog;
import com.bilibili.bangumi.ui.page.follow.FollowNotifier;
import com.bilibili.bangumi.ui.widget.FixedGridLayoutManager;
import com.bilibili.bangumi.ui.widget.GuideMaskLayout;
import com.bilibili.bangumi.ui.widget.bottomsheet.BangumiBottomSheet;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.SlideAnimator;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.opd.app.bizcommon.context.ExposureHelper;
import com.bilibili.opd.app.bizcommon.context.ExposureTarget;
import com.bilibili.paycoin.PayCoinCallback;
import com.bilibili.paycoin.PayCoinHelper;
import com.bilibili.paycoin.PayCoinRequest;
import com.bilibili.paycoin.PayCoinRequests;
import com.bilibili.paycoin.PayCoinResult;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.tencent.bugly.crashreport.CrashReport;

import bolts.Continuation;
import bolts.Task;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.features.biliad.AdCmInfo;
import tv.danmaku.biliplayer.features.biliad.BiliAdDanmakuViewModel;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

/**
 * Serves as its own pager page through FragmentFactory, receives row actions from DetailAdapter
 * through DetailPageCallback, and exposes its visibility to ExposureHelper as an ExposureTarget.
 */
public class BangumiDetailFragment extends BaseFragment implements View.OnClickListener,
        ItemPagerAdapter2.FragmentFactory, DetailPageCallback, ExposureHelper.Callback, ExposureTarget {
    private static final String TAG = "BangumiDetailFragment";

    /**
     * Milliseconds the interaction tip waits after an episode is selected before it looks for the
     * adapter's first view and checks whether the player is playing.
     */
    private static final int FAST_PLAY_DELAY = 300;

    /**
     * Request codes routed in onActivityResult. 17 (player) syncs played state and restores the
     * episode. 102 (freeze dialog) refreshes rights on RESULT_OK and finishes the activity
     * otherwise. 109 and 2360 refresh user status and rights only on RESULT_OK.
     */
    private static final int REQUEST_CODE_PLAYER = 17;
    private static final int REQUEST_CODE_VIP = 102;
    private static final int REQUEST_CODE_VIP_BUY = 109;
    private static final int REQUEST_CODE_PAY = 2360;

    /**
     * Action URI handed to the freeze dialog, both from checkVipFrozen and from
     * onConfigurationChanged.
     */
    private static final String FORCE_PLAY_ACTION = "action://bangumi/vip/freeze-callback";

    /**
     * Preference key holding a media id. onCreate and onCreateView remove it; onResume compares it
     * with the current season's media id and refreshes user status on a match.
     */
    private static final String REVIEW_ICON_IS_DISMISSED_MEDIA_ID = "review_icon_media_id";

    public interface ActionCallback {
        void onCancelAction();

        void onSecondaryAction();

        void onPrimaryAction();
    }

    /**
     * Router action that re-requests season rights on the fragment held in the static field. It
     * returns null, as the Action contract needs an Object result.
     */
    public static class RouterRefreshAction implements Action {
        /**
         * Set in every onCreate, so the most recently created fragment wins; onDestroy clears it
         * only if it still points to the fragment being destroyed.
         */
        static BangumiDetailFragment detailFragment;

        @Override
        public Object act(RouteRequest2 routeRequest) {
            return refreshDetail(routeRequest);
        }

        public Void refreshDetail(RouteRequest2 routeRequest) {
            // requestSeasonRights itself does nothing when there is no current season or the user
            // is not logged in.
            detailFragment.requestSeasonRights();
            return null;
        }
    }

    /**
     * Keeps the VIP-freeze dialog to at most one opening per fragment; both checkVipFrozen and
     * onConfigurationChanged set and test it.
     */
    private boolean vipFreezeShown = false;

    /**
     * Starts true and turns false on the first landscape configuration change while the
     * landscape-playing setting is on. From then on, a return to portrait may open the freeze
     * dialog.
     */
    private boolean autoRotateAllowed = true;
    private ShareCallbacks.ShareCallback shareDialogCallback;
    private FollowBangumiHelper supportRepository;
    private UniversePayController payHelper;
    private SponsorDialog sponsorDialog;
    private DetailAdapter detailAdapter;
    private BangumiUniformApiService apiService;
    /**
     * True from the moment a follow or follow-type request is sent until its callback runs.
     * updateFollow and updateFollowType return early while it is set, so rapid taps cannot start a
     * second request.
     */
    private boolean followRequesting;
    /**
     * Startup timings in uptime milliseconds. onActivityCreated records activityCreateTime; a
     * posted runnable fills renderDuration; recordPlayDuration fills dataReadyDuration, reports
     * both and resets them to -1.
     */
    private long renderDuration;
    private long activityCreateTime;
    private long dataReadyDuration;
    /**
     * The follow request in flight. It is unsubscribed before a new one starts and in
     * onDestroyView, so a late result never reaches a destroyed view.
     */
    private Subscription followSubscription;
    /**
     * Runnable that forces portrait orientation. Created on the first landscape change; posted
     * there right away when the season is VIP-frozen, or later by checkVipFrozen when the season
     * arrives.
     */
    private Runnable pendingOrientationTask;

    private GuideMaskLayout guideMaskView;
    private BaseEpisodeListFragment episodeListFragment;
    private BangumiPrevueListFragment prevueListFragment;
    private RecyclerView recyclerView;
    private View rootLayout;
    private View downloadSnackView;
    private BangumiPlayerCallback playerController;
    private BangumiDetailViewModel viewModel;
    /**
     * Child fragment that creates sponsor orders and shows their results. onActivityCreated reuses
     * an existing one found in the child manager or adds a new one.
     */
    private BangumiPayFragment retainFragment;
    private PayCoinCallback coinCallback;
    /**
     * Reset to null by the episode observer, so the next coin click builds a helper bound to the
     * current state.
     */
    @Nullable
    private PayCoinHelper coinHelper;
    @Nullable
    private PgcShareHelper shareHelper;
    @Nullable
    private ShareListener shareListener;
    private CoinSuccessTipBar coinSnackBar;
    /**
     * Starts with false and replays the latest user-visibility value to each subscriber.
     * setUserVisibleCompat pushes every change; onDestroy completes it.
     */
    private BehaviorSubject<Boolean> visibilitySubject = BehaviorSubject.create(false);

    /**
     * Result handler for toggleFollow requests sent by updateFollow. By the time it runs,
     * updateFollow has already flipped the season's followed flag, so success reads the new state
     * and errors undo it.
     */
    private ApiCallback<BangumiFollowStatus> followCallback = new ApiCallback<BangumiFollowStatus>() {
        @Override
        public void onSuccess(BangumiFollowStatus result) {
            onFollowResult(result);
        }

        // Clears the in-flight flag, then derives everything from the season's already-updated
        // follow state: a success message chosen by followed state, season type and watchability;
        // selection tracking; a player event; the FollowNotifier broadcast; and a list reload. A
        // missing season skips all of this except the flag reset.
        public void onFollowResult(BangumiFollowStatus status) {
            followRequesting = false;
            BangumiUniformSeason season = viewModel.getCurrentSeason();
            if (season != null) {
                boolean followed = BangumiSeasonHelper.isFollowed(season);
                String followTip = BangumiFollowHelper.getFollowSuccessMessage(followed, season.seasonType,
                        BangumiSeasonHelper.canWatch(season));
                if (followed) {
                    // Following also opens the notification-setting prompt with a tip string;
                    // unfollowing only deselects the season id.
                    SelectionTracker.getInstance().select(season.seasonId);
                    BangumiRouter.openNotificationSetting(getActivity(),
                            getString(R.string.bangumi_notification_setting_tips));
                } else {
                    SelectionTracker.getInstance().deselect(season.seasonId);
                }
                // A non-empty toast from the server replaces the locally chosen message.
                if (status != null && !TextUtils.isEmpty(status.toast)) {
                    followTip = status.toast;
                }
                if (playerController != null) {
                    playerController.reportEvent("PgcPlayerEventFollowStateChanged", followed,
                            BangumiFollowHelper.getFollowStatusText(getActivity(), season),
                            BangumiFollowHelper.getFollowIcon(season));
                }
                ToastHelper.showLong(getContext(), followTip);
                // The activity's season limit is refreshed after each follow change, before
                // listeners are notified.
                updateActivitySeasonLimit();
                FollowNotifier.getInstance().notifyListeners(new FollowNotifier.FollowEvent(season.seasonId,
                        season.seasonType, followed, BangumiFollowHelper.getFollowStatusText(getActivity(), season),
                        BangumiFollowHelper.getFollowIcon(season)));
                // Reloads the whole list only for a new follow where the helper reports the
                // up-follow section should appear; unfollowing keeps the current list.
                if (followed && BangumiSeasonHelper.shouldShowUpFollow(viewModel.getCurrentSeason())) {
                    detailAdapter.reload();
                }
            }
        }

        // Undoes the optimistic change made by updateFollow. Timeouts get the follow-update-failed
        // text; any other error gets the generic follow-failed text.
        @Override
        public void onError(Throwable throwable) {
            followRequesting = false;
            if ((throwable instanceof TimeoutException) || (throwable instanceof SocketTimeoutException)) {
                ToastHelper.showShort(getActivity(), R.string.bangumi_follow_update_failed);
            } else {
                ToastHelper.showShort(getContext(), getString(R.string.bangumi_hot_recommend_follow_fail));
            }
            BangumiUniformSeason season = viewModel.getCurrentSeason();
            if (season != null) {
                // Flips followed back and restores the follow status saved before the change. For
                // example, an attempt that went from not followed to followed with status 2
                // returns to not followed with the old status, and the recommend row is rebound to
                // show it.
                BangumiSeasonHelper.setFollowed(season, !BangumiSeasonHelper.isFollowed(season));
                BangumiSeasonHelper.setFollowStatus(season, BangumiSeasonHelper.getFollowStatusOld(season));
                detailAdapter.bindRecommendSeason(viewModel.getCurrentSeason());
            }
        }

        @Override
        public boolean isCancel() {
            return activityDie();
        }
    };

    /**
     * Result handler used by updateFollowType for follow-type changes. Success only shows a toast,
     * because updateFollowType has already written the new status into the season.
     */
    private ApiCallback<BangumiFollowStatus> unfollowCallback = new ApiCallback<BangumiFollowStatus>() {
        @Override
        public void onSuccess(BangumiFollowStatus result) {
            onUnfollowResult(result);
        }

        public void onUnfollowResult(BangumiFollowStatus status) {
            followRequesting = false;
            if (status != null && !TextUtils.isEmpty(status.toast)) {
                ToastHelper.showLong(getContext(), status.toast);
            } else {
                ToastHelper.showLong(getContext(), getString(R.string.bangumi_follow_update_success));
            }
        }

        @Override
        public void onError(Throwable throwable) {
            followRequesting = false;
            // An API error with code 0 and a non-empty message shows that message; timeouts and
            // other failures fall back to fixed strings.
            if (throwable instanceof BiliApiException && ((BiliApiException) throwable).mCode == 0
                    && !TextUtils.isEmpty(throwable.getMessage())) {
                ToastHelper.showLong(getContext(), throwable.getMessage());
            } else if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException) {
                ToastHelper.showShort(getActivity(), R.string.bangumi_follow_update_failed);
            } else {
                ToastHelper.showShort(getContext(), getString(R.string.bangumi_hot_recommend_follow_fail));
            }
            BangumiUniformSeason season = viewModel.getCurrentSeason();
            if (season != null) {
                // Only the follow status is restored here, because updateFollowType changes the
                // status and never the followed flag.
                BangumiSeasonHelper.setFollowStatus(season, BangumiSeasonHelper.getFollowStatusOld(season));
            }
        }

        @Override
        public boolean isCancel() {
            return activityDie();
        }
    };

    /**
     * Handles results of orders placed through UniversePayController. Success shows the result
     * dialog with any activity and coupon and re-requests rights; failure shows a dialog carrying
     * the account mid as a string plus the order number.
     */
    private BangumiPayFragment.PayResultListener payListener = new BangumiPayFragment.PayResultListener() {
        @Override
        public void onPaySuccess(String orderNo, @Nullable BangumiPayActivities activity, @Nullable String couponToken) {
            PayResultDialog.show(getContext(), activity, couponToken);
            requestSeasonRights();
        }

        @Override
        public void onPayFailure(String orderNo, @Nullable String toast) {
            long mid = BiliAccount.get(getApplicationContext()).getMid();
            PayFailedDialog.showPayFailed(getContext(), String.valueOf(mid), orderNo, toast);
        }
    };

    /**
     * Cover used for download entries. Empty means not yet chosen; coverUrlOrFirst fills it lazily
     * and resetDetail clears it.
     */
    private String coverUrl = "";

    /**
     * Returning true marks a menu click as consumed; false lets the share menu go on with its own
     * handling. Without an activity every click is swallowed.
     */
    private OnMenuItemClickListener menuListener = item -> {
        if (getActivity() == null) {
            return true;
        }
        // Share-channel items only report the share start and return false, so the share flow
        // itself continues.
        if (ShareMenuBuilder.isShareable(item)) {
            if (viewModel != null && shareHelper != null) {
                // Missing item, season or episode values are reported as empty strings rather than
                // skipped.
                shareHelper.getShareClient().reportStart(item == null ? "" : item.getId(),
                        viewModel.getSpmid(),
                        viewModel.getCurrentSeason() == null ? "" : viewModel.getCurrentSeason().seasonId,
                        viewModel.getCurrentEpisode() == null ? "" : "" + viewModel.getCurrentEpisode().epid);
            }
            return false;
        }
        boolean result = false;
        switch (item.getId()) {
            case "menu_download":
                SceneReporter.INSTANCE.reportEvent45("");
                onDownloadClick();
                result = true;
                break;
            case "menu_settings":
                SceneReporter.INSTANCE.reportEvent46("");
                BangumiRouter.openPreference(getContext());
                result = true;
                break;
            case "menu_feedback":
                openFeedback();
                result = true;
                break;
            case "menu_follow":
                // With no season loaded, the follow item is consumed without any request.
                BangumiUniformSeason season = viewModel.getCurrentSeason();
                if (season == null) {
                    return true;
                }
                // Picks one of four report events from two tests: whether the season type is
                // supported and whether it is followed.
                if (BangumiSeasonHelper.isSeasonTypeSupported(season)) {
                    if (BangumiSeasonHelper.isFollowed(season)) {
                        SceneReporter.INSTANCE.reportEvent42("");
                    } else {
                        SceneReporter.INSTANCE.reportEvent41("");
                    }
                } else {
                    if (BangumiSeasonHelper.isFollowed(season)) {
                        SceneReporter.INSTANCE.reportEvent44("");
                    } else {
                        SceneReporter.INSTANCE.reportEvent43("");
                    }
                }
                // fromMenu is false here, so onFollowRequested goes straight to updateFollow and
                // never opens the follow-type bottom sheet.
                onFollowRequested(false, "more");
                result = true;
                break;
            case "menu_video_info":
                // Media info is available only when hosted in BangumiVerticalPlayerActivity and
                // its player has playback info. Otherwise the click is not consumed.
                if (getActivity() == null || !(getActivity() instanceof BangumiVerticalPlayerActivity)) {
                    return false;
                }
                BangumiPlayerDelegate mediaDelegate = ((BangumiVerticalPlayerActivity) getActivity()).player;
                VideoInfo2 info = mediaDelegate.getPlaybackInfo();
                if (info == null || info.mediaInfo == null) {
                    return false;
                }
                mediaDelegate.dispatchEvent("BasePlayerEventShowMediaInfo");
                SceneReporter.INSTANCE.reportEvent48("");
                result = true;
                break;
        }
        return result;
    };
    /**
     * Maps a pay-dialog button to a purchase flow. A button without a type, or a link-style button
     * with an empty link, returns false; every handled button returns true.
     */
    private PayDialogCallback payDialogListener = new PayDialogCallback() {
        @Override
        public boolean onPayButtonClick(@NotNull UniversePayDialog dialog,
                                        @Nullable BangumiUniformSeason.PayDialogButton button) {
            if (button == null || button.type == null) {
                return false;
            }
            // Each click is reported with the season id (or its cached value) and the button type
            // before it is dispatched.
            PayMonitor.reportDialogClick("event_click_player_dialog", viewModel.getSeasonIdOrCache(), button.type);
            switch (button.type) {
                case "pay":
                    PayMonitor.reportPayEntrance(2);
                    payForSeason();
                    break;
                case "ticket":
                    buyWithTicket();
                    break;
                case "vip":
                    buyVip();
                    break;
                // "pack", "link" and any unknown type share one path: open button.link if there is
                // one.
                case "pack":
                case "link":
                default:
                    if (TextUtils.isEmpty(button.link)) {
                        return false;
                    }
                    BangumiRouter.openUri(getContext(), button.link);
            }
            return true;
        }

        @Override
        public void onPayDialogShown(@NotNull UniversePayDialog dialog) {
            dialog.dismiss();
        }
    };


    /**
     * Runs before the view exists. It fetches the view model, registers this fragment with the
     * router action, and clears the stored dismissed media id.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoRotateAllowed = true;
        RouterRefreshAction.detailFragment = this;
        // The view model is scoped to the activity, so the activity and its other fragments read
        // and write the same season and episode state.
        viewModel = ViewModelProviders.of(getActivity()).get(BangumiDetailViewModel.class);
        if (PreferenceStore.INSTANCE.contains(REVIEW_ICON_IS_DISMISSED_MEDIA_ID)) {
            PreferenceStore.INSTANCE.remove(REVIEW_ICON_IS_DISMISSED_MEDIA_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bangumi_fragment_detail, container, false);
        recyclerView = BangumiHelper.findView(view, R.id.recycler);
        rootLayout = BangumiHelper.findView(view, R.id.rootRL);
        // The download tip view is inflated without a parent and added to the activity's content
        // frame at the bottom, so it overlays the whole screen rather than sitting inside this
        // fragment's layout.
        downloadSnackView = View.inflate(getContext(), R.layout.bangumi_layout_download_snack, null);
        // Binds exposure tracking to the recycler with this fragment as both callback and target;
        // onDestroyView unbinds it.
        ExposureHelper.bind(this, this.recyclerView, this);
        ViewGroup contentView =
                (ViewGroup) getActivity().findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        contentView.addView(downloadSnackView, params);
        String mediaId = (String) PreferenceStore.INSTANCE.get(REVIEW_ICON_IS_DISMISSED_MEDIA_ID, "");
        if (!TextUtils.isEmpty(mediaId)) {
            PreferenceStore.INSTANCE.remove(REVIEW_ICON_IS_DISMISSED_MEDIA_ID);
        }
        // Observers are registered here, but LiveData delivers only once this fragment is started.
        // By then onActivityCreated has created detailAdapter, which most observers use.
        bindViewModel();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start of the startup timing that recordPlayDuration and the posted render measurement
        // both subtract from.
        activityCreateTime = SystemClock.uptimeMillis();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reuses a pay fragment kept by the child manager, for example after recreation, so
        // pending order state is not duplicated.
        retainFragment = BangumiPayFragment.findPayFragment(fragmentManager);
        if (retainFragment == null) {
            retainFragment = new BangumiPayFragment();
            BangumiPayFragment.addPayFragment(retainFragment, fragmentManager);
        }
        // Commits with state loss allowed, so the commit does not throw if state was already
        // saved.
        transaction.commitAllowingStateLoss();
        setupRecyclerView();
        // The posted runnable runs on a later main-thread pass after setup, so renderDuration
        // covers the time from activity creation until then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                renderDuration = SystemClock.uptimeMillis() - activityCreateTime;
            }
        });
    }

    /**
     * Builds and shows a non-focusable popup above dropTargetView, with the arrow image placed
     * near the target's horizontal position. The window is shown only when the target has a
     * visible rect; otherwise it is returned unshown.
     */
    private PopupWindow createPopupWindow(View dropTargetView) {
        View view = View.inflate(dropTargetView.getContext(),
                R.layout.bangumi_interact_episode_popwindow, null);
        ImageView anchor = view.findViewById(R.id.anchor);
        PopupWindow popWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.setFocusable(false);
        int[] location = new int[2];
        dropTargetView.getLocationOnScreen(location);
        Rect rectCompat = new Rect();
        boolean isRect = dropTargetView.getGlobalVisibleRect(rectCompat);
        if (isRect) {
            // Uses the higher of the visible rect's top and the on-screen y, or the on-screen y
            // when the visible rect is empty. For a target at y=900 with visible top 920, offsetY
            // starts at 900.
            int offsetY = rectCompat.isEmpty() ? location[1] :
                    rectCompat.top < location[1] ? rectCompat.top : location[1];
            int offsetX = location[0];
            // Lifts the popup 48dp above the target; at density 3 that is 144 px, so 900 becomes
            // 756.
            offsetY -= BangumiHelper.dpToPx(anchor.getContext(), 48);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) anchor.getLayoutParams();
            // Near the left edge (x below 85dp, i.e. 255 px at density 3) the arrow is pinned left
            // with a 30dp margin. Past the screen width minus 85 it is pinned right with a 30dp
            // margin. Otherwise both constraints center it.
            if (offsetX < BangumiHelper.dpToPx(anchor.getContext(), 85)) {
                layoutParams.leftMargin = BangumiHelper.dpToPx(anchor.getContext(), 30);
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            } else if (offsetX > BangumiHelper.getScreenWidth(anchor.getContext()) - 85) {
                layoutParams.rightMargin = BangumiHelper.dpToPx(anchor.getContext(), 30);
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            } else {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            anchor.setLayoutParams(layoutParams);
            // START|TOP gravity makes offsetX and offsetY absolute positions of the popup's
            // top-left corner.
            popWindow.showAtLocation(dropTargetView, Gravity.START | Gravity.TOP, offsetX, offsetY);
        }
        return popWindow;
    }

    private void bindViewModel() {
        // Coin progress from the action sub-model. The player is told whether any coins were given
        // (non-null and non-zero), and PayCoinAdapter stores 1 for a positive count and 0 for
        // zero, negative or null.
        viewModel.getActionSubViewModel().getProgress().observe(this, result -> {
            if (playerController != null) {
                playerController.reportEvent("DemandPlayerEventPayCoinResult", result != null && result != 0, result);
            }
            if (result != null) {
                PayCoinAdapter.setCoined(result > 0 ? 1 : 0);
            } else {
                PayCoinAdapter.setCoined(0);
            }
        });
        // Runs on every episode change. It drops the coin helper, marks the episode as shown
        // played, pauses adapter playback state, then updates the selection and the episode or
        // prevue list overlays.
        viewModel.getEpisodeLiveData().observe(this, episode -> {
            coinHelper = null;
            if (episode != null) {
                episode.alreadyShowPlayed = true;
                detailAdapter.onPause();
                // The prevue section index is read before onEpisodeSelected, which can point a
                // visible prevue list at the new episode's section; the later comparison needs the
                // section shown before the change.
                int currentSectionIndex = -1;
                if (prevueListFragment != null) {
                    currentSectionIndex = prevueListFragment.getSectionIndex();
                }
                onEpisodeSelected(episode);
                // A sectionIndex of -1 means the episode belongs to the main list: any prevue list
                // is hidden and section ids are loaded. A real section hides the episode list, and
                // hides the prevue list only when it shows another section.
                if (episode.sectionIndex == -1) {
                    if (prevueListFragment != null && prevueListFragment.isVisible()) {
                        prevueListFragment.hide(getFragmentManager());
                    }
                    viewModel.loadSectionIds(episode.epid);
                    DetailReporter.reportSelectEpisode(viewModel.getCurrentSeason(),
                            ParseUtils.intToString(0));
                } else {
                    if (episodeListFragment != null && episodeListFragment.isVisible()) {
                        episodeListFragment.hide(getFragmentManager());
                    }
                    if (prevueListFragment != null && prevueListFragment.isVisible() && currentSectionIndex != episode.sectionIndex) {
                        prevueListFragment.hide(getFragmentManager());
                    }
                    // For a section episode, section ids are loaded only while the view model
                    // still waits for its first episode.
                    if (viewModel.isPendingFirstEpisode()) {
                        viewModel.loadSectionIds(episode.epid);
                    }
                    DetailReporter.reportSelectEpisodeOther(viewModel.getCurrentSeason(),
                            ParseUtils.intToString(0));
                }
            }
        });
        // Acts only when the pair's first flag is true. It reloads the list and refreshes the
        // season limit, then either resets the player on the current episode or just pushes the
        // new contract, pay and follow states to it.
        viewModel.getSeasonWithRightsLiveData().observe(this, seasonPair -> {
            if (seasonPair != null && seasonPair.getFirst()) {
                detailAdapter.reload();
                this.updateActivitySeasonLimit();
                BangumiUniformSeason season = seasonPair.getSecond();
                BangumiUniformEpisode episode = viewModel.getCurrentEpisode();
                Boolean isPreview = BangumiSeasonHelper.isPreview(season);
                Boolean isPending = BangumiSeasonHelper.isEpisodePending(episode);
                Boolean hasPaster = BangumiSeasonHelper.hasPaster(season);
                // A reset happens when the episode is not pending, or when the season has a paster
                // even though it is pending; the bundle flag asks the player to reset.
                if (!isPending || hasPaster) {
                    if (rootLayout != null && episode != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("play_bundle_reset_player", "1");
                        // The reset is posted to the root layout so it runs after the current
                        // reload, and the window type is read just before the episode change;
                        // previews also get a seek event with that value.
                        rootLayout.post(() -> {
                            int windowType = playerController.getCurrentPage();
                            playerController.onEpisodeChanged(episode, bundle);
                            if (isPreview) {
                                playerController.reportEvent("PlayerMethodsSeek", windowType);
                            }
                        });
                    }
                } else {
                    // Pending episodes without a paster keep playing as they are; only the
                    // sponsor, paid and follow states are sent as player events.
                    playerController.reportEvent("PgcPlayerEventContractStateChanged",
                            BangumiSeasonHelper.isSponsored(viewModel.getCurrentSeason()));
                    playerController.reportEvent("PgcPlayerEventBangumiPayStateChanged",
                            BangumiSeasonHelper.isPaid(viewModel.getCurrentSeason()));
                    playerController.reportEvent("PgcPlayerEventFollowStateChanged",
                            BangumiSeasonHelper.isFollowed(viewModel.getCurrentSeason()),
                            BangumiFollowHelper.getFollowStatusText(getActivity(), viewModel.getCurrentSeason()),
                            BangumiFollowHelper.getFollowIcon(viewModel.getCurrentSeason()));
                }
            }
        });
        // Any refresh event reloads the list; the event value itself is ignored.
        viewModel.getRefreshEvent().observe(this, aBoolean -> {
            if (detailAdapter != null) {
                detailAdapter.reload();
            }
        });
        // A null season is the failure signal: the adapter switches to compact mode and reloads.
        viewModel.getSeasonLiveData().observe(this, season -> {
            if (season != null) {
                onSeasonLoaded(season);
            } else {
                onSeasonLoadFailed();
            }
        });
        // Null section ids mean there are none to bind, so the episode rows are refreshed for the
        // current episode instead.
        viewModel.getSectionIdsLiveData().observe(this, sectionIds -> {
            if (sectionIds != null) {
                updateSectionIds(sectionIds);
            } else {
                refreshEpisodes();
            }
        });
        // The section scroll listener is added only when related items exist; each such emission
        // adds one. The recommendation, even null, is passed to the adapter and the player.
        viewModel.getRecommendLiveData().observe(this, relatedRecommend -> {
            if (!BangumiSeasonHelper.hasNoRelates(relatedRecommend)) {
                addSectionScrollListener();
            }
            detailAdapter.setRelatedRecommend(relatedRecommend);
            playerController.reportEvent("PgcPlayerEventBangumiSideBarDataChanged", relatedRecommend);
            viewModel.getActivity();
            // Ad configuration from the recommendation is handed to the ad danmaku model with an
            // empty second field.
            if (relatedRecommend != null) {
                BiliAdDanmakuViewModel.setCmConfig(getActivity(), new AdCmInfo(relatedRecommend.getCm_config(), ""));
            }
        });
    }

    /**
     * Builds the adapter, a grid layout manager with a span count of 3, two divider decorations
     * and the load-more listener, then hands the adapter the downloaded entries from the host
     * activity.
     */
    private void setupRecyclerView() {
        detailAdapter = new DetailAdapter(getActivity(), viewModel);
        GridLayoutManager layoutManager = new FixedGridLayoutManager(getActivity(), 3);
        // Every item spans all 3 columns, so the grid lays items out as a single column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(detailAdapter);
        int normalDivHeight = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        int margin12 = getResources().getDimensionPixelSize(R.dimen.item_spacing_12);
        // Half a dp in whole pixels, rounded down: at density 3, 3/2 = 1 px; at density 1, 1/2 = 0
        // px.
        int dividerHeight = BangumiHelper.dpToPx(getActivity(), 1) / 2;
        // Draws a hairline under rows the adapter chooses through shouldDecorate, and adjusts one
        // row's top spacing.
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.daynight_color_divider_line_for_white, dividerHeight) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                return detailAdapter.shouldDecorate(holder);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                GridLayoutManager.LayoutParams layoutParams =
                        (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanIndex = layoutParams.getSpanIndex();
                GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
                int position = lm.getPosition(view);
                lm.getSpanSizeLookup().getSpanIndex(spanIndex, 3);
                // Only the row at adapter position 103 gets a special top offset, and only once a
                // season is loaded. A season with no episodes gets two thirds of item_spacing (12
                // px gives 12/3*2 = 8); otherwise the offset is 0.
                if (position == 103 &&
                        viewModel.getCurrentSeason() != null) {
                    if ((viewModel.getCurrentSeason().episodes == null ||
                            viewModel.getCurrentSeason().episodes.isEmpty())) {
                        outRect.top = normalDivHeight / 3 * 2;
                    } else {
                        outRect.top = 0;
                    }
                }
            }

        });
        // Second divider, inset by item_spacing_12 on one side, drawn only for rows the adapter
        // marks as having a next season; before the adapter exists nothing is drawn.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                R.color.daynight_color_divider_line_for_white, dividerHeight, margin12, 0) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                if (detailAdapter != null) {
                    return detailAdapter.hasNextSeason(holder);
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        // Casts the host to BangumiDetailActivity, so this setup needs that activity as host.
        detailAdapter.setDownloadEntries(((BangumiDetailActivity) getActivity()).getDownloadedEntries());
    }


    /**
     * Ignores results that arrive while detached, then binds the prevue rows against the current
     * episode.
     */
    private void updateSectionIds(List<Long> sectionIds) {
        if (getActivity() == null) {
            return;
        }
        detailAdapter.bindPrevueList(sectionIds, viewModel.getCurrentEpisode());
    }

    /**
     * Redraws episode rows for the current episode; the true argument is passed through as is.
     */
    private void refreshEpisodes() {
        if (getActivity() == null) {
            return;
        }
        detailAdapter.refreshEpisodes(viewModel.getCurrentEpisode(), true);
    }


    /**
     * Handles a loaded season in a fixed order: startup timing, play report, season limit,
     * full-mode bind, and last the VIP-freeze check, so any dialog opens after the content is
     * bound.
     */
    public void onSeasonLoaded(BangumiUniformSeason season) {
        if (getActivity() == null) {
            return;
        }
        recordPlayDuration();
        DetailReporter.reportPlay(viewModel.getCurrentSeason(), viewModel.getActivity(), viewModel.getTargetEpisode(), viewModel.getIntentFrom());
        this.updateActivitySeasonLimit();
        refreshAdapter();
        checkVipFrozen(season);
    }

    /**
     * Compact mode is the fallback layout when the season cannot be loaded.
     */
    public void onSeasonLoadFailed() {
        if (detailAdapter != null) {
            detailAdapter.setModeCompact();
            detailAdapter.reload();
        }
    }

    /**
     * Switches to normal mode with the given page state and reloads.
     */
    public void onEpisodeInfoUpdated(EpisodeInfo info) {
        if (detailAdapter != null) {
            detailAdapter.setModeNormal();
            detailAdapter.setPageState(info);
            detailAdapter.reload();
        }
    }

    /**
     * Full mode plus a bind of the view model's current season and episode; onSeasonLoaded calls
     * this after the season arrives.
     */
    private void refreshAdapter() {
        detailAdapter.setModeFull();
        detailAdapter.bindSeason(viewModel.getCurrentSeason(), viewModel.getCurrentEpisode());
    }

    /**
     * Places a sponsor order for the given point amount through the pay fragment. Success marks
     * the season sponsored and re-requests rights. The result is shown whether or not it
     * succeeded, with a share callback created once and reused. Account errors clear local data,
     * API errors show their message, and any other error is dropped.
     */
    public void resetEpisodeSelection(final int selectedSections) {
        final BangumiUniformSeason season = viewModel.getCurrentSeason();
        final String seasonId = season.seasonId;
        final int seasonType = season.seasonType;
        retainFragment.createOrder(selectedSections, seasonId, seasonType).subscribe(result -> {
            if (result.isSuccess()) {
                BangumiSeasonHelper.markSponsored(season);
                requestSeasonRights();
            }
            if (shareDialogCallback == null) {
                shareDialogCallback = new SponsorShareHelper(getContext(), season);
            }
            retainFragment.showSponsorResult(result.toLegacy(seasonId, seasonType), shareDialogCallback);
        }, err -> {
            if (BangumiPayFragment.isAccountError(err)) {
                BangumiPayFragment.clearLocalData(getContext());
            } else if (err instanceof BiliApiException) {
                ToastHelper.showLong(getContext(), err.getMessage());
            }
        });
    }

    /**
     * Adds a listener that, on each visible-range change, scans the visible positions for a
     * BusinessRecommendHolder and reports it to the adapter as expanded. With no match the adapter
     * gets the last holder looked up, which may be null, and false.
     */
    private void addSectionScrollListener() {
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            protected void onVisibleRangeChanged(int firstVisibleItemPosition, int lastVisibleItemPosition) {
                super.onVisibleRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition);
                RecyclerView.ViewHolder viewHolder = null;
                boolean expanded = false;
                for (int index = firstVisibleItemPosition; index <= lastVisibleItemPosition; index++) {
                    viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
                    if (viewHolder instanceof BusinessRecommendHolder) {
                        expanded = true;
                        break;
                    }
                }
                detailAdapter.setExpanded(viewHolder, expanded);
            }
        });
    }


    /**
     * Clears per-season state so another season can be loaded. It returns at once if the activity
     * is gone and re-obtains and re-binds the view model if it was never set.
     */
    public void resetDetail() {
        if (isActivityDestroyed()) return;
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(getActivity()).get(BangumiDetailViewModel.class);
            bindViewModel();
        }
        // Clears the current and resumable episodes and the cached cover, so download entries pick
        // a new cover for the next season.
        viewModel.setCurrentEpisode((BangumiUniformEpisode) null);
        viewModel.clearResumeEpisodes();
        coverUrl = "";
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (detailAdapter != null) {
            // Calls the adapter's pause, resume and destroy hooks in that order, then binds a null
            // season and episode.
            detailAdapter.pausePlayer();
        }
        if (detailAdapter != null) {
            detailAdapter.onResume();
        }
        if (detailAdapter != null) {
            detailAdapter.onDestroy();
        }
        if (detailAdapter != null) {
            detailAdapter.bindSeason((BangumiUniformSeason) null, (BangumiUniformEpisode) null);
        }
    }

    /**
     * Refreshes user-specific season data, but only with a loaded season and a logged-in user.
     */
    private void requestUserStatus() {
        if (viewModel == null || viewModel.getCurrentSeason() == null) {
            return;
        }
        if (BiliAccount.get(getActivity()).isLoggedIn()) {
            viewModel.refreshUserStatus();
        }
    }

    /**
     * Re-requests what the user may watch for the current season. Called after payment, sign-in,
     * router refresh, VIP and pay results, and on resume while a pay tip is open; it does nothing
     * without a season or login.
     */
    private void requestSeasonRights() {
        if (viewModel == null || viewModel.getCurrentSeason() == null) {
            return;
        }
        if (!BiliAccount.get(getActivity()).isLoggedIn()) {
            return;
        }
        viewModel.refreshSeasonRights();
    }

    /**
     * For a VIP-frozen season: if a landscape change already queued the portrait task, it is
     * posted, and the dialog then comes from onConfigurationChanged once portrait arrives.
     * Otherwise the dialog opens now, but only in portrait playback mode and only the first time.
     */
    private void checkVipFrozen(BangumiUniformSeason season) {
        if (BangumiSeasonHelper.isVipFrozen(season)) {
            boolean isLandscape = PlayerSettings.PlaybackSettings.isLandscapePlaying(getActivity());
            if (pendingOrientationTask != null) {
                recyclerView.post(pendingOrientationTask);
            } else {
                if (!isLandscape && !vipFreezeShown) {
                    vipFreezeShown = true;
                    BangumiRouter.openFreezeDialog(getActivity(), REQUEST_CODE_VIP, FORCE_PLAY_ACTION);
                }
            }
        }
    }

    private void syncPlayedState() {
        // Marks the season as played on an I/O thread, then resumes adapter playback on the main
        // thread. The map emits null only to move on to the main-thread step.
        Observable.just(viewModel.getCurrentSeason()).observeOn(Schedulers.io())
                .map(season -> {
                    PlayedStateHelper.markSeasonPlayed(getApplicationContext(), season);
                    return null;
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            if (detailAdapter != null) {
                detailAdapter.resumePlayer();
            }
        });
    }

    /**
     * Updates the page for a newly selected episode: adapter rows, optional interaction tip, and
     * any visible episode or prevue list. A null episode or one with epid 0 or less is ignored.
     */
    void onEpisodeSelected(BangumiUniformEpisode episode) {
        if (episode == null || episode.epid <= 0) {
            return;
        }
        if (detailAdapter != null) {
            // The newest episode id and the play progress are updated before the adapter resumes
            // playback.
            detailAdapter.onRecordChanged(BangumiSeasonHelper.getNewestEpId(viewModel.getCurrentSeason()));
            detailAdapter.onPlayProgressUpdated(episode.epid);
            detailAdapter.resumePlayer();
        }
        if (detailAdapter != null) {
            detailAdapter.onEpisodeIdChanged(episode.epid);
            detailAdapter.refreshActionSection();
        }
        // The tip is considered only when the view model is not fast-playing and its tracker has
        // not ended. markPlaybackEnded runs right away, so the tip is attempted at most once until
        // that state resets.
        boolean canShowInteractionTip = !viewModel.isFastPlaying() && !viewModel.isPlayerTrackerEnded();
        if (canShowInteractionTip) {
            // After 300 ms the popup is shown only if the adapter's first view exists and the
            // player is playing; it is closed after 5 s if still showing, and the tip is then
            // marked shown.
            recyclerView.postDelayed(() -> {
                View dropTargetView = detailAdapter.getFirstView();
                if (dropTargetView != null && playerController != null && playerController.isPlaying()) {
                    PopupWindow window = createPopupWindow(dropTargetView);
                    recyclerView.postDelayed(() -> {
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                    }, 5000L);
                    viewModel.markInteractionTipShown();
                }
            }, FAST_PLAY_DELAY);
            viewModel.markPlaybackEnded();
        }
        // Open overlays are repointed at the new episode with the current download entries, so
        // their highlight follows the selection.
        if (prevueListFragment != null && prevueListFragment.isVisible() && getActivity() != null) {
            prevueListFragment.setSectionData(BangumiSeasonHelper.findPrevueSectionByIndex(episode.sectionIndex, viewModel.getCurrentSeason()),
                    episode.epid, ((BangumiDetailActivity) getActivity()).getDownloadedEntries());
        }
        if (episodeListFragment != null && episodeListFragment.isVisible() && getActivity() != null) {
            episodeListFragment.updateSeason(viewModel.getCurrentSeason(), episode.epid, ((BangumiDetailActivity) getActivity()).getDownloadedEntries());
        }
    }

    /**
     * Compares by reference; passing the instance that is already current is a no-op.
     */
    public void selectEpisode(BangumiUniformEpisode episode) {
        if (viewModel != null && episode != viewModel.getCurrentEpisode()) {
            viewModel.setCurrentEpisode(episode);
        }
    }

    @Override
    public void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // Every visibility change is pushed so exposure tracking can subscribe to the latest
        // value.
        visibilitySubject.onNext(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onDestroyView() {
        // The follow request is cancelled before the view goes away, so its callbacks do not touch
        // the adapter or toasts afterwards.
        if (followSubscription != null) {
            followSubscription.unsubscribe();
        }
        super.onDestroyView();
        // Drops every scroll listener, including those added by addSectionScrollListener.
        recyclerView.clearOnScrollListeners();
        ExposureHelper.unbind(this);
    }

    /**
     * Closes the follow repository, completes the visibility stream so subscribers end, and
     * unregisters from the router action only if this fragment is still the one held there.
     */
    @Override public void onDestroy() {
        if (supportRepository != null) {
            supportRepository.close();
        }
        visibilitySubject.onCompleted();
        if (RouterRefreshAction.detailFragment == this) {
            RouterRefreshAction.detailFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Sends a coin payment for the current episode's aid. It needs both a season and an episode.
     * The result callback is created on the first click and kept, and it uses the season that was
     * current at that first click.
     */
    @Override public void onCoinClick() {
        if (viewModel.getCurrentSeason() == null || viewModel.getCurrentEpisode() == null) {
            return;
        }
        final BangumiUniformSeason season = viewModel.getCurrentSeason();
        if (coinCallback == null) {
            coinCallback = new PayCoinCallback() {
                @Override
                public void onPayCoinResult(PayCoinResult result) {
                    // The result is dropped if the fragment has no activity or its view has no
                    // parent view, since the tip bar needs that parent.
                    final boolean succeed = result.isSuccess();
                    final String message = result.getMessage();
                    if (getActivity() == null) {
                        return;
                    }
                    View view = getView();
                    if (view == null || !(view.getParent() instanceof View)) {
                        return;
                    }
                    View parentView = (View) getView().getParent();
                    if (succeed) {
                        // On success the local coin count goes up by 1, the action sub-model
                        // refreshes, and the header is rebound without waiting for a reload.
                        season.increaseCoin(1L);
                        viewModel.getActionSubViewModel().refresh();
                        detailAdapter.bindHeaderSeason(season);
                    }
                    // Failure toasts the server message. Success on an already followed season
                    // toasts the success text. Only success on an unfollowed season reaches the
                    // tip bar offering to follow.
                    if (!succeed || BangumiSeasonHelper.isFollowed(season)) {
                        String toast = succeed ? view.getContext().getString(R.string.bangumi_detail_coin_success) : message;
                        ToastHelper.showLong(getContext(), toast);
                        return;
                    }
                    // Any previous bar is dismissed and replaced, so at most one tip bar is kept.
                    if (coinSnackBar != null) {
                        if (coinSnackBar.isShowing()) {
                            coinSnackBar.dismiss();
                        }
                        coinSnackBar = null;
                    }
                    // The tip bar lives for 3000 ms. Its button text and message depend on whether
                    // the season type is supported (follow or favorite), and its action calls
                    // followSeason.
                    coinSnackBar = new CoinSuccessTipBar(parentView, 3000);
                    if (BangumiSeasonHelper.isSeasonTypeSupported(season)) {
                        coinSnackBar.setButtonText(R.string.bangumi_detail_action_follow);
                        coinSnackBar.setMessage(R.string.bangumi_detail_coin_snack_follow);
                    } else {
                        coinSnackBar.setButtonText(R.string.bangumi_detail_action_favorite);
                        coinSnackBar.setMessage(R.string.bangumi_detail_coin_snack_collect);
                    }
                    coinSnackBar.setActionClickListener(v -> {
                        if (coinSnackBar != null && coinSnackBar.isShowing()) {
                            coinSnackBar.dismiss();
                        }
                        followSeason();
                    });
                    coinSnackBar.addCallback(new BaseTransientBottomBar.BaseCallback() {
                        @Override
                        public void onDismissed(Object transientBottomBar, int event) {
                            // Clears the field once the bar goes away by any route, so a later
                            // result does not dismiss a bar that is already gone.
                            coinSnackBar = null;
                        }
                    });
                    coinSnackBar.show();
                }
            };

        }
        if (coinHelper == null) {
            coinHelper = new PayCoinHelper(this, coinCallback);
        }
        PayCoinRequest req = PayCoinRequests.createPayTarget(1, viewModel.getCurrentEpisode().aid, false, null);
        PgcPlayEventReporter.reportCoinClick();
        coinHelper.pay(req);
    }

    /**
     * Opens the share menu for the current season and episode, rebuilding the share helper first
     * so it carries the current data. The menu opens only when the season has a title or a share
     * URL.
     */
    @Override public void onShareClick() {
        if (viewModel.getCurrentSeason() == null)
            return;

        ensureShareHelper();
        if (shareHelper != null) {
            shareHelper.setEpisode(viewModel.getCurrentEpisode());
            DetailReporter.reportShare(viewModel.getCurrentSeason());
            if (!TextUtils.isEmpty(viewModel.getCurrentSeason().title) ||
                    !TextUtils.isEmpty(viewModel.getCurrentSeason().shareUrl)) {

                app.player.ShareMenuBuilder.create(getActivity())
                        .setPrimaryTitle(BangumiRouter.getSuperMenuTitle(""))
                        .addMenus(buildShareMenu(false).getGroups())
                        .setShareCallback(shareHelper)
                        .setOnMenuItemClickListener(menuListener)
                        .setScene("")
                        .show();
            }
        }
    }

    /**
     * Follows without a source tag, so updateFollow sends no per-source report. The call toggles,
     * so used on a followed season it unfollows.
     */
    public void followSeason() {
        followShortcut(false);
    }

    public void followShortcut(boolean isDefault) {
        onFollowRequested(false, null);
    }

    /**
     * Requires a season and a login. A followed, watchable season opened from a menu gets a bottom
     * sheet; every other case toggles follow at once through updateFollow.
     */
    @Override
    public void onFollowRequested(boolean fromMenu, String from) {
        if (viewModel.getCurrentSeason() == null)
            return;
        if (!BangumiHelper.isLoggedIn(getActivity())) {
            goToLogin();
            return;
        }
        BangumiUniformSeason season = viewModel.getCurrentSeason();
        boolean followed = BangumiSeasonHelper.isFollowed(season);
        if (followed) {
            // Sheet ids 1 to 3 change the follow type through updateFollowType and id 4 unfollows.
            // Closing the sheet without picking an item removes its click listener and reports a
            // cancel.
            if (fromMenu && BangumiSeasonHelper.canWatch(season)) {
                boolean isBangumi = BangumiSeasonHelper.isSeasonTypeSupported(season);
                BangumiBottomSheet.builder().setItems(BangumiFollowHelper.buildSheetItems(isBangumi))
                        .setSelectedType(BangumiFollowHelper.mapFollowType(BangumiSeasonHelper.getFollowStatus(season)))
                        .setShowCancel(true)
                        .setOnDismissListener(bottomSheet -> {
                            if (!bottomSheet.isItemClicked()) {
                                bottomSheet.setOnItemClickListener((BangumiBottomSheet.OnItemClickListener) null);
                                PgcFollowReporter.reportUnfollowCancel(season.seasonType + "", season.seasonId, BangumiSeasonHelper.getFollowStatus(season));
                            }
                        })
                        .setOnItemClickListener((fragment, view, id) -> {
                            switch (id) {
                                case 1:
                                    updateFollowType(1);
                                    break;
                                case 2:
                                    updateFollowType(2);
                                    break;
                                case 3:
                                    updateFollowType(3);
                                    break;
                                case 4:
                                    updateFollow(followed, from);
                                    break;
                            }
                        }).build()
                        .show(getChildFragmentManager(), "");
            } else {
                updateFollow(followed, from);
            }
        } else {
            updateFollow(followed, from);
        }
    }

    /**
     * Changes the follow type of a followed season. It is guarded by followRequesting, a season
     * and network access, and cancels any earlier follow request before sending.
     */
    private void updateFollowType(int followType) {
        BangumiUniformSeason season = viewModel.getCurrentSeason();
        if (followRequesting || season == null) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(NetworkUtils2.getNetworkType(getActivity()))) {
            ToastHelper.showShort(getActivity(), R.string.bangumi_follow_update_failed);
            return;
        }
        followRequesting = true;
        if (followSubscription != null) {
            followSubscription.unsubscribe();
        }
        PgcFollowReporter.reportFollowGroup(season.seasonType + "", season.seasonId, BangumiSeasonHelper.getFollowStatus(season), followType);
        long seasonId = 0L;
        // A season id that fails to parse is reported and stays 0. A 0 id shows the failure toast
        // and no request is sent.
        try {
            seasonId = Long.parseLong(season.seasonId);
        } catch (NumberFormatException err) {
            ErrorReporter2.report(err);
        }
        if (seasonId == 0L) {
            ToastHelper.showShort(getContext(), getString(R.string.bangumi_hot_recommend_follow_fail));
        } else {
            // Follow-type results are routed to unfollowCallback. The new type is written into the
            // season right after subscribing, and unfollowCallback restores the old one on error.
            followSubscription = EntranceRepository.INSTANCE.updateFollowStatusForSeason(followType, seasonId, season.seasonType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(status -> unfollowCallback.onSuccess(status), e -> unfollowCallback.onError(e));
            BangumiSeasonHelper.setFollowStatus(season, followType);
        }
    }

    /**
     * Toggles follow for the current season under the same guards as updateFollowType. The season
     * is updated at once: followed flips, and status becomes 2 when the season can be watched and
     * 1 otherwise. followCallback then confirms or rolls back.
     */
    private void updateFollow(boolean followed, String from) {
        BangumiUniformSeason season = viewModel.getCurrentSeason();
        if (followRequesting || season == null) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(NetworkUtils2.getNetworkType(getActivity()))) {
            ToastHelper.showShort(getActivity(), R.string.bangumi_follow_update_failed);
            return;
        }
        followRequesting = true;
        DetailReporter.reportFollow(season, !followed);
        // The per-source report is sent only when a source is given; the general follow report is
        // sent every time.
        if (!TextUtils.isEmpty(from)) {
            PgcFollowReporter.reportFollow(from, season.seasonType + "", season.seasonId, BangumiSeasonHelper.getFollowStatus(season), !followed);
        }
        if (followSubscription != null) {
            followSubscription.unsubscribe();
        }
        followSubscription = EntranceRepository.INSTANCE.toggleFollow(followed, Long.parseLong(season.seasonId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> followCallback.onSuccess(status), e -> followCallback.onError(e));

        BangumiSeasonHelper.setFollowed(season, !followed);
        BangumiSeasonHelper.setFollowStatus(season, BangumiSeasonHelper.canWatch(season) ? 2 : 1);
        detailAdapter.bindRecommendSeason(season);
    }

    /**
     * Download is handled by the activity only when the player controller is the detail activity
     * itself; otherwise the click does nothing.
     */
    @Override public void onDownloadClick() {
        if (playerController instanceof BangumiDetailActivity) {
            ((BangumiDetailActivity) (playerController)).onDownloadClick();
        }
    }

    /**
     * Opens review writing for the current season after a login check. Seasons that forbid reviews
     * get a toast. An open review goes to the short-review publisher, reported as edit or new
     * depending on existing reviews; otherwise a web review page opens and is reported as new.
     */
    @Override public void onReviewClick() {
        if (viewModel.getCurrentSeason() == null) {
            return;
        }
        if (!BangumiHelper.isLoggedIn(getActivity())) {
            goToLogin();
            return;
        }
        BangumiUniformSeason season = viewModel.getCurrentSeason();
        if (!BangumiSeasonHelper.allowsReview(season)) {
            ToastHelper.showShort(BiliContext.getApplication(), R.string.bangumi_detail_action_ban_review);
            return;
        }
        if (BangumiSeasonHelper.isReviewOpen(season)) {
            if (BangumiSeasonHelper.hasAnyReview(season)) {
                PgcPlayEventReporter.reportEvent("click_review_edit");
            } else {
                PgcPlayEventReporter.reportEvent("click_review_new");
            }
            String mediaId = BangumiSeasonHelper.getMediaId(season);
            BangumiRouter.openShortReviewPublish(getContext(), mediaId,
                    BangumiSeasonHelper.hasLongReview(season), 28);
        } else {
            BangumiRouter.openReviewWebWithType(getContext(), season.mediaId,
                    BangumiSeasonHelper.hasLongReview(season), 777, 28);
            PgcPlayEventReporter.reportEvent("click_review_new");
        }
    }

    @Override public void onAllEpisodesClick() {
        showEpisodeList(viewModel.getCurrentEpisode());
        DetailReporter.reportSelectEpisodeMore(viewModel.getCurrentSeason());
    }

    @Override public void onPrevueSectionClick(int index) {
        showPrevueList(index, viewModel.getCurrentEpisode());
        DetailReporter.reportSelectEpisodeMore(viewModel.getCurrentSeason());
    }

    @Override public void onActionClick(View view, String from) {
    }

    /**
     * Acts on the primary pay tip and needs it present. A VIP tip wins first and opens VIP
     * purchase after login; otherwise a non-empty URL is opened; otherwise a PAY tip starts
     * payment with type 1.
     */
    @Override public void onPayTipClick() {
        final BangumiUniformSeason season = viewModel.getCurrentSeason();
        if (season == null || season.payment == null || season.payment.payTip == null || season.payment.payTip.getPrimary() == null) {
            return;
        }
        DetailReporter.reportPay(viewModel.getCurrentSeason());
        PrimaryNavType type = season.payment.payTip.getPrimary().getType();
        String url = season.payment.payTip.getPrimary().getUrl();
        if (type == PrimaryNavType.VIP) {
            if (!BiliAccount.get(getApplicationContext()).isLoggedIn()) {
                goToLogin();
                return;
            } else {
                // Passes the last watched episode id, or 0 when the user status or watch progress
                // is missing.
                long currentEpId = season.userStatus != null && season.userStatus.watchProgress != null ?
                        season.userStatus.watchProgress.lastEpId : 0;
                BangumiRouter.openVipBuyForSeason(getContext(), season, currentEpId, REQUEST_CODE_VIP_BUY);
                DetailReporter.reportPayButton(season);
            }
        } else if (!TextUtils.isEmpty(url)) {
            // 打开支付链接
            BangumiRouter.openUri(getContext(), url);
        } else if (type == PrimaryNavType.PAY) {
            if (!BiliAccount.get(getApplicationContext()).isLoggedIn()) {
                goToLogin();
                return;
            } else {
                startPay(1);
            }
        }
    }

    @Override public void onSponsorClick() {
        if (viewModel.getCurrentSeason() == null)
            return;
        if (BiliAccount.get(getContext()).isLoggedIn()) {
            DetailReporter.reportBp(viewModel.getCurrentSeason());
            showSponsorDialog();
        } else {
            BangumiRouter.openLogin(getContext());
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Each resume re-requests rights while a pay tip URL exists and the season is not yet
        // paid, so a purchase completed elsewhere becomes visible.
        if (!TextUtils.isEmpty(BangumiSeasonHelper.getPayTipUrl(viewModel.getCurrentSeason()))
                && !BangumiSeasonHelper.isPaid(viewModel.getCurrentSeason())) {
            requestSeasonRights();
        }
        String mediaIdDismiss = PreferenceStore.INSTANCE.get(REVIEW_ICON_IS_DISMISSED_MEDIA_ID, "");
        String mediaId = BangumiSeasonHelper.getMediaId(viewModel.getCurrentSeason());
        // Only an exact, non-empty match between the stored and current media ids refreshes user
        // status, and the key is then removed so it fires once.
        if (!TextUtils.isEmpty(mediaIdDismiss) && !TextUtils.isEmpty(mediaId)
                && TextUtils.equals(mediaIdDismiss, mediaId)) {
            requestUserStatus();
            PreferenceStore.INSTANCE.remove(REVIEW_ICON_IS_DISMISSED_MEDIA_ID);
        }
    }

    /**
     * Shows a highlight mask around v while the view model is not ready. Any visible mask is
     * hidden first; a click on the new mask hides it and clears the view model cache.
     */
    @Override public void showGuideMask(View v) {
        if (activityDie()) {
            return;
        }
        if (guideMaskView != null && guideMaskView.getVisibility() == View.VISIBLE) {
            guideMaskView.setVisibility(View.GONE);
        }
        if (!viewModel.isReady()) {
            ViewGroup root = (ViewGroup) getActivity().findViewById(android.R.id.content);
            guideMaskView = new GuideMaskLayout(getActivity());
            if (v != null) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight((Context) getActivity());
                int notchHeight = getStatusBarHeight(getActivity().getWindow());
                int pos[] = new int[2];
                v.getLocationOnScreen(pos);
                Rect rect = new Rect();
                // The target rect covers the view plus 12dp below it. For a view at (100, 500),
                // 200×80, at density 3: (100, 500, 300, 616).
                int newWidth = pos[0] + v.getWidth();
                int newHeight = pos[1] + v.getHeight() + BangumiHelper.dpToPx(getActivity(), 12);
                rect.set(pos[0], pos[1], newWidth, newHeight);
                // The rect is lifted by the status-bar height on KitKat and older, and by the
                // notch height on newer systems. With a 90 px notch the example becomes (100, 410,
                // 300, 526).
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    rect.offset(0, -statusBarHeight);
                } else {
                    rect.offset(0, -notchHeight);
                }
                guideMaskView.setTargetRect(rect);
            }
            // 5dp of padding on every side and 2dp rounded corners around the target.
            int inset = BangumiHelper.dpToPx(getActivity(), 5);
            guideMaskView.setTargetInset(inset, inset, inset, inset);
            guideMaskView.setCorner(BangumiHelper.dpToPx(getActivity(), 2));
            root.addView(guideMaskView);
            guideMaskView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    viewModel.clearCache();
                }
            });
        }
    }

    @Override
    public void onExtraAction() {
    }

    // Lowest edge of the display cutouts touching the top of the window
    private int getStatusBarHeight(Window window) {
        // Stays 0 when the window reports no notch or no rects.
        int notchHeight = 0;
        if (BarUtils.hasNotch(window)) {
            List<Rect> notchRectList = BarUtils.getNotchRects(window);
            if (notchRectList != null && !notchRectList.isEmpty()) {
                for (Rect rect : notchRectList) {
                    // Only rects starting at the top edge count. Rects (0,0,300,90) and
                    // (500,0,700,80) give 90; a rect with top 20 is ignored.
                    notchHeight = (rect.top == 0) ? Math.max(notchHeight, rect.bottom) : notchHeight;
                }
            }
        }
        return notchHeight;
    }

    /**
     * Click handler for the comment entry: logged-out users go to login; logged-in users only
     * trigger the comment-publish report.
     */
    @Override public void onClick(View v) {
        if (!BangumiHelper.isLoggedIn(getActivity())) {
            BangumiRouter.openLogin(getActivity());
        } else {
            DetailReporter.reportCommentPublish(viewModel.getCurrentSeason());
        }
    }

    /**
     * Creates the sponsor dialog once with its listener, then shows it each time with the current
     * activities and rank summary and reports entrance 1. With no season loaded the dialog is not
     * shown.
     */
    private void showSponsorDialog() {
        if (sponsorDialog == null) {
            sponsorDialog = new SponsorDialog(getActivity(), getApiService());
            sponsorDialog.setListener(new SponsorDialog.SponsorListener() {
                @Override public void onSponsorClick(int point) {
                    if (viewModel.getCurrentSeason() == null) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (!BangumiHelper.isLoggedIn(activity)) {
                        BangumiRouter.openLogin(activity);
                    } else {
                        // The dialog is dismissed before the order starts, so the result view from
                        // resetEpisodeSelection is not covered by it.
                        dismissSponsorDialog();
                        resetEpisodeSelection(point);
                    }
                }

                @Override public void onRankClick() {
                    if (viewModel.getCurrentSeason() == null) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    BangumiSponsorRankSummary rankSummary = viewModel.getCurrentSeason().sponsorRank;
                    if (rankSummary != null) {
                        // The rank page flag is 1 when the week has no paying users and 0
                        // otherwise.
                        BangumiRouter.openSponsorRank(activity, viewModel.getCurrentSeason().seasonType,
                                viewModel.getCurrentSeason().seasonId, rankSummary.mWeekPayUsers == 0 ? 1 : 0);
                        DetailReporter.reportBpRanking(viewModel.getCurrentSeason());
                    }
                }
            });
        }
        if (viewModel.getCurrentSeason() != null) {
            sponsorDialog.setOperationActivities(viewModel.getActivity())
                    .setRankSummary(viewModel.getCurrentSeason().sponsorRank).show();
            PayMonitor.reportPayEntrance(1);
        }
    }

    private void dismissSponsorDialog() {
        if (sponsorDialog != null) {
            sponsorDialog.onDismissed();
        }
    }

    /**
     * Only error number 10010 has a reaction: the bottom tip view gets a fixed text and is
     * animated with the snack in/out animations and a 2000 ms delay. Other errors are ignored.
     */
    public void onDownloadTaskError(int errno, long epId) {
        if (errno == 10010) {
            if (downloadSnackView != null) {
                TextView snackTip = (TextView) downloadSnackView.findViewById(R.id.snacbar_tips);
                snackTip.setText("正在使用免流模式缓存中");
                SlideAnimator.Builder.create(getApplicationContext(), R.anim.bangumi_snack_in,
                        R.anim.bangumi_snack_out).setDelay(2000L).setTarget(downloadSnackView).start();
            }
        }
    }

    /**
     * Shows the prevue list for a section, reusing a fragment found by tag or creating one, and
     * always updating it with the current episode and download entries.
     */
    public void showPrevueList(int section, BangumiUniformEpisode currentEpisode) {
        try {
            if (currentEpisode == null) return;
            if (getActivity() == null)
                return;
            FragmentManager fragmentManager = getFragmentManager();
            prevueListFragment = (BangumiPrevueListFragment) fragmentManager.findFragmentByTag("BangumiPrevueListFragment");
            if (prevueListFragment == null) {
                prevueListFragment = BangumiPrevueListFragment.Factory.create(BangumiSeasonHelper.findPrevueSectionByIndex(section, viewModel.getCurrentSeason()), currentEpisode.epid, ((BangumiDetailActivity) getActivity()).getDownloadedEntries());
            } else {
                prevueListFragment.setSectionData(BangumiSeasonHelper.findPrevueSectionByIndex(section, viewModel.getCurrentSeason()), currentEpisode.epid, ((BangumiDetailActivity) getActivity()).getDownloadedEntries());
            }
            prevueListFragment.show(fragmentManager);
            // Pending transactions run at once, so isVisible checks right after this call see the
            // shown list.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            // Any failure is sent to the crash reporter with a fixed suffix instead of crashing.
            CrashReport.postCatchedException(new RuntimeException(e.getMessage() + "BangumiDetailFragmentjumpToUniverseSectionEpisode", e));
        }

    }

    /**
     * Shows the full episode list. A season with a recommend section gets the prevue-style
     * fragment with download entries; other seasons get EpisodeListFragment. An existing fragment
     * found by tag is updated instead.
     */
    public void showEpisodeList(BangumiUniformEpisode currentEpisode) {
        try {
            if (viewModel.getCurrentSeason() == null || currentEpisode == null) return;
            if (getActivity() == null)
                return;
            FragmentManager fragmentManager = getFragmentManager();
            episodeListFragment = (BaseEpisodeListFragment) fragmentManager.findFragmentByTag("BangumiBaseEpisodeListFragment");
            if (episodeListFragment == null) {
                if (BangumiSeasonHelper.hasRecommendSection(viewModel.getCurrentSeason())) {
                    LongSparseArray2<VideoDownloadEntry<?>> entries = ((BangumiDetailActivity) getActivity()).getDownloadedEntries();
                    episodeListFragment = PrevueFragment.Factory.create(viewModel.getCurrentSeason(), currentEpisode.epid, entries);
                } else {
                    episodeListFragment = EpisodeListFragment.newInstance(viewModel.getCurrentSeason(), currentEpisode.epid);
                }
            } else if (getActivity() != null) {
                episodeListFragment.updateSeason(viewModel.getCurrentSeason(), currentEpisode.epid, ((BangumiDetailActivity) getActivity()).getDownloadedEntries());
            }
            episodeListFragment.show2(fragmentManager);
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            CrashReport.postCatchedException(new RuntimeException(e.getMessage() + "BangumiDetailFragmentjumpToUniverseEpisode", e));
        }

    }

    /**
     * Every login redirect that goes through this method uses the router with the host activity.
     */
    public void goToLogin() {
        BangumiRouter.openLogin(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the player: played state is synced, and the episode last stored in the player
        // database for this season becomes current, with its watch progress and returned play
        // position. Failures there are reported and the list is reloaded anyway.
        if (requestCode == REQUEST_CODE_PLAYER) {
            syncPlayedState();
            ensureSupportRepository();
            try {
                BangumiPlayerDBHelper dbHelper = new BangumiPlayerDBHelper(getActivity());
                long epid = dbHelper.getEpisodeId(viewModel.getCurrentSeason().seasonId);
                BangumiUniformEpisode episode = BangumiSeasonHelper.findEpisodeById(viewModel.getCurrentSeason(), epid);
                if (episode != null) {
                    viewModel.setCurrentEpisode(episode);
                    BangumiSeasonHelper.setWatchProgress(viewModel.getCurrentSeason(), episode.epid, episode.title);
                    restoreProgress(data, viewModel.getCurrentSeason(), epid);
                    onEpisodeSelected(episode);
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            if (detailAdapter != null) {
                detailAdapter.reload();
            }
            // The player can ask for a purchase through a boolean extra; payment then starts with
            // type 3.
            if (data != null && data.getBooleanExtra("event_bangumi_buy_bangumi", false)) {
                startPay(3);
            }
        } else if (requestCode == REQUEST_CODE_VIP_BUY || requestCode == REQUEST_CODE_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.refreshUserStatus();
                requestSeasonRights();
            }
        } else if (requestCode == REQUEST_CODE_VIP && resultCode == Activity.RESULT_OK) {
            requestSeasonRights();
        } else if (requestCode == REQUEST_CODE_VIP && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Applies the position returned by the player only when it belongs to the episode read from
     * the database. Missing extras read as -1: with database epid 123 and returned epid 123 the
     * progress is stored; with 124 it is not.
     */
    private void restoreProgress(Intent data, BangumiUniformSeason season, long lastEpId) {
        if (data == null) {
            return;
        }
        long progress = data.getLongExtra("player_event_key.progress", -1);
        if (lastEpId == data.getLongExtra("player_event_key_epid", -1)) {
            BangumiSeasonHelper.setLastEpProgress(season, progress);
        }
    }

    /**
     * Queues episodes for download and returns the aid of the first one, or -1 when the list is
     * null or empty. The page count is set before anything is queued.
     */
    public long addDownloadEpisodes(List<BangumiUniformEpisode> episodes, int unlockAction, int type) {
        long epId = -1;
        if (episodes == null) return epId;
        viewModel.setPageCount(type);
        // If too many episodes, save in worker thread
        if (episodes.size() > 100) {
            // More than 100 episodes go through AddDownloadTask, which shows a progress dialog;
            // smaller batches are added directly. For example, 150 episodes use the task and 20 do
            // not.
            new AddDownloadTask(coverUrlOrFirst(), episodes, unlockAction, type,
                    ((BangumiDetailActivity) getActivity()).pushViewport(), viewModel.getCurrentSeason(), getActivity()).execute();
        } else {
            ((BangumiDetailActivity) getActivity()).pushViewport().addEpisodes(
                    viewModel.getCurrentSeason(), episodes, unlockAction, type, coverUrlOrFirst());
        }
        epId = episodes.size() == 0 ? -1 : episodes.get(0).aid;
        return epId;
    }

    /**
     * Returns the cached cover, or the first non-empty episode cover found, which is then cached.
     * With no cover anywhere it returns the empty string and searches again next time.
     */
    private String coverUrlOrFirst() {
        if (!TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }
        for (BangumiUniformEpisode ep : BangumiSeasonHelper.getAllEpisodes(viewModel.getCurrentSeason())) {
            if (!TextUtils.isEmpty(ep.cover)) {
                coverUrl = ep.cover;
                break;
            }
        }
        return coverUrl;
    }

    /**
     * The season limit lives in the host activity; any other host is skipped.
     */
    private void updateActivitySeasonLimit() {
        if (getActivity() instanceof BangumiDetailActivity) {
            ((BangumiDetailActivity) getActivity()).updateSeasonLimit();
        }
    }

    /**
     * Pushes fresh download entries to the adapter and to whichever overlays are visible, then
     * tells the adapter about the episode's progress. Nothing happens while detached or before the
     * adapter exists.
     */
    public void onEpisodeDownloadProgress(long epId) {
        if (detailAdapter == null || getActivity() == null) return;
        LongSparseArray2<VideoDownloadEntry<?>> newlyDownload = ((BangumiDetailActivity) getActivity()).getDownloadedEntries();
        detailAdapter.setDownloadEntries(newlyDownload);
        if (episodeListFragment != null && episodeListFragment.isVisible()) {
            episodeListFragment.updateEpisode(epId, newlyDownload);
        }
        if (prevueListFragment != null && prevueListFragment.isVisible()) {
            prevueListFragment.refreshDownloadStatus(epId, newlyDownload);
        }
        detailAdapter.onCacheProgress(epId);
    }

    /**
     * Same refresh as progress, but the overlays refresh or scroll to the finished episode and the
     * adapter records the finish.
     */
    public void onEpisodeDownloadFinished(long epId) {
        if (detailAdapter == null || getActivity() == null) return;
        LongSparseArray2<VideoDownloadEntry<?>> newlyDownload = ((BangumiDetailActivity) getActivity()).getDownloadedEntries();
        detailAdapter.setDownloadEntries(newlyDownload);
        if (episodeListFragment != null && episodeListFragment.isVisible()) {
            episodeListFragment.refreshEpisode(epId, newlyDownload);
        }
        if (prevueListFragment != null && prevueListFragment.isVisible()) {
            prevueListFragment.scrollToEpisode(epId, newlyDownload);
        }
        detailAdapter.onCacheFinished(epId);
    }

    public void onDownloadEntriesUpdated(@NonNull ArrayList<VideoDownloadSeasonEpEntry> updatedEpEntries) {
        // Each updated entry is handled as a finished download of its episode id.
        for (VideoDownloadSeasonEpEntry entry : updatedEpEntries) {
            onEpisodeDownloadFinished(entry.episode.episodeId);
        }
    }

    /**
     * Only SIGN_IN is handled. Account info is refreshed in the background if missing; afterwards,
     * on the UI thread, rights are re-requested and the activity finishes the sign-in with the
     * given controller.
     */
    public void onAccountTopic(Topic eventCode, SignInCallback controller) {
        if (eventCode == Topic.SIGN_IN) {
            Task.callInBackground(new Callable<Void>() {
                @Override public Void call() throws Exception {
                    BiliAccount account = BiliAccount.get(getApplicationContext());
                    if (account.getAccountInfo2() == null) {
                        account.refreshAccountInfo();
                    }
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    requestSeasonRights();
                    ((BangumiDetailActivity) getActivity()).handleSignIn(controller);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public Fragment createFragment() {
        // The pager shows this very instance rather than a new one.
        return this;
    }

    @NotNull
    @Override
    public BehaviorSubject<Boolean> getVisibilitySubject() {
        return visibilitySubject;
    }

    @NotNull
    @Override
    public String getPageName() {
        // Page name used by exposure reporting.
        return "bangumi_detail_page";
    }

    @Override public void cancelAdReports() {
        AdReporter.cancelReports();
    }


    /**
     * Shown before publication starts. The follow checkbox result goes to followAndPay with the
     * original pay type.
     */
    private void showPayTipDialog(int type) {
        PayTipDialog dialog = new PayTipDialog(getActivity(),
                viewModel.getCurrentSeason());
        dialog.setListener(new PayTipDialog.OnFollowCheckedListener() {
            @Override
            public void onFollowChecked(boolean follow) {
                followAndPay(follow, type);
            }
        });
        dialog.show();
    }


    /**
     * Created once on first use and closed in onDestroy.
     */
    private FollowBangumiHelper ensureSupportRepository() {
        if (supportRepository == null) {
            supportRepository = FollowBangumiHelper.create(getApplicationContext());
        }
        return supportRepository;
    }

    /**
     * Entry to payment for type 1 (pay tip) and type 3 (player request). A login is required; once
     * publishing has started payment goes straight on, otherwise the pay tip dialog comes first.
     */
    public void startPay(int type) {
        if (viewModel.getCurrentSeason() == null) return;
        if (!BangumiHelper.isLoggedIn(getActivity())) {
            BangumiRouter.openLogin(getActivity());
            return;
        }
        if (BangumiSeasonHelper.isPublishStarted(viewModel.getCurrentSeason())) {
            handlePayment(type);
        } else {
            showPayTipDialog(type);
        }
    }

    private void handlePayment(int type) {
        // Type 3 with a pay tip URL opens that URL. Any other case reports the source and places
        // an order through the pay controller.
        if (type == 3 && !TextUtils.isEmpty(BangumiSeasonHelper.getPayTipUrl(viewModel.getCurrentSeason()))) {
            BangumiRouter.openUri(getContext(), BangumiSeasonHelper.getPayTipUrl(viewModel.getCurrentSeason()));
        } else {
            PayMonitor.reportCheckFrom("event_click_check_from", viewModel.getSeasonIdOrCache(), type);
            payForSeason();
        }
    }

    /**
     * Follows only when asked to and the season is not followed yet; followSeason toggles, so
     * calling it on a followed season would unfollow. Payment proceeds either way.
     */
    private void followAndPay(boolean follow, int type) {
        if (follow) {
            if (!BangumiSeasonHelper.isFollowed(viewModel.getCurrentSeason())) {
                followSeason();
            }
        }
        handlePayment(type);
    }


    /**
     * True while the episode list or the prevue list overlay is visible.
     */
    public boolean hasVisibleList() {
        return (episodeListFragment != null && episodeListFragment.isVisible()) ||
                (prevueListFragment != null && prevueListFragment.isVisible());
    }

    /**
     * Closes one layer per back press, in this order: the guide mask, then the episode list, then
     * the prevue list. Returns false when none is open so the host handles back itself.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (guideMaskView != null && guideMaskView.getVisibility() == View.VISIBLE) {
            guideMaskView.setVisibility(View.GONE);
            handled = true;
        } else if (episodeListFragment != null && episodeListFragment.isVisible()) {
            episodeListFragment.hide(getFragmentManager());
            handled = true;
        } else if (prevueListFragment != null && prevueListFragment.isVisible()) {
            prevueListFragment.hide(getFragmentManager());
            handled = true;
        }
        return handled;
    }

    /**
     * Many callers check playerController for null before use, so an unset controller mostly skips
     * player events.
     */
    public void setPlayerController(BangumiPlayerCallback player) {
        this.playerController = player;
    }

    /**
     * Opens the combined menu: a single-line share row plus follow, download, optional media info,
     * settings and feedback. A season must be loaded.
     */
    public void showMoreMenu(View moreView) {
        if (viewModel == null || viewModel.getCurrentSeason() == null) {
            return;
        }
        BangumiUniformSeason season = viewModel.getCurrentSeason();
        ensureShareHelper();
        if (shareHelper != null) {
            shareHelper.setEpisode(viewModel.getCurrentEpisode());
            MenuBuilder menuBuilder = new MenuBuilder(getContext());
            String followHint = BangumiFollowHelper.getFollowStatusText(getActivity(), season);
            // The follow label uses the helper's status text when it has one. Otherwise it falls
            // back to follow or favorite wording chosen by season type and follow state.
            int id = BangumiSeasonHelper.isSeasonTypeSupported(season) ?
                    (BangumiSeasonHelper.isFollowed(season) ? R.string.bangumi_detail_action_followed : R.string.bangumi_detail_action_follow) :
                    (BangumiSeasonHelper.isFollowed(season) ? R.string.bangumi_detail_action_favorited : R.string.bangumi_detail_action_favorite);
            int icon = BangumiSeasonHelper.isSeasonTypeSupported(season) ?
                    (BangumiSeasonHelper.isFollowed(season) ? R.drawable.bangumi_sheet_ic_like_actived : R.drawable.bangumi_sheet_ic_like_normal) :
                    (BangumiSeasonHelper.isFollowed(season) ? R.drawable.bangumi_sheet_ic_like_actived : R.drawable.bangumi_sheet_ic_like_normal);
            menuBuilder.addItem("menu_follow", icon, !TextUtils.isEmpty(followHint) ? followHint : getString(id));
            // Unplayable seasons still get the download item under the same id, with a disabled
            // icon and text; menuListener routes both to onDownloadClick.
            if (BangumiSeasonHelper.isPlayable(getContext(), season)) {
                menuBuilder.addItem("menu_download", R.drawable.bangumi_sheet_ic_downloads, R.string.bangumi_detail_action_download);
            } else {
                menuBuilder.addItem("menu_download", R.drawable.bangumi_sheet_ic_downloads_disable, R.string.bangumi_detail_action_download_forbidden);
            }
            // The media-info item is added only when the vertical player has playback info with
            // media info, the same test menuListener repeats on click.
            if (getActivity() != null && (getActivity() instanceof BangumiVerticalPlayerActivity)) {
                BangumiPlayerDelegate mediaDelegate = ((BangumiVerticalPlayerActivity) getActivity()).player;
                if (mediaDelegate != null) {
                    VideoInfo2 info = mediaDelegate.getPlaybackInfo();
                    if (info != null && info.mediaInfo != null) {
                        menuBuilder.addItem("menu_video_info", R.drawable.bangumi_sheet_ic_aboutvideo, R.string.bangumi_detail_menu_info);
                    }
                }
            }
            menuBuilder.addItem("menu_settings", R.drawable.bangumi_sheet_ic_setting, R.string.bangumi_detail_menu_settings)
                    .addItem("menu_feedback", R.drawable.bangumi_sheet_ic_report, R.string.bangumi_detail_menu_feedback);
            app.player.ShareMenuBuilder.create(getActivity())
                    .setPrimaryTitle(BangumiRouter.getSuperMenuTitle(""))
                    .addMenus(buildShareMenu(true).getGroups())
                    .addMenus(menuBuilder.getGroups())
                    .setShareCallback(shareHelper)
                    .setOnMenuItemClickListener(menuListener)
                    .setScene("")
                    .show();
        }

    }

    /**
     * Default share channels, plus the in-app dynamic channel when the season has content.
     */
    private MenuGroupProvider buildShareMenu(boolean isSingleLine) {
        ShareMenuBuilder builder = new ShareMenuBuilder(getContext()).setSingleGroup(isSingleLine);
        builder.addItems(ShareMenuBuilder.getDefaultChannels());
        if (!BangumiSeasonHelper.isContentEmpty(viewModel.getCurrentSeason())) {
            builder.addItem("biliDynamic");
        }
        return builder;
    }

    /**
     * The listener is created once; the helper is rebuilt on every call so it always holds the
     * current season, episode and spmid.
     */
    private void ensureShareHelper() {
        if (shareListener == null) {
            shareListener = new ShareListener() {
                @Override
                public void onShareSuccess(String channel, ShareResult result) {
                    // A successful share bumps the local share count and rebinds the header, if a
                    // season is still loaded.
                    if (viewModel.getCurrentSeason() != null) {
                        viewModel.getCurrentSeason().increaseShare();
                        detailAdapter.bindHeaderSeason(viewModel.getCurrentSeason());
                    }
                }

                @Override
                public void onShareFailure(String channel, ShareResult result) {
                }
            };
        }
        shareHelper = new PgcShareHelper(getActivity(), viewModel.getSpmid(), viewModel.getCurrentSeason(), viewModel.getCurrentEpisode(), shareListener);
    }

    /**
     * Opens feedback with the season's title and id, using empty strings when no season is loaded,
     * then sends both reports.
     */
    private void openFeedback() {
        BangumiUniformSeason season = viewModel.getCurrentSeason();
        String title = season != null ? season.title : "";
        String seasonId = season != null ? season.seasonId : "";
        BangumiRouter.openSeasonFeedback(getContext(), title, seasonId);
        DetailReporter.reportFeedback(title, seasonId, season == null ? "" : String.valueOf(season.seasonType));
        SceneReporter.INSTANCE.reportEvent47("");
    }


    /**
     * The API service is looked up once and cached.
     */
    public BangumiUniformApiService getApiService() {
        if (apiService == null) {
            apiService = ServiceLocator.getService(BangumiUniformApiService.class);
        }
        return apiService;
    }
    /**
     * On the first landscape change with landscape playing, the fragment queues a portrait switch;
     * it is posted now for a frozen season and otherwise kept for checkVipFrozen. On a later
     * return to portrait the freeze dialog opens once. Sequence: landscape leads to forced
     * portrait, which leads to the dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!vipFreezeShown && !autoRotateAllowed && BangumiSeasonHelper.isVipFrozen(viewModel.getCurrentSeason())) {
                vipFreezeShown = true;
                recyclerView.post(() -> BangumiRouter.openFreezeDialog(getActivity(), REQUEST_CODE_VIP, FORCE_PLAY_ACTION));
            }
        } else if (autoRotateAllowed && PlayerSettings.PlaybackSettings.isLandscapePlaying(getActivity())) {
            autoRotateAllowed = false;
            pendingOrientationTask = () -> {
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            };
            if (BangumiSeasonHelper.isVipFrozen(viewModel.getCurrentSeason())) {
                recyclerView.post(pendingOrientationTask);
                pendingOrientationTask = null;
            }
        }
    }

    /**
     * Reports startup timing once. After a report both values are -1; dataReadyDuration is
     * recomputed each call, but a renderDuration of -1 blocks later reports. Example: created at
     * 1000, season at 1800, render 250 gives a report of 800 and 250; the next season load is
     * skipped.
     */
    private void recordPlayDuration() {
        dataReadyDuration = SystemClock.uptimeMillis() - activityCreateTime;
        if (dataReadyDuration == -1L || renderDuration == -1L) {
            return;
        }
        DetailReporter.reportDetailView(viewModel.getCurrentSeason(), dataReadyDuration, renderDuration);
        renderDuration = -1L;
        dataReadyDuration = -1L;
    }


    /**
     * Opens the universal pay dialog for the current season after a login check; button clicks go
     * to payDialogListener.
     */
    public void showPayDialog() {
        if (!BangumiHelper.isLoggedIn(getContext())) {
            BangumiRouter.openLogin(getContext());
            return;
        }
        if (viewModel.getCurrentSeason() != null) {
            UniversePayDialog.show(getContext(), viewModel.getCurrentSeason(), payDialogListener);
        }
    }

    /**
     * Ticket purchase goes through the shared pay controller after a login check.
     */
    public void buyWithTicket() {
        if (!BangumiHelper.isLoggedIn(getContext())) {
            BangumiRouter.openLogin(getContext());
            return;
        }
        payController().payByTicket2();
    }

    public void payForSeason() {
        if (!BangumiHelper.isLoggedIn(getContext())) {
            BangumiRouter.openLogin(getContext());
            return;
        }
        payController().createOrder();
    }

    /**
     * VIP purchase passes the season's last episode id; the result returns under
     * REQUEST_CODE_VIP_BUY.
     */
    public void buyVip() {
        if (!BangumiHelper.isLoggedIn(getContext())) {
            BangumiRouter.openLogin(getContext());
            return;
        }
        BangumiRouter.openVipBuyForSeason(getContext(), viewModel.getCurrentSeason(),
                BangumiSeasonHelper.getLastEpId(viewModel.getCurrentSeason()), REQUEST_CODE_VIP_BUY);
    }


    /**
     * Built on first use with the season current at that time and the retained pay fragment, then
     * reused for later orders.
     */
    private UniversePayController payController() {
        if (payHelper == null) {
            payHelper = new UniversePayController(this, viewModel.getCurrentSeason(),
                    retainFragment, payListener);
        }
        return payHelper;
    }

    /**
     * Re-reads the episode list fragment by tag before hiding it, so the field matches what the
     * manager holds.
     */
    public void hideEpisodeList() {
        if (getFragmentManager() == null) {
            return;
        }
        episodeListFragment = (EpisodeListFragment) getFragmentManager().findFragmentByTag("BangumiBaseEpisodeListFragment");
        if (episodeListFragment != null && episodeListFragment.isVisible()) {
            episodeListFragment.hide(getFragmentManager());
        }
    }

    /**
     * isDestroyed exists only from API 17, so older devices rely on a null activity or
     * isFinishing.
     */
    private boolean isActivityDestroyed() {
        return getActivity() == null ||
                getActivity().isFinishing() ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed();
    }

    /**
     * Adds a large batch of download episodes off the main thread. It holds the presenter and
     * activity only through weak references, so the task does not keep them alive.
     */
    private static class AddDownloadTask extends AsyncTask<Void, Void, Void> {
        List<BangumiUniformEpisode> episodes = new ArrayList<>();
        BangumiUniformSeason season;
        String coverUrl;
        int startIndex;
        int sourceType;
        WeakReference<SeasonEpDownloadPresenter> downloadCallbackRef;
        TintProgressDialog progressDialog;
        WeakReference<FragmentActivity> activityRef;

        /**
         * The startIndex parameter receives the unlockAction argument from addDownloadEpisodes and
         * passes it on to addEpisodes in that same position.
         */
        public AddDownloadTask(String coverUrl, List<BangumiUniformEpisode> episodes, int startIndex,
                               int videoType, SeasonEpDownloadPresenter callback,
                               BangumiUniformSeason season, FragmentActivity activity) {
            this.season = season;
            this.episodes = episodes;
            this.coverUrl = coverUrl;
            this.startIndex = startIndex;
            this.sourceType = videoType;
            this.downloadCallbackRef = new WeakReference<>(callback);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only if the activity is still alive; otherwise the task
            // runs without one.
            if (!ActivityStateChecker.INSTANCE.isActivityDestroyed(activityRef.get())) {
                progressDialog = TintProgressDialog.show(activityRef.get(), null, "正在添加下载任务", true, false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            BLog.d(TAG, "add download task in background");
            // If the presenter was already collected, nothing is added.
            if (downloadCallbackRef.get() != null) {
                downloadCallbackRef.get().addEpisodes(season, episodes, startIndex, sourceType, coverUrl);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            // The dialog is dismissed only if it was shown in onPreExecute.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
