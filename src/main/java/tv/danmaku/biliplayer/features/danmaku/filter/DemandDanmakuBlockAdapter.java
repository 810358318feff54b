/*
 * Turns taps and long taps on on-screen danmaku into player UI: an action toast with recommend,
 * report and list actions, the close or content areas of type-100 ad items, a subtitle report
 * panel, or a popup listing the video's danmaku. onAttached registers five event names, and
 * onEvent checks each event's argument types before dispatching to private handlers. Shared state
 * ties these together. mCurrentItem is the comment the toast acts on, mPlayerToast is non-null
 * only while a toast exists, and the popup window and content view are built on first list show
 * and then reused. The sign-in subscription starts on that first show and ends in onActivityStop.
 * Network callbacks check the toast before touching it, so stale responses are dropped.
 */
package tv.danmaku.biliplayer.features.danmaku.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import app.player.AppResources14;
import app.player.DanmakuContainer;
import app.player.DanmakuItem;
import app.player.DensityUtils8;
import app.player.EventHub;
import app.player.MainSettingsStore;
import app.player.NeuronsEventReporter;
import app.player.OverlayController;
import app.player.PlayerContext2;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentActions;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentUtils;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuManageView;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuReportPopup;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuConverter;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.danmaku.comment.SubtitleComment;

/**
 * Acts as an event-hub listener for danmaku events and as the dismiss listener of the list popup
 * it creates in initPopupWindow.
 */
public class DemandDanmakuBlockAdapter extends PlayerAdapter implements PopupWindow.OnDismissListener, EventHub.EventListener {
    private static final String TAG = "DemandDanmakuBlockAdapter";
    public static final String FAKE_PREFIX = "fake-";
    /**
     * Comment the action toast refers to. Each non-ad tap replaces it, and the toast listener and
     * both API callbacks read it, so a newer tap redirects any in-flight result.
     */
    private Danmaku mCurrentItem;
    private PopupWindow mPopupWindow;
    /**
     * Null whenever no toast is up. The toast's onDismiss sets it back to null, and
     * isDanmakuToastShowing and both callbacks' isCancel depend on that.
     */
    private PlayerToast mPlayerToast;
    /**
     * Posted 500 ms after a recommend and removed before every new tap, so an old timer cannot
     * close a toast opened later.
     */
    private Runnable autoDismissTask;
    private View mContentView;
    private DanmakuManageView mDanmakuListSection;
    private DanmakuReportPopup mDanmakuReportPanel;
    /**
     * True from the first list show until onActivityStop unsubscribes, which keeps the sign-in
     * observer from being subscribed twice.
     */
    private boolean mIsSubscribeSignIn;
    /**
     * Host handed to DanmakuManageView and DanmakuReportPopup so they read params, config,
     * activity and root view from this adapter.
     */
    private DanmakuHost mDanmakuPlayerDelegate;
    private AccountListener mPassportObserver;


