/*
 * Runs the page shown after a video finishes playing. When a completion is allowed, it picks or
 * builds a view that fits the current screen mode and fills it with related videos and the
 * author's follow, favorite, like, dislike, coin and charge state. It then attaches the view to
 * the controller container. That state is first read from the player params bundle. Player events,
 * network callbacks and EndPageChangeNotifier updates keep it current afterwards. An optional
 * EndPageCountdown can switch to the first related video when it runs out. Clicks on the page come
 * back through listeners that post player events and analytics reports.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources14;
import app.player.AttentionLimitHelper;
import app.player.BlockedKeywordRecord;
import app.player.CallbackHolder;
import app.player.EndpageInteractView;
import app.player.EventArgs;
import app.player.EventHub;
import app.player.EventReporter3;
import app.player.HorizontalEndpageView;
import app.player.NeuronsEventReporter;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper3;
import app.player.ReadyCallback;
import com.bilibili.commons.StringUtils;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.BiliContext;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeRequests;
import com.bilibili.comm.charge.api.ChargeTheme;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.endpage.vertical.EndpageVerticalView;
import tv.danmaku.biliplayer.features.endpage.vertical.VerticalEndPageView;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.helper.PlayerCompletionHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.features.ugcseason.UgcSeasonUtils;
import tv.danmaku.biliplayer.viewmodel.EventBusModel;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Receives player events after onAttached registers it. Receives EndPageChangeNotifier updates
 * between onActivityCreate and onActivityDestroy. Every field below is changed only from these
 * callbacks, the lifecycle hooks and the listeners defined in this class.
 */
public final class EndPageAdapter
    extends PlayerAdapter
    implements EventHub.EventListener
    , EndPageChangeNotifier.EndPageChangeListener
{
    private static final String TAG = "EndPageAdapter";
    /**
     * Holds one cached view per screen mode. onPrepared drops all three so the next show builds
     * new ones. mCurrentEndPage points at whichever view checkEndPage picked last.
     */
    private ScreenModeEndPageView<BiliVideoDetailEndpage> vertical;
    private ScreenModeEndPageView<BiliVideoDetailEndpage> landscape;
    private ScreenModeEndPageView<BiliVideoDetailEndpage> verticalFullscreen;
    /**
     * Event handlers and network callbacks push their updates into this view. It stays null until
     * checkEndPage first picks a view.
     */
    private ScreenModeEndPageView<BiliVideoDetailEndpage> mCurrentEndPage;
    /**
     * Set when playback completes and the page is wanted. Cleared when a page-change or play-pause
     * toggle arrives with a true flag, or when no view can be shown. While it is true, a
     * screen-mode change or an activity start redraws the page, and several analytics branches in
     * onEvent post their reports.
     */
    private boolean mShowEndpage;
    /**
     * Set by DemandPlayerEventPlayPause with a true first argument and cleared when the sleep
     * window closes. While it is true, canShowEndPage refuses to show the page.
     */
    private boolean mTempPlayPause;

    /**
     * Author and interaction state loaded by readFromPlayParam. showEndPage pushes all of it into
     * the view on every show.
     */
    private boolean mFollowed = false;
    private boolean mFavorite = false;
    private long mAuthorId;
    private String mAuthorName;
    private String mAvatar;
    private ChargeRankResult mChargeRankList;
    private boolean mRecommend = false;
    private boolean mDisliked = false;
    private boolean mCoined = false;
    /**
     * mExtAutoNext comes from the params bundle, while mAutoNext belongs to this adapter. The
     * countdown starts on completion only when both are true. A replay click or completion mode 1
     * clears mAutoNext.
     */
    private boolean mExtAutoNext = false;
    private boolean mAutoNext = true;
    /**
     * True while a DemandPlayerEventCountDownPause is in force. During that time, activity resume
     * and window focus leave the timer stopped until DemandPlayerEventCountDownResume clears the
     * flag.
     */
    private boolean mPauseCountDownByActivity = false;
    /**
     * Seconds handed to EndPageCountdown.start. Comes from the params bundle or from an
     * EndPageChangeNotifier update.
     */
    private int mCountDownSec = 0;
    /**
     * Text of the warning toast. Whether it is non-null is also passed to the countdown's start
     * call.
     */
    private String mAutoDesc;
    private ArrayList<BiliVideoDetailEndpage> mVideoDetail;
    /**
     * Created lazily on the first completion that needs auto-next. cancelDownTimer(true) sets it
     * back to null, so every path that uses it checks for null first.
     */
    private EndPageCountdown mCountDownTimer;
    private RecommendCallback mRecommendCallback;
    private DislikeCallback mDislikeCallback;

    private boolean mCanCharge;

    /**
     * Interact mark drawn on the page's node. showNode receives -1 to clear a mark without
     * changing this field.
     */
    private int mInteractMark;
    /**
     * Source tag sent with share requests and with the charge dialog request.
     */
    private final String SHARE_SOURCE = "EndPage";

    /**
     * Given to any DemandLandscapeController, so the controller's like and dislike buttons read
     * and change the same state as the end page.
     */
    private DemandLandscapeController.LikeDislikeHandler mLikeOrDislike = new LikeDislikeListener();

    /**
     * Reads mRecommend and mDisliked straight from the adapter and routes taps to likeVideo and
     * dislikeVideo. The controller and the end page therefore never keep separate copies of these
     * flags.
     */
    private class LikeDislikeListener implements DemandLandscapeController.LikeDislikeHandler {
        @Override
        public boolean isLiked() {
            return mRecommend;
        }

        @Override
        public boolean isDisliked() {
            return mDisliked;
        }

        @Override
        public void onLike() {
            likeVideo();
        }

        @Override
        public void onDislike() {
            dislikeVideo();
        }
    }

    /**
     * Furthest related-video position seen by the scroll listener outside vertical thumb mode, and
     * -1 until one is seen. reportRecommendVideoScroll adds one to make it 1-based: an item at
     * position 2 is reported as "3".
     */
    private int mLastScrolledVideoPos = -1;
    private long mLastScrolledVideoId = 0;
    private String mLastScrolledTrackId = "";
    /**
     * Set from the item's duration field in vertical thumb mode. A positive value makes
     * reportRecommendVideoScroll send a second report with position "1" and source "22".
     */
    private int mLastScrolledVideoIdVertical = 0;

    private float mInterProgress = 0f;

    /**
     * True between onActivityPause and onActivityResume. While set, a countdown-resume event
     * leaves the timer stopped and the warning toast is not shown.
     */
    private boolean isActivityPause = false;

    private View mDanmakuView = null;

    public EndPageAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    /**
     * Subscribes to the events that onEvent handles. An event name left out of this list never
     * reaches that dispatcher.
     */
    @Override
    public void onAttached() {
        super.onAttached();

        registerEvent(this, "DemandPlayerEventFavoriteDialogDismiss",
                "DemandPlayerEventFavoriteSelectNumber",
                "DemandPlayerEventFavorite_PopupWindow_State",
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventPlayPauseToggle",
                "DemandPlayerEventPlayPause",
                "DemandPlayerEventSleepWindowDismiss",
                "DemandPlayerEventPayCoinResult",
                "BasePlayerEventOnVideoUpdate",
                "DemandPlayerEventCountDownPause",
                "DemandPlayerEventCountDownResume",
                "DemandPlayerEventBatteryValueFromEndPage",
                "DemandPlayerEventShareCopyFromEndPage",
                "DemandPlayerEventFolderCheckboxState",
                "DemandPlayerEventIsHigherPopupShown",
                "BasePlayerEventNavigationVisibility",
                "DemandPlayerEventOnInteractVideoMarkResult");
    }

    /**
     * Drops the cached views on each prepare so checkEndPage builds new ones for the new media.
     * mCurrentEndPage is not cleared here, so checkEndPage can still reuse it if its mode matches.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        vertical = null;
        landscape = null;
        verticalFullscreen = null;
    }

    /**
     * Loads the params before joining the notifier, so change notifications arrive only after the
     * initial state is in place.
     */
    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);
        readFromPlayParam();
        EndPageChangeNotifier.getInstance().addListener(this);
    }

    /**
     * Each value falls back to its default when the key is absent. When params are null, every
     * field keeps its current value. This runs again on BasePlayerEventOnVideoUpdate, so a new
     * video replaces all of these fields.
     */
    private void readFromPlayParam() {
        if (getPlayerParams() != null) {
            ParamsBundle bundle = getParamsAccessor();
            mCanCharge = (boolean) bundle.getValue("bundle_key_player_params_can_charge", false);
            mAuthorId = (long) bundle.getValue("bundle_key_player_params_author_mid", 0L);
            mFavorite = (boolean) bundle.getValue("bundle_key_player_params_favorite_videos", false);
            mAvatar = (String) bundle.getValue("bundle_key_player_params_author_name", "");
            mAuthorName = (String) bundle.getValue("bundle_key_player_params_author", "");
            // Unchecked cast of the related-video list. It is null when the key is absent, and
            // showEndPage passes it to setItems unchanged.
            mVideoDetail = (ArrayList<BiliVideoDetailEndpage>) bundle.getValue("bundle_key_player_params_relative_videos", null);
            mFollowed = (boolean) bundle.getValue("bundle_key_player_params_favorite_follow", false);
            mRecommend = (boolean) bundle.getValue("bundle_key_player_params_favorite_recommend", false);
            mDisliked = (boolean) bundle.getValue("bundle_key_player_params_disliked", false);
            mCoined = (boolean) bundle.getValue("bundle_key_player_param_coined", false);
            mExtAutoNext = (boolean) bundle.getValue("bundle_key_player_params_auto_next", false);
            mCountDownSec = (int) bundle.getValue("bundle_key_player_params_count_down", 0);
            mAutoDesc = (String) bundle.getValue("bundle_key_player_params_auto_desc", null);
            mInteractMark = (int) bundle.getValue("bundle_key_player_params_interact_mark", 0);
        }
        // Uses whatever mCanCharge holds, including a value left from an earlier read when params
        // are null. The rank list is then taken from the view model.
        if (mCanCharge) {
            mChargeRankList = PlayerUgcVideoViewModel.getChargeRank(getActivity());
        }
    }

    /**
     * Redraws the page for the new mode. checkEndPage swaps in a different view when the current
     * one does not fit.
     */
    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode from, PlayerScreenMode to) {
        super.onPlayerScreenModeChanged(from, to);
        if (mShowEndpage) {
            showEndPage();
        }
    }

    /**
     * Only a landscape controller receives the like/dislike handler. Other controllers are left as
     * they are.
     */
    @Override
    public void onMediaControllerChanged(@Nullable OverlayController from, OverlayController to) {
        super.onMediaControllerChanged(from, to);
        if (to instanceof DemandLandscapeController) {
            DemandLandscapeController commonControllerSupport = (DemandLandscapeController) to;
            commonControllerSupport.setLikeDislikeHandler(mLikeOrDislike);
        }
    }

    /**
     * Brings the page back after the activity returns to the foreground, if it was showing before.
     */
    @Override
    public void onActivityStart() {
        super.onActivityStart();
        if (mShowEndpage && getActivity() != null) {
            showEndPage();
        }
    }

    /**
     * Stops the countdown so it cannot run out and switch videos while the activity is paused.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        isActivityPause = true;
        if (mCountDownTimer != null) {
            mCountDownTimer.stop();
        }
    }

    /**
     * Resumes only when no explicit countdown-pause event is in force. Otherwise the timer waits
     * for DemandPlayerEventCountDownResume.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        isActivityPause = false;
        if (mCountDownTimer != null && !mPauseCountDownByActivity) {
            mCountDownTimer.resume();
        }
    }

    /**
     * One dispatcher for every registered event. Each branch reads positional arguments in the
     * order that event's poster supplies them.
     */
    @Override
    public void onEvent(String event, Object... args) {
        // args[0] is the new favorite state and args[1] says whether it changed. Item 101 is
        // always reset to false first; case 6 of the menu set it true when the favorite request
        // went out.
        if ("DemandPlayerEventFavoriteDialogDismiss".equals(event)) {
            if (mCurrentEndPage != null) {
                mCurrentEndPage.updateItem(101, false);
                if (Boolean.TRUE.equals(args[1])) {
                    mFavorite = (Boolean) args[0];
                    mCurrentEndPage.updateItem(6, mFavorite);
                }
            }
        } else if ("BasePlayerEventPlayingPageChanged".equals(event)
                || "BasePlayerEventPlayPauseToggle".equals(event)) {
            // A true first argument hides the page and releases the timer. It also clears
            // mShowEndpage, so later screen-mode changes or activity starts do not bring the page
            // back.
            if (Boolean.TRUE.equals(args[0])) {
                mShowEndpage = false;
                dismissEndPage(mCurrentEndPage, false);
                cancelDownTimer(true);
            }
        } else if ("DemandPlayerEventPlayPause".equals(event)) {
            // Reads args only after checking their length, so a missing argument counts as false.
            mTempPlayPause = args != null && args.length > 0 && Boolean.TRUE.equals(args[0]);
        } else if ("DemandPlayerEventSleepWindowDismiss".equals(event)) {
            mTempPlayPause = false;
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)) {
            // Reloads every field, including the charge rank, from the params of the updated
            // video.
            readFromPlayParam();
        } else if ("DemandPlayerEventCountDownPause".equals(event)) {
            // Stops the timer and records the explicit pause so that lifecycle resumes do not
            // restart it.
            if (mCountDownTimer != null) {
                mCountDownTimer.stop();
            }
            mPauseCountDownByActivity = true;
        } else if ("DemandPlayerEventCountDownResume".equals(event)) {
            // Clears the pause first. If the activity is paused at this point, onActivityResume
            // restarts the timer later because the flag is now false.
            mPauseCountDownByActivity = false;
            if (!isActivityPause && mCountDownTimer != null) {
                mCountDownTimer.resume();
            }
        } else if ("DemandPlayerEventPayCoinResult".equals(event)) {
            // Argument 0 is the coined state, argument 1 is the value sent in the report, and
            // argument 2 says whether the coin also recommended the video.
            mCoined = EventArgs.getBoolean(0, args);
            // 投币
            postEvent("BasePlayerEventFullInfoEyesV2",
                    "000226",
                    "vplayer_endpage_coins_alert_click",
                    "click",
                    String.valueOf(EventArgs.getInt(1, args)),
                    "");
            boolean isRecommended = EventArgs.getBoolean(2, args);
            if (mCurrentEndPage != null) {
                mCurrentEndPage.updateItem(5, true);
                // A recommend that comes with the coin also clears dislike, keeping the like and
                // dislike flags exclusive, as the network callbacks do.
                if (isRecommended) {
                    mRecommend = true;
                    mDisliked = false;
                    mCurrentEndPage.updateItem(7, true);
                    mCurrentEndPage.updateItem(10, false);
                }
            }
        } else if ("DemandPlayerEventFavoriteSelectNumber".equals(event)) {
            // Reports only while the page is shown, so selections made elsewhere are not
            // attributed to the end page.
            if (mShowEndpage) {
                postEvent("BasePlayerEventFullInfoEyesV2",
                        "000226",
                        "vplayer_favorite_endpage_finish_click",
                        "click",
                        String.valueOf((int) args[0]),
                        "");
            }
        } else if ("DemandPlayerEventBatteryValueFromEndPage".equals(event)) {
            if (mShowEndpage) {
                if (args[0] != null) {
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_bbattery_endpage_charge_for_he_click",
                            "click",
                            args[0],
                            "");
                }
            }
        } else if ("DemandPlayerEventShareCopyFromEndPage".equals(event)) {
            if (mShowEndpage) {
                // False is reported as "6" and true as "16". Any other value, null included, posts
                // nothing.
                if (Boolean.FALSE.equals(args[0])) {
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_endpage_share_item_click",
                            "click",
                            "6",
                            "");
                } else if (Boolean.TRUE.equals(args[0])) {
                    if (mShowEndpage) {
                        postEvent("BasePlayerEventFullInfoEyesV2",
                                "000226",
                                "vplayer_endpage_share_item_click",
                                "click",
                                "16",
                                "");
                    }
                }
            }
        } else if ("DemandPlayerEventFolderCheckboxState".equals(event)) {
            if (mShowEndpage) {
                postEvent("BasePlayerEventFullInfoEyesV2",
                        "000226",
                        "vplayer_favorite_endpage_new_click",
                        "click",
                        args[0],
                        "");
            }
        } else if ("DemandPlayerEventFavorite_PopupWindow_State".equals(event)) {
            if (mShowEndpage) {
                // True is reported as "1". Anything else, null included, is reported as "2".
                if (Boolean.TRUE.equals(args[0])) {
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_favorite_endpage_click",
                            "click",
                            "1",
                            "");
                } else {
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_favorite_endpage_click",
                            "click",
                            "2",
                            "");
                }
            }
        } else if ("DemandPlayerEventIsHigherPopupShown".equals(event)) {
            // Answers a priority query by appending to result.items. It adds true when the asking
            // window's priority is below EndPage's, and false when it is equal or higher. With an
            // asker at 2 and EndPage at 3, the test 2 >= 3 is false, so true is added.
            if (mShowEndpage && args.length > 1
                    && args[0] instanceof DemandPlayerEvent.DemandPopupWindows
                    && args[1] instanceof DemandPlayerEvent.PopupQueryResult) {
                DemandPlayerEvent.PopupQueryResult result = (DemandPlayerEvent.PopupQueryResult) args[1];
                DemandPlayerEvent.DemandPopupWindows priorWindow = (DemandPlayerEvent.DemandPopupWindows) args[0];
                result.items.add(!(priorWindow.priority >= DemandPlayerEvent.DemandPopupWindows.EndPage.priority));
            }
        } else if ("BasePlayerEventNavigationVisibility".equals(event)) {
            // Margins come from arguments 1 to 4, and only an interact-capable page applies them.
            int left = EventArgs.getInt(1, args);
            int top = EventArgs.getInt(2, args);
            int right = EventArgs.getInt(3, args);
            int bottom = EventArgs.getInt(4, args);
            if (mCurrentEndPage instanceof EndpageInteractView) {
                ((EndpageInteractView) mCurrentEndPage).setMargins(left, top, right, bottom);
            }
        } else if ("DemandPlayerEventOnInteractVideoMarkResult".equals(event)) {
            boolean success = EventArgs.getBoolean(0, args);
            // On success, the new mark is stored even when the page is hidden and redrawn if it is
            // shown. On failure, the stored mark stays as it was and only the shown node is
            // cleared.
            if (success) {
                mInteractMark = EventArgs.getInt(1, args);
                if (mShowEndpage) {
                    mCurrentEndPage.showNode(mPlayerController.getPlayerContext().params.videoParams.interactNode, mInteractMark);
                }
            } else {
                // 失败，弹toast。
                if (mShowEndpage) {
                    ToastHelper.showShort(getContext(), AppResources14.Strings.player_ugc_interact_mark_error);
                    //取消标记
                    mCurrentEndPage.showNode(mPlayerController.getPlayerContext().params.videoParams.interactNode, -1);
                }
            }
        }
    }

    /**
     * Requests the author's charge rank only when an author id is known, charging is enabled and a
     * FragmentActivity that is not finishing hosts the player. The result arrives in
     * mChargeCallback.
     */
    private void loadChargeRankList() {
        Activity activityContext = getActivity();
        if (mAuthorId != 0 && mCanCharge && activityContext instanceof FragmentActivity && !activityContext.isFinishing()) {
            ChargeRequests.queryUpRank(BiliAccount.getInstance(getContext()).getMid(), mAuthorId, mChargeCallback);
        }
    }

    /**
     * Fills in a default theme when the response has none, then stores the result for the next
     * showEndPage. Errors are ignored and the earlier list stays. isCancel drops responses once
     * the activity is gone.
     */
    private com.bilibili.okretro.ApiCallback<ChargeRankResult> mChargeCallback = new com.bilibili.okretro.ApiCallback<ChargeRankResult>() {

        @Override
        public boolean isCancel() {
            return getActivity() == null;
        }

        @Override
        public void onError(Throwable t) {
        }


        @Override
        public void onDataSuccess(ChargeRankResult data) {
            if (data != null) {
                if (data.chargeTheme == null) {
                    data.chargeTheme = ChargeTheme.getDefaultCharge();
                }
                mChargeRankList = data;
            }
        }
    };

    /**
     * Read fresh from the params on every call, with false as the default.
     */
    private boolean isWatchLaterPlayer() {
        return (boolean) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_watch_later", false);
    }

    /**
     * Counts the video as pay-gated when the view model has a state and that state is not visible.
     * No state counts as not paid.
     */
    private boolean isUgcPay() {
        PlayerUgcVideo.ViewState viewState = PlayerUgcVideoViewModel.getVideoInfo(getActivity());
        return viewState != null && !viewState.getVisible();
    }

    private void showEndPage() {
        showEndPage(false);
    }

    /**
     * Returns early without touching mShowEndpage when the container or params are missing. It
     * clears the flag when the page is not allowed or no view fits the mode, so later mode changes
     * do not try again. The animate flag only decides whether the view is cleared before it is
     * filled.
     */
    private void showEndPage(boolean animate) {
        ViewGroup container = getControllerContainer();
        if (container == null) {
            return;
        }
        final PlayerParams params = getPlayerParams();
        if (params == null) {
            return;
        }
        if (!canShowEndPage(params)) {
            mShowEndpage = false;
            return;
        }
        ScreenModeEndPageView<BiliVideoDetailEndpage> view = checkEndPage();
        if (view == null) {
            mShowEndpage = false;
            return;
        }
        view.setItems(mVideoDetail);
        long fansCount = (long) getParamsAccessor().getValue("bundle_key_player_params_fans_count", 0L);
        if (animate) {
            view.clear();
        }
        // Pushes every piece of cached state into the view on each show, so a reused view does not
        // keep flags from an earlier video. Items are filled before attachTo, so the view is
        // complete when it appears.
        view.updateItem(8, new BlockedKeywordRecord(mAuthorId, mAuthorName, mAvatar, fansCount));
        view.updateItem(3, canCharge());
        view.updateItem(6, mFavorite);
        view.updateItem(7, mRecommend);
        view.updateItem(10, mDisliked);
        view.updateItem(2, getFollowWrapper());
        view.updateItem(5, mCoined);
        view.updateItem(9, mChargeRankList);
        view.updateItem(101, false);
        view.setOnVideoScrollListener(mOnVideoScrollListener);
        view.showNode(params.videoParams.interactNode, mInteractMark);
        view.attachTo(container);
        // Pushes the countdown progress only when a timer exists. A page shown without auto-next
        // gets no countdown item.
        if (mCountDownTimer != null) {
            view.updateItem(11, mCountDownTimer.getProgress());
        }

        // Hides the controls and asks other popups to close, naming EndPage as the window that
        // takes over.
        hideMediaControllers();
        postEvent("DemandPlayerEventHideControl");
        postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.EndPage);
        // A landscape view reports "1" to one reporter and "2" to the other, and a vertical thumb
        // view the reverse. Any other view type reports nothing.
        if (view instanceof HorizontalEndpageView) {
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_endpage_show", "show", "1", "");
            NeuronsEventReporter.reportEndpageShow("2");
        } else if (view instanceof EndpageVerticalView) {
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_endpage_show", "show", "2", "");
            NeuronsEventReporter.reportEndpageShow("1");
        }
    }

    /**
     * In vertical thumb mode it keeps the latest item seen. Elsewhere it advances only when the
     * position grows, so positions 0, 3 and 1 leave 3 stored. Each callback reports
     * mLastScrolledVideoPos + 1, which is 0 until a scroll outside thumb mode is recorded.
     */
    private EndPageView.VideoScrollListener<BiliVideoDetailEndpage> mOnVideoScrollListener = (position, detailInfo) -> {
        if (isInVerticalThumbScreenMode() && detailInfo != null) {
            mLastScrolledVideoIdVertical = (int) detailInfo.duration;
            mLastScrolledTrackId = detailInfo.getTrackId();
        } else if (position > mLastScrolledVideoPos && detailInfo != null) {
            mLastScrolledVideoPos = position;
            mLastScrolledVideoId = detailInfo.duration;
            mLastScrolledTrackId = detailInfo.getTrackId();
        }
        NeuronsEventReporter.reportFullEndpageRelatedVideoShow(mLastScrolledVideoPos + 1, String.valueOf(getAvid()));
    };

    /**
     * Charging needs both the params permission and the "charge" feature flag turned off.
     */
    private boolean canCharge() {
        return mCanCharge && !PlayerParamsHelper3.isFeatureFlagOn("charge");
    }

    /**
     * Builds a new holder on every call, carrying the author id, the constant 33, the current
     * follow state and mFollowCallback. The same 33 appears in the follow-click report.
     */
    private CallbackHolder<ReadyCallback> getFollowWrapper() {
        return new CallbackHolder<>(mAuthorId, 33, mFollowed, mFollowCallback);
    }

    private boolean canShowEndPage(@NonNull PlayerParams params) {
        // Hard blockers are checked first: interaction edges, watch-later, pay-gated content and a
        // play-pause in progress.
        if (PlayerAdapterHelper.hasInteractionEdges(this) || isWatchLaterPlayer() || isUgcPay() || mTempPlayPause) {
            return false;
        }
        //老板不存在则不展示
        if (TextUtils.isEmpty(mAuthorName) && mAuthorId <= 0)
            return false;
        if (params.isEpisode()) {
            return false;
        }
        // Both an author name and a positive author id are required.
        if (TextUtils.isEmpty(mAuthorName) || mAuthorId <= 0) {
            return false;
        }

        // With season episodes or a multi-part list, completion mode 1 shows the page at once.
        // Otherwise the item must be the last in its list and the mode must be 0, 1 or 3. In a
        // three-part list in mode 0, index 2 shows the page and index 1 does not.
        boolean isLastFromList = false;
        if (UgcSeasonUtils.hasSeasonEpisodes(getActivity())) {
            if (1 == params.videoParams.completionMode) {
                return true;
            }
        } else {
            if (params.videoParams.getResolveParamsArray() != null && params.videoParams.getResolveParamsArray().length > 1) {
                if (1 == params.videoParams.completionMode) {
                    return true;
                }
            }
        }
        // Any exception thrown here, such as reading the length of a null resolve array, leaves
        // isLastFromList false, which hides the page.
        try {
            if (UgcSeasonUtils.isWatchLater(params)) {
                isLastFromList = false;
            } else if (UgcSeasonUtils.hasSeasonEpisodes(getActivity())) {
                isLastFromList = UgcSeasonUtils.isLastEpisode(getActivity());
            } else if (params.videoParams.getResolveParamsArray().length == 1
                    || mPlayerController.getPlayerContext().getSelectedIndex() == params.videoParams.getResolveParamsArray().length - 1) {
                isLastFromList = true;
            }
        } catch (Exception ignored) {
        }
        int playbackMode = params.videoParams.completionMode;
        return isLastFromList && (playbackMode == 1 || playbackMode == 3 || playbackMode == 0)
                && (mAuthorId != 0);
    }


    /**
     * Reuses the current view when it fits. For vertical thumb, any EndpageVerticalView fits; in
     * other modes the view's own screen mode must match. Otherwise it dismisses the old view and
     * takes or builds the cached view for the mode. Modes without a branch leave mCurrentEndPage
     * null.
     */
    private ScreenModeEndPageView<BiliVideoDetailEndpage> checkEndPage() {
        PlayerScreenMode to = getCurrentScreenMode();
        if (to == null) {
            return null;
        }

        // Decides the landscape view's constructor argument: 1 when the params report a video, 0
        // otherwise.
        boolean isUgcPlayer = getPlayerParams() != null && getPlayerParams().hasVideo();

        // reuse last view
        boolean reusable = mCurrentEndPage != null;
        if (reusable) {
            if (PlayerScreenMode.VERTICAL_THUMB.equals(to)) {
                reusable = mCurrentEndPage instanceof EndpageVerticalView;
            } else {
                reusable = to.equals(mCurrentEndPage.getScreenMode());
            }
        }
        if (reusable) {
            return mCurrentEndPage;
        }

        dismissEndPage(mCurrentEndPage, false);
        ViewGroup container = getControllerContainer();
        if (container == null) {
            return null;
        }
        // Cleared before a view is chosen, so a mode without a branch returns null instead of the
        // view just dismissed.
        mCurrentEndPage = null;
        if (to.equals(PlayerScreenMode.LANDSCAPE)) {
            if (landscape == null) {
                landscape = new HorizontalEndpageView(container.getContext(), isUgcPlayer ? 1 : 0);
                // Dismissing the view hides the controls again. A dismissal caused by the back key
                // is passed on to the host's back handling.
                landscape.setOnDismissListener((endPageView, backPressed) -> {
                    postEvent("DemandPlayerEventHideControl");
                    if (backPressed) {
                        performBackPressed();
                    }
                });
            }
            mCurrentEndPage = landscape;
        } else if (to.equals(PlayerScreenMode.VERTICAL_THUMB)) {
            if (vertical == null) {
                vertical = new EndpageVerticalView(container.getContext());
            }
            mCurrentEndPage = vertical;
        } else if (to.equals(PlayerScreenMode.VERTICAL_FULLSCREEN)) {
            if (verticalFullscreen == null) {
                verticalFullscreen = new VerticalEndPageView(container.getContext());
                verticalFullscreen.setOnDismissListener((endPageView, backPressed) -> {
                    postEvent("DemandPlayerEventHideControl");
                    if (backPressed) {
                        performBackPressed();
                    }
                });
            }
            mCurrentEndPage = verticalFullscreen;
        }
        // The listeners are set again on every switch, with a new menu listener each time.
        if (mCurrentEndPage != null) {
            mCurrentEndPage.setOnMenuClickListener(new EndPageMenuClickListener());
            mCurrentEndPage.setOnVideoClickListener(mVideoClickListener);
        }
        return mCurrentEndPage;
    }

    /**
     * Maps each menu id from the view to an action and its analytics reports. Ids without a case
     * do nothing.
     */
    private class EndPageMenuClickListener implements EndPageView.MenuClickListener {
        @Override
        public void onClick(EndPageView view, int id, Object... args) {
            switch (id) {
                case 1:
                    postEvent("BasePlayerEventOnEndPageReplayClick");
                    // When videoParams reports isLive, an interact page simply resumes. Other
                    // pages ask for node -1 to play and clear mShowEndpage. Both paths feed extra
                    // event 80004.
                    if (getPlayerParams() != null && getPlayerParams().videoParams.isLive()) {
                        if (mCurrentEndPage instanceof EndpageInteractView) {
                            resume();
                        } else {
                            postEvent("DemandPlayerEventOnInteractPlayNode", -1L, 0L, 1);
                            mShowEndpage = false;
                        }
                        feedExtraEvent(80004);
                    } else {
                        resume();
                    }
                    dismissEndPage(view, false);
                    // Nothing in this class sets mAutoNext back to true, so after a replay later
                    // completions do not start the countdown.
                    mAutoNext = false;
                    // 终止倒计时
                    cancelDownTimer(true);
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_endpage_replay_click",
                            "click",
                            "",
                            "");
                    postEvent("BasePlayerEventNeuronsReportEvent",
                            new NeuronsEvents.NeuronsEvent("player.player.full-endpage.replay.player"));
                    break;
                case 3:
                    // Checks the can-charge value in the params again instead of the field. It
                    // then opens the charge dialog, or asks for login.
                    if ((boolean) getParamsAccessor().getValue("bundle_key_player_params_can_charge", false)) {
                        checkAndShowCharge(getContext());
                    }
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_bbattery_endpage_charge_click",
                            "click",
                            "",
                            "");
                    postEvent("BasePlayerEventNeuronsReportEvent",
                            new NeuronsEvents.NeuronsEvent("player.player.full-endpage.battery.player"));
                    break;
                case 4:
                    // The share request always goes out. The neurons report needs params and
                    // depends on the view: vertical uses a fixed season type of 6, while landscape
                    // reads the channel from the view and, for episodes, the season type from
                    // params, which defaults to 1.
                    postEvent("BasePlayerEventRequestForShare", SHARE_SOURCE);
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_endpage_share_click",
                            "click",
                            "",
                            "");
                    PlayerParams sharePlayerParams = getPlayerParams();
                    if (sharePlayerParams == null) break;
                    if (view instanceof EndpageVerticalView) {
                        postEvent("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.half-endpage.share-new.player",
                                        "share_button", "default",
                                        "share_detail_type", "1",
                                        "share_detail_id", String.valueOf(sharePlayerParams.getAvid()),
                                        "season_type", String.valueOf(6)
                                ));
                    } else if (view instanceof HorizontalEndpageView) {
                        String channelId = ((HorizontalEndpageView) view).getShareIconChannel();
                        ParamsBundle paramsBundle = ParamsBundle.fromParams(sharePlayerParams);
                        int season_type = sharePlayerParams.isEpisode() ? (int) paramsBundle.getValue("bundle_key_season_type", 1) : 6;
                        NeuronsEvents.NeuronsEvent neuronsEvent = new NeuronsEvents.NeuronsEvent("player.player.full-endpage.share.player",
                                "season_type", String.valueOf(season_type),
                                "share_button", channelId,
                                "share_detail_id", String.valueOf(sharePlayerParams.getAvid()),
                                "share_detail_type", "1"
                        );
                        postEvent("BasePlayerEventNeuronsReportEvent", neuronsEvent);
                    }
                    break;
                case 6:
                    // Favoriting needs a login, and checkStatus requests one otherwise. Item 101
                    // is set true while the favorite dialog is open and reset when
                    // DemandPlayerEventFavoriteDialogDismiss arrives.
                    if (getPlayerParams() == null || getContext() == null) {
                        break;
                    }
                    if (checkStatus()) {
                        postEvent("DemandPlayerEventFavorite", getAvid());
                        if (mCurrentEndPage != null) {
                            mCurrentEndPage.updateItem(101, true);
                        }
                        postEvent("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.full-endpage.favorite.player"));
                    }
                    break;
                case 7:
                    // Like and dislike go through the same methods the landscape controller uses.
                    likeVideo();
                    break;
                case 10:
                    dislikeVideo();
                    break;
                case 5:
                    // The coin result comes back later as DemandPlayerEventPayCoinResult, which
                    // updates the page.
                    postEvent("DemandPlayerEventPayCoin");
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_endpage_coins_click",
                            "click",
                            "",
                            "");
                    {
                        NeuronsEvents.NeuronsEvent event = new NeuronsEvents.NeuronsEvent("player.player.full-endpage.coins.player");
                        postEvent("BasePlayerEventNeuronsReportEvent", event);
                    }
                    break;
                case 8:
                    postEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_endpage_avatar_click",
                            "click",
                            "",
                            "");
                    {
                        NeuronsEvents.NeuronsEvent event = new NeuronsEvents.NeuronsEvent("player.player.full-endpage.coords-up.player");
                        postEvent("BasePlayerEventNeuronsReportEvent", event);
                    }
                    // Opens the author's space page through the router, passing the author's mid
                    // and name and a default tab.
                    Bundle builder = new Bundle();
                    builder.putLong("mid", mAuthorId);
                    builder.putString("name", mAuthorName);
                    builder.putString("defaultTab", "video");
                    Router.getGlobal().withContext(getActivity())
                            .withExtras(builder)
                            .getInstance("bilibili://space/:mid/");
                    break;
                case 14:
                    showLoginActivity();
                    break;
                case 11:
                    // Stops the countdown but keeps the timer object, then sets item 11 to -1.
                    cancelDownTimer(false);
                    mCurrentEndPage.updateItem(11, -1);
                    NeuronsEventReporter.reportFullEndpageRelatedVideo(EndPageAdapter.this);
                    break;
                case 12:
                    // Forwards the arguments as a node-play request only when exactly five are
                    // given. Any other count is only logged.
                    if (args.length != 5) {
                        BLog.e(TAG, "play interact params is error!!!");
                    } else {
                        postEvent("DemandPlayerEventOnInteractPlayNode", args);
                    }
                    break;
                case 13:
                    // Marking needs account info, a login and at least one argument. Otherwise
                    // login is requested and a shown mark is cleared. The result returns as
                    // DemandPlayerEventOnInteractVideoMarkResult.
                    if (BiliAccount.getInstance(getContext()).getAccountInfo2() == null
                            || !BiliAccount.getInstance(getContext()).isLoggedIn() || args.length < 1) {
                        showLoginActivity();
                        if (mShowEndpage) {
                            //取消标记
                            mCurrentEndPage.showNode(mPlayerController.getPlayerContext().params.videoParams.interactNode, -1);
                        }
                    } else {
                        //允许打标签
                        postEvent("DemandPlayerEventOnInteractVideoMark",
                                mPlayerController.getPlayerContext().getCid(), EventArgs.getInt(0, args));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the clicked item's index in the list. An item missing from the list gives -1 and skips
     * the position report, while a null list leaves the index at 0 and reports position 1. The
     * switch is then requested as a manual click.
     */
    private EndPageView.VideoClickListener<BiliVideoDetailEndpage> mVideoClickListener = new EndPageView.VideoClickListener<BiliVideoDetailEndpage>() {
        @Override
        public void onClick(EndPageView view, BiliVideoDetailEndpage detailItem) {
            if (view instanceof EndpageVerticalView) {
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.half-endpage.immediate.player"));
            }

            int index = 0;
            if (mVideoDetail != null) {
                index = mVideoDetail.indexOf(detailItem);
            }
            if (index >= 0) {
                NeuronsEvents.NeuronsEvent event = new NeuronsEvents.NeuronsEvent("player.player.full-endpage-relatedvideo.0.player",
                        "relatedvideo_position", String.valueOf(index + 1));
                postEvent("BasePlayerEventNeuronsReportEvent", event);
            }
            playRelatedAction(view, detailItem, false);
        }
    };
    /**
     * Forwards each tick's progress to item 11. When the timer finishes, it auto-plays the first
     * related video if the list is not empty and a view is current. The warning toast shows
     * mAutoDesc only when the activity is not paused.
     */
    private EndPageCountdown.CountdownListener mCountDownListener = new EndPageCountdown.CountdownListener() {
        @Override
        public void onTick(int progress) {
            if (mCurrentEndPage != null) {
                mCurrentEndPage.updateItem(11, progress);
            }
        }

        @Override
        public void onFinished() {
            if (mVideoDetail != null && !mVideoDetail.isEmpty() && mCurrentEndPage != null) {
                playRelatedAction(mCurrentEndPage, mVideoDetail.get(0), true);
            }
        }

        @Override
        public void onWarning() {
            if (!isActivityPause) {
                PlayerToastFactory.postShow(EndPageAdapter.this, PlayerToastFactory.createTopToast(mAutoDesc));
            }
        }
    };

    /**
     * Keeps mFollowed in step with follow actions. The flag is set at the start of an action, set
     * again in the toast hooks and reverted in the error hooks. isReady compares the author id
     * with the signed-in user's mid.
     */
    private ReadyCallback mFollowCallback = new ReadyCallback() {

        @Override
        public boolean isReady() {
            long mid = BiliAccount.getInstance(BiliContext.getApplication()).getMid();
            return mAuthorId == mid;
        }

        @Override
        public boolean isActionEnabled() {
            // When the user is not logged in, posts a login request and blocks the action by
            // returning false.
            boolean isLogin = BiliAccount.getInstance(BiliContext.getApplication()).isLoggedIn();
            if (!isLogin) {
                postEvent("DemandPlayerEventRequestLogin", 2336);
            }
            return isLogin;
        }

        @Override
        public void onFollowStart() {
            super.onFollowStart();
            mFollowed = true;
            // The click report runs only while a context exists and the host activity is alive.
            if (getContext() != null && !isHostGone()) {
                postEvent("BasePlayerEventFullInfoEyesV2",
                        "000226",
                        "vplayer_endpage_follow_click",
                        "click",
                        String.valueOf(getPlayerParams().getAvid()),
                        String.valueOf(getPlayerParams().getCid()),
                        "33");
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-endpage.follow.player"));
            }
        }

        @Override
        public boolean isFollowToastSuppressed() {
            // Shows this class's own top toast, refreshes the follow button and feeds event 20003
            // with the new state, then returns true. Without a context it defers to the default
            // behaviour.
            mFollowed = true;
            if (getContext() == null) {
                return super.isFollowToastSuppressed();
            } else {
                String toast = getContext().getResources().getString(AppResources14.Strings.attention_follow_success);
                PlayerToastFactory.postShow(EndPageAdapter.this, PlayerToastFactory.createTopToast(toast));
                updateFollowButton();
                feedExtraEvent(20003, mFollowed);
                return true;
            }
        }

        @Override
        public boolean handleUnfollowError(Throwable e) {
            // A failed unfollow leaves the user following. Returning false leaves error handling
            // to the default.
            mFollowed = true;
            return false;
        }

        @Override
        public void onUnfollowStart() {
            super.onUnfollowStart();
            mFollowed = false;
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-endpage.unfollow.player"));
        }

        @Override
        public boolean isUnfollowToastSuppressed() {
            mFollowed = false;
            if (getContext() != null) {
                postEvent("BasePlayerEventFullInfoEyesV2",
                        "000226",
                        "vplayer_endpage_unfollow_click",
                        "click",
                        "2",
                        "");
                String toast = getContext().getResources().getString(AppResources14.Strings.attention_unfollow_success);
                PlayerToastFactory.postShow(EndPageAdapter.this, PlayerToastFactory.createTopToast(toast));
                updateFollowButton();
                feedExtraEvent(20003, mFollowed);
                return true;
            }
            return false;
        }

        @Override
        public boolean handleFollowError(Throwable e) {
            mFollowed = false;
            // Limit codes open the limit dialog and stop there. Other errors show the API message,
            // or a generic text when the message is empty. When the host is gone, returning false
            // leaves handling to the default.
            if (e != null && getActivity() != null && !isHostGone()) {
                String msg = null;
                if (e instanceof BiliApiException) {
                    BiliApiException apiException = (BiliApiException) e;
                    if (AttentionLimitHelper.isLimitCode(apiException.mCode)) {
                        AttentionLimitHelper.showLimitDialog(getActivity());
                        return true;
                    }
                    msg = apiException.getMessage();
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getContext().getString(AppResources14.Strings.attention_follow_failed);
                }
                PlayerToastFactory.postShow(EndPageAdapter.this, PlayerToastFactory.createTopToast(msg));
                updateFollowButton();
                return true;
            }
            return false;
        }

        @Override
        public boolean isHostGone() {
            return getActivity() == null || getActivity().isFinishing();
        }
    };

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // With no context, neither the page nor the superclass completion runs. When the
        // completion helper asks to skip the page, the superclass still runs but no page is shown.
        if (getContext() != null) {
            if (!PlayerCompletionHelper.shouldSkipEndPage(this)) {
                mShowEndpage = true;
                PlayerParams params = getPlayerParams();
                // Completion mode 1 turns auto-next off and releases any timer before the
                // auto-next check below.
                if (params != null && params.videoParams.completionMode == 1) {
                    mAutoNext = false;
                    cancelDownTimer(true);
                }
                if (mAutoNext && mExtAutoNext) {
                    if (mCountDownTimer == null) {
                        mCountDownTimer = new EndPageCountdown();
                        mCountDownTimer.setListener(mCountDownListener);
                    }
                    // start runs on every qualifying completion and reuses a timer that survived
                    // an earlier completion.
                    mCountDownTimer.start(mCountDownSec, mAutoDesc != null);
                }
                showEndPage(true);
            }
            super.onCompletion(mp);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        dismissEndPage(mCurrentEndPage, false);
    }

    /**
     * Losing focus pauses the timer. Regaining focus resumes it only when no explicit countdown
     * pause is in force.
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (mCountDownTimer != null) {
            if (focused) {
                mCountDownTimer.resumeIf(!mPauseCountDownByActivity);
            } else {
                mCountDownTimer.pause();
            }
        }
    }

    /**
     * Sends the final scroll report once, after leaving the notifier.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        EndPageChangeNotifier.getInstance().removeListener(this);
        reportRecommendVideoScroll();
    }

    /**
     * Sends up to two reports: one based on position with source "21" when a scroll outside thumb
     * mode was recorded, and one for vertical thumb with source "22" when that id is positive.
     */
    private void reportRecommendVideoScroll() {
        BLog.i(TAG, "report last recommend video: " + mLastScrolledVideoIdVertical + ", " + mLastScrolledVideoPos + ", "
                + mLastScrolledVideoId);
        if (mLastScrolledVideoPos >= 0) {
            EventReporter3.create("000225", "vinfo_video_relate_show", "show", String.valueOf(mLastScrolledVideoId),
                    String.valueOf(mLastScrolledVideoPos + 1), "21", String.valueOf(getAvid()), mLastScrolledTrackId)
                    .send();
        }
        if (mLastScrolledVideoIdVertical > 0) {
            EventReporter3.create("000225", "vinfo_video_relate_show", "show", String.valueOf(mLastScrolledVideoIdVertical), "1", "22",
                    String.valueOf(getAvid()), mLastScrolledTrackId).send();
        }
    }

    /**
     * Passes the animate flag to setShown on the given view and does nothing for null.
     */
    private void dismissEndPage(EndPageView endPage, boolean animate) {
        if (endPage != null) {
            endPage.setShown(animate);
        }
    }

    /**
     * Prefixes the bundle title with "-" when it is present. For episodes it appends the page
     * index, formatted when numeric, then "-" and the page title. Otherwise it appends the page
     * title unless the title already contains it. Title "A" with page title "B" gives "A-B", and
     * with page title "A" gives "A-".
     */
    private String getTitle(PlayerParams params) {
        ResolveResourceParams videoParams = params.videoParams.getResolveParams();
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        String title = (String) bundle.getValue("bundle_key_player_params_title", "");
        if (!TextUtils.isEmpty(title)) {
            title = title + "-";
        } else {
            title = "";
        }
        if (params.isEpisode()) {
            if (StringUtils.isNumeric(videoParams.mPageIndex)) {
                title = title + String.format(Locale.US, getContext().getString(AppResources14.Strings.player_page_index_fmt), videoParams.mPageIndex);
            } else {
                title = title + videoParams.mPageIndex;
            }
            title = title + (TextUtils.isEmpty(videoParams.mPageTitle) ? "" : ("-" + videoParams.mPageTitle));
        } else {
            if (!TextUtils.isEmpty(videoParams.mPageTitle) && !title.contains(videoParams.mPageTitle)) {
                title = title + videoParams.mPageTitle;
            }
        }
        return title;
    }

    /**
     * Dismisses the timer. With release true it also drops the timer, so the next completion
     * builds a new one. With release false the object is kept.
     */
    private void cancelDownTimer(boolean release) {
        if (mCountDownTimer != null) {
            mCountDownTimer.dismiss();
            if (release) {
                mCountDownTimer = null;
            }
        }
    }

    private void showLoginActivity() {
        postEvent("DemandPlayerEventRequestLogin", 2351);
    }

    /**
     * Uses a top toast once playback has completed and a left toast during playback.
     */
    private void showToast(String string) {
        if (isPlayingComplete()) {
            PlayerToastFactory.postShow(this, PlayerToastFactory.createTopToast(string));
        } else {
            PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToast(string));
        }
    }

    private void showToast(@StringRes int resId) {
        showToast(BiliContext.getApplication().getString(resId));
    }

    /**
     * Returns true only when a context exists and the account has info and is logged in. A missing
     * context returns false without asking for login.
     */
    private boolean checkStatus() {
        Context context = getContext();
        if (context != null) {
            if (BiliAccount.getInstance(context).getAccountInfo2() == null ||
                    !BiliAccount.getInstance(context).isLoggedIn()) {
                showLoginActivity();
            } else {
                return true;
            }
        }
        return false;
    }

    private void checkAndShowCharge(Context context) {
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            postEvent("DemandPlayerEventShowChargeDialog", SHARE_SOURCE);
        } else {
            postEvent("DemandPlayerEventRequestLogin", 2336);
        }
    }

    /**
     * Posts switch_video with the item's duration field as the id, source "22" for the half player
     * and "21" otherwise, and jump type 3 for auto-play or 0 for a click. It then dismisses the
     * view and hides the controls.
     */
    private void playRelatedAction(EndPageView view, BiliVideoDetailEndpage detailItem, boolean autoPlay) {
        PlayerViewModel.EventBusPayload payload = new PlayerViewModel.EventBusPayload(String.valueOf(detailItem.duration),
                isHalfPlayer() ? "22" : "21",
                "main.ugc-video-detail.0.0");
        payload.setUrl(detailItem.url);
        payload.setJumpType(autoPlay ? 3 : 0);
        EventBusModel.post(getActivity(), "switch_video", payload);
        dismissEndPage(view, false);
        hideMediaControllers();
    }

    /**
     * On success it flips mRecommend, and a new like clears dislike before both items are
     * refreshed. On error, a non-empty API message is shown; otherwise the current state picks the
     * cancel-failed or like-failed text.
     */
    private class RecommendCallback extends com.bilibili.okretro.ApiCallback<Object> {
        @Override
        public boolean isCancel() {
            return getActivity() == null;
        }

        @Override
        public void onError(Throwable t) {
            if (t instanceof BiliApiException) {
                String msg = t.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                    return;
                }
            }
            if (mRecommend) {
                showToast(AppResources14.Strings.endpage_recommend_cancel_fail);
            } else {
                showToast(AppResources14.Strings.endpage_recommend_fail);
            }
        }


        @Override
        public void onDataSuccess(@Nullable Object data) {
            mRecommend = !mRecommend;
            if (mRecommend) {
                showToast(AppResources14.Strings.endpage_recommend_suc);
                mDisliked = false;
            } else {
                showToast(AppResources14.Strings.endpage_recommend_cancel);
            }
            if (mCurrentEndPage != null) {
                mCurrentEndPage.updateItem(10, mDisliked);
                mCurrentEndPage.updateItem(7, mRecommend);
            }
        }
    }

    /**
     * On success it flips mDisliked, and a new dislike clears the like. On error, a non-empty API
     * message is shown; otherwise a generic failure text.
     */
    private class DislikeCallback extends com.bilibili.okretro.ApiCallback<Object> {

        @Override
        public boolean isCancel() {
            return getActivity() == null;
        }

        @Override
        public void onError(Throwable t) {
            if (t instanceof BiliApiException) {
                String msg = t.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                    return;
                }
            }
            showToast(AppResources14.Strings.endpage_recommend_bad_fail);
        }


        @Override
        public void onDataSuccess(@Nullable Object data) {
            mDisliked = !mDisliked;
            if (mDisliked) {
                showToast(AppResources14.Strings.endpage_recommend_bad_suc);
                mRecommend = false;
            } else {
                showToast(AppResources14.Strings.endpage_recommend_bad_cancel);
            }
            if (mCurrentEndPage != null) {
                mCurrentEndPage.updateItem(10, mDisliked);
                mCurrentEndPage.updateItem(7, mRecommend);
            }
        }
    }

    /**
     * Sends the dislike toggle through extra event 20004 with false. The report's switch value
     * reflects the state before the response: "2" when the video is already disliked, "1"
     * otherwise. Player state 5 selects the full end-page report names.
     */
    private void dislikeVideo() {
        if (getPlayerParams() == null || getContext() == null) {
            return;
        }

        if (checkStatus()) {
            if (mDislikeCallback == null) {
                mDislikeCallback = new DislikeCallback();
            }
            feedExtraEvent(20004, false, mDislikeCallback);
            boolean isFullEndpage = mPlayerController != null && mPlayerController.getPlayerState() == 5;

            if (isFullEndpage) {
                if (mDisliked) {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-endpage.negative.player", "switch", "2"));
                } else {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-endpage.negative.player", "switch", "1"));
                }
            } else {
                if (mDisliked) {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.negative.0.player", "switch_negative", "2"));
                } else {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.negative.0.player", "switch_negative", "1"));
                }
            }


        }
    }

    /**
     * Mirrors dislikeVideo with true for event 20004 and the recommend report names. The switch
     * value is "2" when the video is already liked.
     */
    private void likeVideo() {
        if (getPlayerParams() == null || getContext() == null) {
            return;
        }

        if (checkStatus()) {
            if (mRecommendCallback == null) {
                mRecommendCallback = new RecommendCallback();
            }
            feedExtraEvent(20004, true, mRecommendCallback);
            boolean isFullEndpage = mPlayerController != null && mPlayerController.getPlayerState() == 5;
            if (isFullEndpage) {
                if (mRecommend) {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-endpage.recommend.player", "switch", "2"));
                } else {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-endpage.recommend.player", "switch", "1"));
                }
            } else {
                if (mRecommend) {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.recommend.0.player", "switch_recommend", "2"));
                } else {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.recommend.0.player", "switch_recommend", "1"));
                }
            }
        }
    }

    /**
     * Builds a new follow holder so the button shows the current value of mFollowed.
     */
    private void updateFollowButton() {
        if (mCurrentEndPage != null) {
            mCurrentEndPage.updateItem(2, getFollowWrapper());
        }
    }

    /**
     * When no screen mode is known, falls back to isVerticalPlaying.
     */
    private boolean isHalfPlayer() {
        PlayerScreenMode mode = getCurrentScreenMode();
        if (mode != null) {
            return mode == PlayerScreenMode.VERTICAL_THUMB;
        }
        return isVerticalPlaying();
    }

    /**
     * Returns 0 when there are no params.
     */
    private long getAvid() {
        PlayerParams params = getPlayerParams();
        if (params != null) {
            return params.videoParams.getResolveParams().mAvid;
        }
        return 0;
    }

    public ParamsBundle getParamsAccessor() {
        return ParamsBundle.fromParams(getPlayerParams());
    }

    /**
     * Ignores updates for other videos by comparing the item's duration field with the current
     * avid. It then copies the flags from the item's fields. The node is redrawn only when the
     * mark changes while the page is shown, and the view's items are refreshed afterwards.
     */
    @Override
    public void onChange(@NonNull BiliVideoDetailEndpage episode) {
        if (getAvid() != episode.duration) {
            return;
        }
        mFollowed = episode.visible;
        mFavorite = episode.enabled;
        mRecommend = episode.finished;
        mDisliked = episode.locked;
        mCoined = episode.recommended;
        mExtAutoNext = episode.paid;
        mCountDownSec = episode.sortIndex;
        mAutoDesc = episode.extra;
        if (mInteractMark != episode.position && mShowEndpage) {
            mCurrentEndPage.showNode(mPlayerController.getPlayerContext().params.videoParams.interactNode, episode.position);
        }
        mInteractMark = episode.position;
        if (mCurrentEndPage != null) {
            mCurrentEndPage.updateItem(6, mFavorite);
            mCurrentEndPage.updateItem(7, mRecommend);
            mCurrentEndPage.updateItem(10, mDisliked);
            mCurrentEndPage.updateItem(2, getFollowWrapper());
            mCurrentEndPage.updateItem(5, mCoined);
        }
    }
}