    public DemandDanmakuBlockAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
        // Forwards every host query to this adapter. logInfo is re-posted as a player event named
        // by the message, while logDebug and setDanmakuState do nothing.
        this.mDanmakuPlayerDelegate = new DanmakuHost() {
            @Override
            public PlayerParams getPlayerParams() {
                return DemandDanmakuBlockAdapter.this.getPlayerParams();
            }

            @Override
            public IDanmakuParams getDanmakuParams() {
                return DemandDanmakuBlockAdapter.this.getPlayerParams().danmakuParams;
            }

            @Override
            public ConfigReader getPlayerContext() {
                return DemandDanmakuBlockAdapter.this.getPrefAccessor();
            }

            @Override
            public PlayerContext2 getDanmakuConfig() {
                return DemandDanmakuBlockAdapter.this.mPlayerController;
            }

            @Override
            public PlayerAdapter getAdapter() {
                return DemandDanmakuBlockAdapter.this;
            }

            @Override
            public void logInfo(String message, Object... args) {
                DemandDanmakuBlockAdapter.this.postEvent(message, args);
            }

            @Override
            public void logDebug(String message, Object... args) {
            }

            @Override
            public Activity getActivity() {
                return DemandDanmakuBlockAdapter.this.getActivity();
            }

            @Override
            public void setDanmakuState(boolean isOn, int strategy) {
            }

            @Override
            public View getDanmakuView() {
                return DemandDanmakuBlockAdapter.this.getRootView();
            }
        };
        // Dismisses the current toast and, if the media controllers are visible, hides them too.
        this.autoDismissTask = new Runnable() {
            @Override
            public void run() {
                PlayerToastFactory.postDismiss(DemandDanmakuBlockAdapter.this, DemandDanmakuBlockAdapter.this.mPlayerToast);
                if (DemandDanmakuBlockAdapter.this.isMediaControllersShown()) {
                    DemandDanmakuBlockAdapter.this.hideMediaControllers();
                }

            }
        };
        // On sign-in, the account info is refreshed on a background thread if it is missing. Only
        // after that, on the UI thread, is the author check made, so the check sees the fresh
        // account. If the viewer is the video's author, change2Up closes the list popup.
        this.mPassportObserver = topic -> {
            if (topic == Topic.SIGN_IN) {
                Task.callInBackground((Callable<Void>) () -> {
                    Context context = DemandDanmakuBlockAdapter.this.getContext();
                    BiliAccount accountInstance = BiliAccount.getInstance(context);
                    if (accountInstance.getAccountInfo2() == null) {
                        accountInstance.refreshAccountInfo();
                    }

                    return null;
                }).continueWith((Continuation<Void, Void>) task -> {
                    if (DanmakuCommentUtils.isPlayerAuthor(DemandDanmakuBlockAdapter.this.getContext(),
                            DemandDanmakuBlockAdapter.this.getPlayerParams())) {
                        DemandDanmakuBlockAdapter.this.change2Up();
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        };

    }

    @Override
    public void onAttached() {
        super.onAttached();
        // onEvent compares against these exact strings, so any name added here needs a matching
        // branch there.
        registerEvent(this,
                "BasePlayerEventOnDanmakuClick",
                "BasePlayerEventOnDanmakuLongClick",
                "DemandPlayerEventShowPopupWindow",
                "DemandPlayerEventDanmakuGetId",
                "DemandPlayerEventDismissAllPopupWindow"
        );
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
    }

    @Override
    public void onEvent(String event, Object... objects) {
        if ("BasePlayerEventOnDanmakuClick".equals(event)) {
            // Needs at least four arguments: container, item and the x and y tap coordinates as
            // Floats. Anything else is dropped without notice.
            if (objects != null && objects.length >= 4
                    && objects[0] instanceof DanmakuContainer
                    && objects[1] instanceof DanmakuItem
                    && objects[2] instanceof Float
                    && objects[3] instanceof Float
                    ) {
                this.onDanmakuClick((DanmakuContainer) objects[0], (DanmakuItem) objects[1], (Float) objects[2], (Float) objects[3]);
            }
        } else if ("BasePlayerEventOnDanmakuLongClick".equals(event)) {
            // Long taps are ignored entirely in vertical thumb mode, before the arguments are even
            // checked.
            if (!isInVerticalThumbScreenMode()) {
                if (objects != null && objects.length >= 2
                        && objects[0] instanceof DanmakuContainer
                        && objects[1] instanceof DanmakuItem
                        ) {
                    this.onDanmakuLongClick((DanmakuContainer) objects[0], (DanmakuItem) objects[1]);
                }
            }

        } else if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            if (this.mPopupWindow != null && this.mPopupWindow.isShowing()) {
                this.mPopupWindow.dismiss();
            }

        } else if ("DemandPlayerEventShowPopupWindow".equals(event)) {
            // For the list panel, the comments are fetched on a background thread and the popup is
            // built on the UI thread. The empty position list means no row starts out selected.
            if (objects.length > 0 && DemandPlayerEvent.DemandPopupWindows.DanmakuListPanel.equals(objects[0]) && this.mPlayerController != null) {
                Task.callInBackground(() -> this.mPlayerController.getDanmakuComments())
                        .continueWith((Continuation<List<Danmaku>, Void>) task -> {
                            if (task.isCompleted() && task.getResult() != null) {
                                this.showBlockPopWindow(task.getResult(), new ArrayList<>(0));
                            }

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
            }

            // The report panel needs exactly two arguments, the panel enum and the Danmaku, and
            // opens with source 0.
            if (objects.length == 2
                    && objects[0] instanceof DemandPlayerEvent.DemandPopupWindows
                    && objects[1] instanceof Danmaku
                    && DemandPlayerEvent.DemandPopupWindows.DanmakuReportPanel.equals(objects[0])) {
                this.showReportPanel((Danmaku) objects[1], 0);
            }

        } else if ("DemandPlayerEventDanmakuGetId".equals(event)) {
            if (objects == null || objects.length <= 0 || !(objects[0] instanceof Danmaku))
                return;
            Activity activity = getActivity();
            if (activity == null)
                return;

            // The list section is created on demand here, so a selection request can arrive before
            // the list has ever been shown.
            if (mDanmakuListSection == null)
                mDanmakuListSection = new DanmakuManageView(activity, mDanmakuPlayerDelegate, this);
            mDanmakuListSection.selectComment((Danmaku) objects[0]);
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController previousController, OverlayController newController) {
        // A controller swap dismisses the toast and the list popup and resets the report panel, so
        // none of them stays tied to the old controller.
        super.onMediaControllerChanged(previousController, newController);
        PlayerToastFactory.postDismiss(this, mPlayerToast);
        dismissDanmakuPanel();
        if (mDanmakuReportPanel != null) {
            mDanmakuReportPanel.reset();
        }
    }

    private void onDanmakuClick(@NonNull DanmakuContainer container, @NonNull DanmakuItem item, float x, float y) {
        // Type-100 items skip every other condition. Any other item needs non-thumb mode, the
        // report-toast setting on, and the media controllers visible. For example, with the
        // controllers hidden a type-100 tap is still handled and any other tap is ignored.
        boolean isValid = (!isInVerticalThumbScreenMode() && isToastSettingEnable(getContext())
                && isMediaControllersShown()) || item.getType() == 100;
        if (!isValid)
            return;
        PlayerParams playerParams = getPlayerParams();
        Danmaku comment = DanmakuConverter.toComment(item);
        if (comment == null || playerParams == null)
            return;
        // Cancels a pending auto-dismiss from an earlier recommend so it cannot close the toast
        // about to be shown.
        getHandler().removeCallbacks(this.autoDismissTask);
        if (item.getType() == 100) {
            handleAdDanmakuClick(item, x, y);
        } else {
            // The danmaku id as a string is the key used to match this item against the
            // controller's comment list in getCurrentActiveItemsAndPos and in the loop below.
            comment.userHash = String.valueOf(item.danmakuId);
            mCurrentItem = comment;
            ItemsWithPositions<List<Danmaku>, List<Integer>> activeItems = getCurrentActiveItemsAndPos(container);
            if (activeItems != null && activeItems.first.size() > 0 && activeItems.second.size() > 0) {
                // Walks all active positions from the end, skipping null and subtitle comments.
                // The first one whose userHash matches replaces the clicked comment, and the loop
                // stops there.
                for (int i = activeItems.second.size() - 1; i >= 0; i--) {
                    // Positions index into the full comment list, not the visible items.
                    Danmaku popItem = activeItems.first.get(activeItems.second.get(i));
                    if (popItem == null || (popItem instanceof SubtitleComment)) continue;
                    if (TextUtils.equals(popItem.userHash, mCurrentItem.userHash)) {
                        mCurrentItem = popItem;
                        break;
                    }
                }
            }
            // A one-element list is submitted to fetch the like status of just this comment, and
            // LikeStatusCallback uses it to mark the toast as recommended.
            List<Danmaku> likes = new ArrayList<>();
            likes.add(mCurrentItem);
            DanmakuCommentActions.submitActionList(getActivity(), playerParams.getCid(), likes, new LikeStatusCallback());
            // Action 1 recommends, 2 reports and 3 opens the list of on-screen danmaku. The toast
            // carries the comment's userHash so callbacks can tell whether it still refers to
            // mCurrentItem.
            mPlayerToast = PlayerToastFactory.createDanmakuActionToast(mCurrentItem.getText(), mCurrentItem.userHash,
                    new PlayerToast.ToastActionListener() {
                        @Override
                        public void onAction(int what) {
                            // Recommend and report need a signed-in account. Without one, a login
                            // request is posted and nothing else happens, while action 3 runs
                            // either way.
                            if ((what == 1 || what == 2) && !BiliAccount.getInstance(BiliContext.getApplication()).isLoggedIn()) {
                                postEvent("DemandPlayerEventRequestLogin");
                                return;
                            }
                            if (what == 1) {
                                //  推荐
                                DemandDanmakuBlockAdapter.this.doTheRecommendAction(mCurrentItem);
                            } else if (what == 2) {
                                // 举报
                                PlayerToastFactory.postDismiss(DemandDanmakuBlockAdapter.this, mPlayerToast);
                                if (isMediaControllersShown()) {
                                    hideMediaControllers();
                                }
                                // Other popups are closed before the report panel opens, so only
                                // the panel stays on screen.
                                postEvent("DemandPlayerEventDismissAllPopupWindow");
                                showReportPanel(mCurrentItem, 0);
                                String flagStr = generateReportFlagStr(mCurrentItem);
                                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.dm-menu.report.player",
                                                "dmid", mCurrentItem.userHash, "flag", flagStr));
                            } else if (what == 3) {
                                if (isMediaControllersShown()) {
                                    hideMediaControllers();
                                }
                                PlayerToastFactory.postDismiss(DemandDanmakuBlockAdapter.this, mPlayerToast);
                                // The list is offered only when some comments were loaded at tap
                                // time, because activeItems was captured then and is not
                                // recomputed here.
                                if (activeItems != null && activeItems.first != null && !activeItems.first.isEmpty()) {
                                    performShare(activeItems.first, activeItems.second);
                                }
                                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.dmmenu-list.player"));
                            }

                        }

                        @Override
                        public void onDismiss() {
                            // Clearing the field makes pending API callbacks cancel and stops
                            // later toast actions from running.
                            DemandDanmakuBlockAdapter.this.mPlayerToast = null;
                        }
                    });
            PlayerToastFactory.postShow(this, mPlayerToast);
            // The menu-shown event is reported only if a toast was actually created.
            if (isDanmakuToastShowing()) {
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.dm-menu.0.player"));
            }
        }
    }

    /**
     * Tap coordinates become item-local by subtracting the item's left and top. For example, x 150
     * on an item at left 100 gives local x 50. The close rect is tested first, so a point in both
     * rects counts as a close.
     */
    private void handleAdDanmakuClick(DanmakuItem item, float x, float y) {
        Rect rectBtn = (Rect) item.getTag(4097);
        AdDanmakuBean bean = (AdDanmakuBean) item.getTag(55001);
        if (rectBtn != null && rectBtn.contains((int) (x - item.getLeft()), (int) (y - item.getTop()))) {//关闭按钮区域
            postEvent("AdEventevent_hide_ad_danmaku", bean);
            item.remove();//移除
        } else {
            Rect rectText = (Rect) item.getTag(4096);
            if (rectText != null && rectText.contains((int) (x - item.getLeft()), (int) (y - item.getTop()))) {//内容区域
                // A tap inside the text rect forwards the item's bean as an extra event with code
                // 55003.
                feedExtraEvent(55003, bean);
            }
        }
    }

    private void onDanmakuLongClick(@NonNull DanmakuContainer container, @NonNull DanmakuItem item) {
        // Any open popup and the toast are closed before the long-tap result opens.
        this.postEvent("DemandPlayerEventDismissAllPopupWindow");
        PlayerToastFactory.postDismiss(DemandDanmakuBlockAdapter.this, mPlayerToast);
        PlayerParams params = this.getPlayerParams();
        if (params != null) {
            // A type-101 item outside an episode goes to the subtitle report. Every other case
            // opens the list with the currently visible items selected, if any were found.
            if (!params.isEpisode() && item.getType() == 101) {
                this.showReportSubTitle(params, item);
            } else {
                ItemsWithPositions<List<Danmaku>, List<Integer>> activeItem = this.getCurrentActiveItemsAndPos(container);
                if (activeItem != null && activeItem.first != null && !activeItem.first.isEmpty() && !activeItem.second.isEmpty()) {
                    this.performShare(activeItem.first, activeItem.second);
                }
            }
        }
    }

    /**
     * Runs only while a toast exists. The toast's recommended flag picks the request value "1"
     * when set and "2" otherwise, and picks the matching analytics event name.
     */
    private void doTheRecommendAction(Danmaku comment) {
        PlayerParams playerParams = this.getPlayerParams();
        if (comment != null && playerParams != null && this.isDanmakuToastShowing()) {
            boolean like = this.mPlayerToast.getExtraBooleanValue("extra_danmaku_toast_recommended", false);
            String action = like ? "1" : "2";
            DanmakuCommentActions.submitGood(this.getActivity(), playerParams.getCid(), comment.userHash, action, new ToastRecommendCallback());
            // The old timer is removed before posting, so exactly one auto-dismiss is pending, 500
            // ms after the latest recommend.
            getHandler().removeCallbacks(autoDismissTask);
            getHandler().postDelayed(autoDismissTask, 500L);
            String eventName = like ? "player.player.dm-menu.like.player" : "player.player.dm-menu.like-cancle.player";
            String flagStr = this.generateReportFlagStr(comment);
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent(eventName, "dmid", comment.userHash, "flag", flagStr));
        }

    }

    private boolean isDanmakuToastShowing() {
        return this.mPlayerToast != null;
    }

    private boolean isToastSettingEnable(Context context) {
        // A missing context or a missing preference both count as enabled.
        return context != null ? (MainSettingsStore.getInstance().getBooleanRes(
                context, AppResources14.Strings.pref_key_danmaku_report_toast_switcher, true)) : true;
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        PlayerToastFactory.postDismiss(DemandDanmakuBlockAdapter.this, mPlayerToast);
    }

    /**
     * Schedules the list popup and tells other features that a popup is opening.
     */
    private void performShare(List<Danmaku> shareComments, List<Integer> currentDmSeg) {
        showDialog(shareComments, currentDmSeg);
        postEvent("BasePlayerEventPopupWindow");
    }

    private void showDialog(@NonNull final List<Danmaku> comments, @Nullable List<Integer> currentDmSeg) {
        // Showing is delayed by 50 ms instead of run right away.
        postDelay(() -> showBlockPopWindow(comments, currentDmSeg), 50L);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // On resume, the list stays open only in landscape while not playing vertically. In every
        // other case it is dismissed.
        if (this.getCurrentScreenMode() != PlayerScreenMode.LANDSCAPE || isVerticalPlaying()) {
            this.dismissDanmakuPanel();
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // Exceptions from unsubscribe are swallowed. The flag is reset in any case, so the next
        // list show subscribes again.
        if (this.mIsSubscribeSignIn) {
            Context context = this.getContext();
            try {
                BiliAccount.getInstance(context).unsubscribe(Topic.SIGN_IN, this.mPassportObserver);
            } catch (Exception e) {
                // do nothing
            }

            this.mIsSubscribeSignIn = false;
        }

    }

    @Override
    public void onDismiss() {
        if (this.mDanmakuListSection != null)
            this.mDanmakuListSection.release();
        if (this.mDanmakuReportPanel != null)
            this.mDanmakuReportPanel.reset();
    }

    @Nullable
    private String generateReportFlagStr(Danmaku comment) {
        // Formats the comment's userHash and alignment as a bracketed pair, for example userHash
        // "123" with alignment 0 gives "[123,0]". A null comment gives null.
        return comment != null ? ("[" + comment.userHash + "," + comment.alignment + "]") : null;
    }

    private void showReportSubTitle(@NonNull PlayerParams playerParams, @NonNull DanmakuItem item) {
        // Without a login, a login request is posted with the integer argument 2337 and nothing
        // else is done.
        if (!BiliAccount.getInstance(this.getContext()).isLoggedIn()) {
            postEvent("DemandPlayerEventRequestLogin", 2337);
        } else {
            if (playerParams.danmakuParams != null) {
                // The report target is built from the on-screen item's text, duration and time.
                // Its userHash is the subtitle language id, and if no language is set no panel
                // opens.
                SubtitleComment subtitleComment = new SubtitleComment();
                subtitleComment.text = item.text.toString();
                subtitleComment.duration = item.getDuration();
                subtitleComment.time = item.getTime();
                BaseDanmakuSubtitleParams.Language subtitleLanguage = playerParams.danmakuParams.getSubtitleLanguage();
                if (subtitleLanguage != null) {
                    subtitleComment.userHash = "" + subtitleLanguage.getId();
                    this.showReportPanel(subtitleComment, 1);
                }
            }

        }
    }

    /**
     * The list popup is dismissed first so it does not overlap the panel. The panel is built once
     * and reused, with source 0 for danmaku and 1 for subtitles as callers pass it.
     */
    private void showReportPanel(Danmaku comment, int from) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        if (this.mPopupWindow != null && this.mPopupWindow.isShowing())
            this.mPopupWindow.dismiss();
        if (this.mDanmakuReportPanel == null)
            this.mDanmakuReportPanel = new DanmakuReportPopup(activity, this.mDanmakuPlayerDelegate);
        this.mDanmakuReportPanel.updateComment(comment, from);
        this.mDanmakuReportPanel.show(this.getRootView(), this.getCurrentScreenMode());
    }

    private void dismissDanmakuPanel() {
        if (this.mPopupWindow != null) {
            this.mPopupWindow.dismiss();
        }
    }

    private void showBlockPopWindow(@NonNull List<Danmaku> comments, List<Integer> danmakuSegs) {
        // Nothing happens without an activity, including the sign-in subscription.
        Activity context = this.getActivity();
        if (context != null) {
            if (!this.mIsSubscribeSignIn) {
                BiliAccount.getInstance(context).subscribe(Topic.SIGN_IN, this.mPassportObserver);
                this.mIsSubscribeSignIn = true;
            }

            // initView must run first, because initPopupWindow and setContentView need
            // mContentView.
            this.initView(context, comments);
            this.initPopupWindow(this.mContentView);
            this.mPopupWindow.setContentView(this.mContentView);
            this.mContentView.requestFocus();
            // Vertical full-screen fixes the list and the content view at 380 dp scaled by
            // density. Other modes pass -1 to the list section.
            if (this.isInVerticalFullScreenMode()) {
                this.mDanmakuListSection.setHeight((int) DensityUtils8.scaleByDensity(context, 380.0F));
                this.mContentView.setMinimumHeight((int) DensityUtils8.scaleByDensity(context, 380.0F));
            } else {
                this.mDanmakuListSection.setHeight(-1);
            }

            // Selection is applied after updateComments in initView, so the positions refer to the
            // new comment list.
            this.mDanmakuListSection.setSelectedPositions(danmakuSegs);
            PlayerPopupHelper.showPopupWindowLimited(this.mPopupWindow, this.getCurrentScreenMode(), this.getRootView(), (int) DensityUtils8.scaleByDensity(context, 380.0F));
            NeuronsEventReporter.reportDanmakuListShow();
        }

    }

    private void initPopupWindow(View pop) {
        // The window is built only once, for the screen mode current at that moment. The
        // popup-opened event is still posted on every call.
        if (this.mPopupWindow == null) {
            this.mPopupWindow = PlayerPopupHelper.createPopupWindowWithView(this.getCurrentScreenMode(), pop);
            this.mPopupWindow.setOnDismissListener(this);
        }

        this.postEvent("BasePlayerEventPopupWindow");
    }

    private void initView(Context context, List<Danmaku> comments) {
        // The view tree is built once. Later calls only swap in the new comments and request a
        // layout.
        if (this.mContentView == null) {
            if (this.mDanmakuListSection == null) {
                this.mDanmakuListSection = new DanmakuManageView(context, this.mDanmakuPlayerDelegate, this);
            } else {
                this.mDanmakuListSection.refresh();
            }

            this.mContentView = this.mDanmakuListSection.createView(context);
        }

        this.mDanmakuListSection.updateComments(comments);
        this.mContentView.requestLayout();
    }

    private void change2Up() {
        // The list popup is closed when the sign-in check finds the viewer is the author.
        if (this.mPopupWindow != null && this.mPopupWindow.isShowing()) {
            this.mPopupWindow.dismiss();
        }

    }

    /**
     * Returns null when the container is empty, no controller exists, or the controller has no
     * comments. Otherwise it pairs the controller's comments with the positions of the items now
     * visible in the container.
     */
    private ItemsWithPositions<List<Danmaku>, List<Integer>> getCurrentActiveItemsAndPos(DanmakuContainer container) {
        ItemsWithPositions<List<Danmaku>, List<Integer>> activeItems = null;
        if (container != null && !container.isEmpty() && this.mPlayerController != null) {
            List<Danmaku> tempCommentList = mPlayerController.getDanmakuComments();
            if (tempCommentList != null && !tempCommentList.isEmpty()) {
                // sort on the key
                Comparator<Danmaku> comparator = new Comparator<Danmaku>() {
                    @Override
                    public int compare(Danmaku lhs, Danmaku rhs) {
                        if (lhs == rhs) {
                            return 0;
                        }
                        if (lhs != null && lhs.userHash != null) {
                            if (rhs != null && rhs.userHash != null) {
                                return lhs.userHash.compareTo(rhs.userHash);
                            }
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                };
                // The sort must happen before the binary search below, which uses the same
                // comparator and therefore matches on userHash alone.
                Collections.sort(tempCommentList, comparator);
                // The comment list is read again, and positions are indices into this second list,
                // looked up by object identity through indexOf.
                List<Danmaku> comments = mPlayerController.getDanmakuComments();
                activeItems = new ItemsWithPositions<>(comments, new ArrayList<>());
                ItemsWithPositions<List<Danmaku>, List<Integer>> result = activeItems;
                container.forEachItem(new DanmakuContainer.ItemVisitor<DanmakuItem>() {
                    @Override
                    public int visit(DanmakuItem item) {
                        Danmaku comment = DanmakuConverter.toComment(item);
                        if (comment == null) {
                            return 0;
                        }
                        // The visible item's id becomes its key, in the same form as the keys in
                        // the sorted list.
                        comment.userHash = String.valueOf(item.danmakuId);
                        //use hash to compare
                        int compareIndex = Collections.binarySearch(tempCommentList, comment, comparator);
                        if (compareIndex >= 0 && compareIndex < tempCommentList.size()) {
                            Danmaku found = tempCommentList.get(compareIndex);
                            result.second.add(comments.indexOf(found));
                        }
                        return 0;
                    }
                });
            }
        }
        return activeItems;
    }

    /**
     * Mutable pair. Here first holds the full comment list and second holds the indices of visible
     * comments in it, in container visit order.
     */
    public static class ItemsWithPositions<F, S> {
        public F first;
        public S second;

        public ItemsWithPositions(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Callback for recommend requests. It cancels once the toast is gone or the activity is
     * missing or finishing.
     */
    private class ToastRecommendCallback extends ApiCallback<Void> {
        @Override
        public boolean isCancel() {
            return !DemandDanmakuBlockAdapter.this.isDanmakuToastShowing()
                    || DemandDanmakuBlockAdapter.this.getActivity() == null
                    || DemandDanmakuBlockAdapter.this.getActivity().isFinishing();

        }

        @Override
        public void onDataSuccess(@Nullable Void result) {
            // The only effect on success is a debug log when the toast now refers to a different
            // comment than mCurrentItem.
            if (DemandDanmakuBlockAdapter.this.isDanmakuToastShowing()
                    && DemandDanmakuBlockAdapter.this.mCurrentItem != null
                    && !TextUtils.equals(DemandDanmakuBlockAdapter.this.mPlayerToast.getExtraString("extra_danmaku_remote_id"), DemandDanmakuBlockAdapter.this.mCurrentItem.userHash)) {
                BLog.d(TAG, "danmaku item changed, skip refresh");
            }

        }

        @Override
        public void onError(Throwable t) {
            // API errors show their own message in a top toast. Any other failure shows a generic
            // recommend-failure string.
            if (t instanceof BiliApiException) {
                BiliApiException e = (BiliApiException) t;
                PlayerToastFactory.postShow(DemandDanmakuBlockAdapter.this,
                        PlayerToastFactory.createTopToast(e.getMessage()));
            } else {
                PlayerToastFactory.postShow(DemandDanmakuBlockAdapter.this,
                        PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.player_recommend_fail));
            }
        }
    }

    /**
     * Callback for the like-status query. A result is applied only if the toast still shows the
     * comment that was queried.
     */
    private class LikeStatusCallback extends ApiCallback<String> {
        @Override
        public boolean isCancel() {
            return !DemandDanmakuBlockAdapter.this.isDanmakuToastShowing()
                    || DemandDanmakuBlockAdapter.this.getActivity() == null
                    || DemandDanmakuBlockAdapter.this.getActivity().isFinishing();

        }

        @Override
        public void onDataSuccess(@Nullable String result) {
            if (DemandDanmakuBlockAdapter.this.isDanmakuToastShowing()
                    && DemandDanmakuBlockAdapter.this.mCurrentItem != null) {
                try {
                    if (TextUtils.equals(mPlayerToast.getExtraString("extra_danmaku_remote_id"), mCurrentItem.userHash)) {
                        // The response is a JSON object keyed by userHash. For example,
                        // {"123":{"user_like":1}} with userHash "123" marks the toast recommended
                        // and shows it again.
                        JSONObject json = JSONObject.parseObject(result);
                        Object target = json.get(mCurrentItem.userHash);
                        if (target instanceof JSONObject) {
                            boolean isReccomend = ((JSONObject) target).getInteger("user_like") == 1;
                            // The recommended flag is set only while controllers are visible. Any
                            // parse failure lands in the empty catch and leaves the toast
                            // unchanged.
                            if (isReccomend && isDanmakuToastShowing() && isMediaControllersShown()) {
                                mPlayerToast.setExtraBoolean("extra_danmaku_toast_recommended", true);
                                PlayerToastFactory.postShow(DemandDanmakuBlockAdapter.this, mPlayerToast);
                            }
                        }
                    } else {
                        BLog.d(TAG, "danmaku item changed, skip refresh");
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onError(Throwable t) {
        }
    }
}
