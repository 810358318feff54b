/*
 * Connects an on-demand video player to its danmaku layer. It hides or shows comments around
 * pre-roll ads, preview mode, buffering, seeks and playback-speed changes. It opens the comment
 * input and keyword-block panels, and sends new comments through DanmakuInputViewHolder, whose
 * replies come back as handler messages 60001 to 60006 in onHandleMessage. Player events reach
 * onEvent once onAttached registers them, and controllers reach the adapter through the shared
 * mDanmakuActionCallback. The login, answer-route and keyword-login paths record mIsPlaying before
 * leaving, so onActivityResult can resume playback through checkCanContinuePlay, while render
 * counts go to DanmakuReporter on ticks between onActivityResume and onActivityPause.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.player.AppResources14;
import app.player.DanmakuCache;
import app.player.EventHub;
import app.player.HandlerFactory;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.RealNameTipPopup;
import app.player.EventReporter2;
import app.player.WeakEventInvoker;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.router.ActivityRequest;
import com.bilibili.lib.router.Route;
import com.bilibili.lib.router.Router;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuInputViewHolder;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.BasePanel;
import tv.danmaku.biliplayer.view.DanmakuInputContainer;
import tv.danmaku.biliplayer.view.DanmakuKeywordPanel;
import tv.danmaku.biliplayer.view.VerticalInputContainer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuManager;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

/**
 * Also a tick listener: startMonitorTick in onActivityResume and stopMonitorTick in
 * onActivityPause bracket the onTick calls that drive render reporting.
 */
public class DemandDanmakuPlayerAdapter extends BaseDanmakuPlayerAdapter implements EventHub.TickListener {
    /**
     * Key reported by displaySendDanmakuPanel when a logged-in user whose answer status is 1 or 2
     * taps send.
     */
    public static final String ANSWER_ENTRANCE_CLICK = "community.ugc-video-detail.dm-send.answer.click";
    /**
     * The three FROM_ strings are matched against args[0] of
     * BasePlayerEventToggleDanmakuVisibility to choose how visibility changes.
     */
    public static final String FROM_AD_DISABLE = "ad_disable";
    public static final String FROM_AUDIO_MODE = "audio_play_mode";
    public static final String FROM_TWO_FINGER_DOUBLE_CLICK = "2fDoubleClick";
    /**
     * Preference key read with a default of true, so tips count as enabled until a stored value
     * says otherwise.
     */
    private static final String PREF_KEY_REAL_NAME_TIPS = "show_real_name_tips";
    /**
     * Created and subscribed once in onActivityCreate and set back to null in onActivityDestroy
     * after unsubscribing, so the null check keeps it from being subscribed twice.
     */
    private AccountChangeListener mBiliAuthListener;
    /**
     * Created in onActivityCreate; sendDanmaku dereferences it, so comments can only be sent after
     * that point.
     */
    private DanmakuInputViewHolder mDanmakuInputViewHolder;
    /**
     * Created lazily on resume or when a danmaku document resolves; while null, every render
     * report is skipped.
     */
    private DanmakuReporter mDanmakuRenderReporter;
    /**
     * Reused across keyword panels; its wasPlaying flag is rewritten each time
     * showBlockKeywordsView opens the panel.
     */
    private ResumeOnDismissListener mOnDismissListener;
    /**
     * Holds the input panel for the current screen mode and is replaced only when the mode calls
     * for the other container type.
     */
    private BasePanel mInputContainer;
    /**
     * Play state captured before leaving for login or the answer screen, and read back by
     * checkCanContinuePlay on return.
     */
    private boolean mIsPlaying;
    /**
     * Set by onInputShown and read by onInputHidden, so closing the input resumes only playback
     * that opening it paused.
     */
    protected boolean mIsPlayingBeforeSendDanmaku;
    /**
     * Soft-input mode saved by clearVideoViewFocus and written back by restoreVideoViewFocus.
     */
    private int mSavedSoftInputMode;
    private boolean mShouldShowRealNameTips = false;
    /**
     * Tied to the screen mode it was built in; showBlockKeywordsView drops it when the mode has
     * changed.
     */
    private DanmakuKeywordPanel mKeywordsBlockHolder;

    /**
     * Answers the PlayerInvokerEventRetrieverShownDanmakuCount query, registered in onAttached,
     * with the owner's mDanmakuShownCount field.
     */
    private class ShownCountRetriever extends WeakEventInvoker<DemandDanmakuPlayerAdapter> {
        public ShownCountRetriever(@NotNull DemandDanmakuPlayerAdapter owner) {
            super(owner);
        }

        @Override
        protected Integer invokeOn(@NotNull DemandDanmakuPlayerAdapter owner, Object sender, String event, Object... args) {
            return owner.mDanmakuShownCount;
        }
    }

    /**
     * Installed on the keyword panel so that closing it resumes playback only when the video was
     * playing before showBlockKeywordsView paused it.
     */
    private class ResumeOnDismissListener implements PopupWindow.OnDismissListener {
        public boolean wasPlaying;

        private ResumeOnDismissListener() {
        }

        @Override
        public void onDismiss() {
            if (this.wasPlaying) {
                DemandDanmakuPlayerAdapter.this.resume();
            }
        }
    }

    /**
     * Runs on sign-in and sign-out so the landscape controller's danmaku hint follows the account
     * state.
     */
    private class AccountChangeListener implements AccountListener {
        private AccountChangeListener() {
        }

        @Override
        public void onChange(Topic topic) {
            DemandDanmakuPlayerAdapter.this.initInputPanelButtonIfCould();
        }
    }

    @Override
    protected void initDanmakuPlayer() {
        super.initDanmakuPlayer();
        if (this.mPlayerController != null) {
            PageSelector playerParamsHolder = getPlayerParamsHolder();
            if (playerParamsHolder != null) {
                if (this.mIsPreAdPlaying && !playerParamsHolder.params.danmakuParams.isPreviewOnly()) {
                    setDanmakuVisibility(false, true);
                } else if (playerParamsHolder.params.danmakuParams.isPreviewOnly() && this.mPlayerController.isDanmakuShowing()) {
                    setDanmakuVisibility(false, true);
                }
            }
        }
    }

    public DemandDanmakuPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Registers the shown-count retriever, so other parts of the player can ask this adapter
        // how many comments have been shown.
        registerInvoker(this.mDanmakuShownCountRetriever, "PlayerInvokerEventRetrieverShownDanmakuCount");
        // Each event named here is routed to onEvent; an event left out of this list never reaches
        // this adapter.
        registerEvent(this, "BasePlayerEventExitControllerFocusedMode", "BasePlayerEventPortraitPlayingMode", "BasePlayerEventDanmakuDocumentResolved", "BasePlayerEventToggleDanmakuVisibility", "BasePlayerEventOnVideoSeekComplete", "BasePlayerEventVideoBuffering", "BasePlayerEventVideoBufferingEnd", "BasePlayerEventNavigationVisibility", "DemandPlayerEventRequestBlockDanmakuKeyword", "DemandPlayerEventBlockedKeywordsChanged", "DemandPlayerEventMediaProgressSeeked", "DemandPlayerEventRequestPlaybackSpeed", "BasePlayerEventPlayingPageChanged");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null) {
            // hardware acceleration
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // The hardware-acceleration flag is set before the base activity setup runs.
        super.onActivityCreate(savedInstanceState);
        this.mDanmakuInputViewHolder = new DanmakuInputViewHolder();
        // The null check keeps the account subscription to one per adapter even if
        // onActivityCreate runs again before onActivityDestroy.
        if (this.mBiliAuthListener == null) {
            this.mBiliAuthListener = new AccountChangeListener();
            BiliAccount.getInstance(getContext()).subscribe(this.mBiliAuthListener, Topic.SIGN_IN, Topic.SIGN_OUT);
        }
    }

    @Override
    public void onActivityStart() {
        if (this.mDanmakuInputViewHolder != null) {
            // Reattaches the handler that onRelease clears, so replies from the input holder reach
            // onHandleMessage again.
            this.mDanmakuInputViewHolder.setHandler(getHandler());
        }
        super.onActivityStart();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // Both popups are dismissed on stop. The flag is then cleared so a later onInputHidden
        // does not resume playback the user never had running.
        if (this.mKeywordsBlockHolder != null) {
            this.mKeywordsBlockHolder.dismiss();
        }
        if (this.mInputContainer != null) {
            this.mInputContainer.dismiss();
        }
        this.mIsPlayingBeforeSendDanmaku = false;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        startMonitorTick(this);
        PlayerParams playerParams = getPlayerParams();
        // The reporter is created here only when video params and danmaku extras exist; otherwise
        // it waits for BasePlayerEventDanmakuDocumentResolved.
        if (this.mDanmakuRenderReporter == null && playerParams != null && playerParams.videoParams != null && playerParams.danmakuParams.getExtras() != null) {
            this.mDanmakuRenderReporter = new DanmakuReporter();
        }
        reportDanmakuRender(false);
    }

    @Override
    public void onActivityPause() {
        // Ticks stop first so no immediate report races the final non-immediate one sent before
        // the base pause.
        stopMonitorTick(this);
        reportDanmakuRender(false);
        super.onActivityPause();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // On completion the reporter is flushed directly with immediate false, and then
        // reportDanmakuRender repeats the call under its state check.
        if (this.mDanmakuRenderReporter != null) {
            this.mDanmakuRenderReporter.reportCounts(this.mPlayerController, false);
        }
        reportDanmakuRender(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The keyword panel was laid out for the old configuration, so it is closed rather than
        // left over the new layout.
        if (this.mKeywordsBlockHolder != null) {
            this.mKeywordsBlockHolder.dismiss();
        }
    }

    /**
     * Clears the pre-send play flag before dismissing, so the dismissal does not resume playback
     * when the player switches to portrait.
     */
    private void hideInputPanelIfCould() {
        this.mIsPlayingBeforeSendDanmaku = false;
        if (this.mInputContainer != null) {
            this.mInputContainer.dismiss();
        }
    }

    private void initInputPanelButtonIfCould() {
        // Only the landscape controller shows a danmaku hint; other controller types are left
        // alone.
        OverlayController controller = getMediaController();
        if (controller instanceof DemandLandscapeController) {
            ((DemandLandscapeController) controller).updateDanmakuHint();
        }
    }

    private void onAnswerFinish() {
        // Refreshes account info off the UI thread after the answer screen returns. A null context
        // yields null, so the hint is left unchanged.
        Task.callInBackground(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                return DemandDanmakuPlayerAdapter.this.getContext() == null ? null : BiliAccount.getInstance(DemandDanmakuPlayerAdapter.this.getContext()).refreshAccountInfo();
            }
        }).continueWith(new Continuation<AccountInfo, Void>() {
            @Override
            public Void then(Task<AccountInfo> task) throws Exception {
                if (task.isCompleted() && task.getResult() != null) {
                    DemandDanmakuPlayerAdapter.this.initInputPanelButtonIfCould();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // After preparation the real-name state of the loaded danmaku decides whether tips are
        // due: they need a verified document and the preference to be true or absent.
        super.onPrepared(mp);
        Context context = getContext();
        ConfigReader pref = getPrefAccessor();
        PageSelector holder = getPlayerParamsHolder();
        if (context != null && pref != null && holder != null) {
            boolean isRealName = DanmakuCache.isRealNameVerified(holder.params.danmakuParams.getDanmaku());
            this.mShouldShowRealNameTips = isRealName && pref.getBoolean(context, PREF_KEY_REAL_NAME_TIPS, Boolean.valueOf(true)).booleanValue();
            // Passes extra event 10002 the verification result and the computed tip flag.
            feedExtraEvent(10002, isRealName, this.mShouldShowRealNameTips);
        }
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setDanmakuController(this.mDanmakuActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setDanmakuToggleProvider(this.mDanmakuActionCallback);
        }
    }

    protected boolean isLogin() {
        return BiliAccount.getInstance(getContext()).isLoggedIn();
    }

    /**
     * Logged-out users are sent to login. Logged-in users with answer status 1 or 2 are sent to
     * the answer screen instead of the input. Everyone else gets the input panel for the current
     * screen mode.
     */
    protected void displaySendDanmakuPanel() {
        if (isLogin()) {
            Activity activity = getActivity();
            if (activity != null) {
                int answerStatus = BiliAccount.getInstance(activity).getAnswerStatus();
                // Status 1 is reported as begin and status 2 as on. Any other status skips this
                // block and opens the input panel.
                if (answerStatus == 2 || answerStatus == 1) {
                    Map<String, String> map = new HashMap<>();
                    switch (answerStatus) {
                        case 1:
                            map.put("state", "begin");
                            break;
                        case 2:
                            map.put("state", "on");
                            break;
                    }
                    EventReporter2.report(false, ANSWER_ENTRANCE_CLICK, map);
                    // Play state is recorded before leaving, so onActivityResult for request 2350
                    // can resume through checkCanContinuePlay.
                    this.mIsPlaying = isPlaying();
                    Route route = Router.getGlobal().createRoute("activity://main/go-to-answer");
                    // The route runs only when it resolves to an ActivityRequest; the method
                    // returns either way, without opening the input panel.
                    if (route instanceof ActivityRequest) {
                        ((ActivityRequest) route).setRequestCode(2350).setActivity(activity).run();
                        return;
                    }
                    return;
                }
                PlayerScreenMode screenMode = getCurrentScreenMode();
                // Landscape needs a DanmakuInputContainer and vertical fullscreen a
                // VerticalInputContainer. An existing container of the right type is reused, and
                // in other modes the current container is kept unchanged.
                if (PlayerScreenMode.LANDSCAPE.equals(screenMode) && !(this.mInputContainer instanceof DanmakuInputContainer)) {
                    this.mInputContainer = new DanmakuInputContainer(this);
                } else if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode) && !(this.mInputContainer instanceof VerticalInputContainer)) {
                    this.mInputContainer = new VerticalInputContainer();
                }
                this.mInputContainer.setListener(this.mDanmakuActionCallback);
                // Controllers are hidden and the soft-input mode is saved before the panel opens,
                // so the keyboard does not resize the player; restoreVideoViewFocus undoes this
                // after the input closes.
                hideMediaControllers();
                clearVideoViewFocus();
                this.mInputContainer.onAction(getRootView(), getRealName(), isRealName());
                checkAndShowRealNameTips();
                // Both popup events are posted after the panel is shown, so other popups are told
                // to close once the input is up.
                postEvent("BasePlayerEventPopupWindow");
                postEvent("DemandPlayerEventDismissAllPopupWindow");
                return;
            }
            return;
        }
        loginForSendDanmaku();
    }

    /**
     * Only the landscape DanmakuInputContainer can show the tip, through showEmotePanel with the
     * callback; with any other container nothing happens.
     */
    public void showRealNameTips(RealNameTipPopup.TipDismissCallback dismissCallback) {
        if (this.mInputContainer instanceof DanmakuInputContainer) {
            ((DanmakuInputContainer) this.mInputContainer).showEmotePanel(dismissCallback);
        }
    }

    /**
     * Stores the play state and requests login with code 2334, which onActivityResult handles by
     * toasting on success and then checking whether to resume.
     */
    public void loginForSendDanmaku() {
        if (getActivity() != null) {
            this.mIsPlaying = isPlaying();
            postEvent("DemandPlayerEventRequestLogin", Integer.valueOf(2334));
        }
    }

    /**
     * True only when params exist and DanmakuCache reports the current danmaku document as
     * real-name verified.
     */
    public boolean isRealName() {
        PageSelector holder = getPlayerParamsHolder();
        if (holder == null || !DanmakuCache.isRealNameVerified(holder.params.danmakuParams.getDanmaku())) {
            return false;
        }
        return true;
    }

    /**
     * Falls back to an empty string when there is no context or no cached account info.
     */
    public String getRealName() {
        Context context = getContext();
        if (context != null) {
            AccountInfo accountInfo = BiliAccount.getInstance(context).getAccountInfo2();
            if (accountInfo != null) {
                return accountInfo.getUserName();
            }
        }
        return "";
    }

    /**
     * Recomputes the tip flag the same way onPrepared does, but a missing preference accessor also
     * counts as false. The tip is shown only under a landscape controller.
     */
    public void checkAndShowRealNameTips() {
        boolean z = true;
        PageSelector holder = getPlayerParamsHolder();
        if (holder != null) {
            boolean isRealNameVerified = DanmakuCache.isRealNameVerified(holder.params.danmakuParams.getDanmaku());
            ConfigReader prefAccessor = getPrefAccessor();
            if (!isRealNameVerified || prefAccessor == null || !prefAccessor.getBoolean(getContext(), PREF_KEY_REAL_NAME_TIPS, Boolean.valueOf(true)).booleanValue()) {
                z = false;
            }
            this.mShouldShowRealNameTips = z;
            if (this.mShouldShowRealNameTips) {
                OverlayController controller = getMediaController();
                if (controller != null && (controller instanceof DemandLandscapeController)) {
                    showRealNameTips(new RealNameTipPopup.TipDismissCallback() {
                        @Override
                        public void onDismissed(boolean autoClick) {
                            Context context = DemandDanmakuPlayerAdapter.this.getContext();
                            if (context != null && autoClick) {
                                prefAccessor.hasBoolean(context, DemandDanmakuPlayerAdapter.PREF_KEY_REAL_NAME_TIPS, Boolean.valueOf(false));
                                DemandDanmakuPlayerAdapter.this.mShouldShowRealNameTips = false;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2334) {
            if (resultCode == -1) {
                PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToastFromRes(AppResources14.string.login_success_continue_send));
            }
            checkCanContinuePlay();
        } else if (requestCode == 2350) {
            // The account refresh starts before the resume check so the send hint can update once
            // the new answer status arrives.
            onAnswerFinish();
            checkCanContinuePlay();
        } else if (requestCode == 2338) {
            checkCanContinuePlay();
        }
    }

    /**
     * Resumes only when playback was running before the user left and the player is now paused.
     * Controllers are hidden 100 ms later so the resume does not leave them showing.
     */
    private void checkCanContinuePlay() {
        if (this.mIsPlaying && isPaused()) {
            resume();
            postDelay(new Runnable() {
                @Override
                public void run() {
                    DemandDanmakuPlayerAdapter.this.hideMediaControllers();
                }
            }, 100);
        }
    }

    @Override
    public void onRelease() {
        // Detaches the input holder's handler before the base release, so late submit replies are
        // not delivered here.
        if (this.mDanmakuInputViewHolder != null) {
            this.mDanmakuInputViewHolder.setHandler(null);
        }
        super.onRelease();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Stops account callbacks and nulls the listener so onActivityCreate could subscribe a new
        // one.
        if (this.mBiliAuthListener != null) {
            BiliAccount.getInstance(getContext()).unsubscribe(this.mBiliAuthListener, Topic.SIGN_IN, Topic.SIGN_OUT);
            this.mBiliAuthListener = null;
        }
        if (!(getPlayerParams() == null || getPlayerParams().videoParams == null || getPlayerParams().videoParams.mResolveParamsArray == null)) {
            // Cached danmaku for every cid in this video is removed from DanmakuManager on the
            // handler from HandlerFactory.getHandler(2).
            HandlerFactory.getHandler(2).post(new Runnable() {
                @Override
                public void run() {
                    // Reads the player params again when the task runs on that handler rather than
                    // when it was posted, then removes each cid in the resolve array.
                    for (ResolveResourceParams p : DemandDanmakuPlayerAdapter.this.getPlayerParams().videoParams.mResolveParamsArray) {
                        DanmakuManager.getInstance().removeCidDanmaku(p.mCid);
                    }
                }
            });
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Each case below handles a reply from the comment submit path, and every message still
        // goes on to the base handler.
        switch (msg.what) {
            case 60001:
                PlayerParams playerParams = getPlayerParams();
                if (playerParams != null) {
                    // The sent comment takes its id from the current account's mid. It is then
                    // added to the danmaku document and to the on-screen player, so it is both
                    // stored and displayed.
                    Danmaku commentObj = (Danmaku) msg.obj;
                    commentObj.setDanmakuIdFromKey(BiliAccount.getInstance(getContext()).getMid());
                    playerParams.danmakuParams.getDanmaku().addDanmaku(commentObj);
                    this.mPlayerController.addDanmakuComment(commentObj);
                    break;
                }
                break;
            case 60003:
                // A non-String obj gives a null remark, which also suppresses the toast.
                String remark;
                if (msg.obj == null || !(msg.obj instanceof String)) {
                    remark = null;
                } else {
                    remark = (String) msg.obj;
                }
                feedExtraEvent(1031, Boolean.valueOf(false), remark);
                int status = msg.arg1;
                // The server remark is toasted only for failures that are not authority errors.
                // Authority errors pause playback instead.
                if (!TextUtils.isEmpty(remark) && !DanmakuAuthorityUtils.isAuthorityError(status)) {
                    PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToast(remark));
                }
                if (DanmakuAuthorityUtils.isAuthorityError(status)) {
                    pause();
                    break;
                }
                break;
            case 60004:
                // A successful send feeds event 1031 with true and no remark, and logs the send
                // report.
                feedExtraEvent(1031, Boolean.valueOf(true), null);
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.dm-send.0.player"));
                break;
            case 60005:
                // Blocks the given comment on screen; any obj that is not a Danmaku is ignored.
                if (this.mPlayerController != null && msg.obj instanceof Danmaku) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_DANMAKU_ON_SCREEN, msg.obj);
                }
                break;
            case 60006:
                // Forwards the Danmaku, or null for any other obj, as
                // DemandPlayerEventDanmakuGetId.
                postEvent("DemandPlayerEventDanmakuGetId", msg.obj != null && msg.obj instanceof Danmaku ? (Danmaku) msg.obj : null);
                break;
        }
        return super.onHandleMessage(msg);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("BasePlayerEventPortraitPlayingMode")) {
            hideInputPanelIfCould();
        } else if (event.equals("BasePlayerEventDanmakuDocumentResolved")) {
            // A newly resolved document restarts the player with executeCreate(0) and gives render
            // reporting a fresh start, either with a new reporter or by resetting the existing
            // one.
            executeCreate(0);
            if (this.mDanmakuRenderReporter == null) {
                this.mDanmakuRenderReporter = new DanmakuReporter();
            } else {
                this.mDanmakuRenderReporter.reset();
            }
        } else if (event.equals("BasePlayerEventToggleDanmakuVisibility")) {
            // With no arguments the visibility toggles. A Boolean sets it directly. A String picks
            // a source: two-finger double click toggles, ad disable hides, and audio mode applies
            // a Boolean in args[1].
            if (args == null || args.length <= 0) {
                toggleDanmakuVisibility(true);
            } else if (args[0] instanceof Boolean) {
                setDanmakuVisibility(((Boolean) args[0]).booleanValue(), true);
            } else if (args[0] instanceof String) {
                String from = (String) args[0];
                if (TextUtils.equals(FROM_TWO_FINGER_DOUBLE_CLICK, from)) {
                    toggleDanmakuVisibility(true);
                } else if (TextUtils.equals(FROM_AD_DISABLE, from)) {
                    // Visibility changes from the ad and audio-mode sources pass false as the
                    // second argument, unlike the toggle and Boolean cases.
                    setDanmakuVisibility(false, false);
                } else if (TextUtils.equals(FROM_AUDIO_MODE, from) && args.length > 1 && (args[1] instanceof Boolean)) {
                    setDanmakuVisibility(((Boolean) args[1]).booleanValue(), false);
                }
                // The controller is refreshed for every String argument, even an unrecognized one
                // or an audio-mode call without a Boolean.
                forceRefreshMediaController();
            }
        } else if (event.equals("BasePlayerEventOnVideoSeekComplete")) {
            if (args != null && args.length > 0) {
                int pos = getCurrentPosition();
                // args[0] is cast to Long, so senders of this event must pass a Long sequence
                // number.
                long seq = ((Long) args[0]).longValue();
                if (this.mPlayerController != null) {
                    this.mPlayerController.onSeekComplete(pos, seq);
                }
            }
        } else if (event.equals("BasePlayerEventVideoBuffering")) {
            // Buffering at position 0, such as at startup, leaves danmaku running; later buffering
            // pauses it until BasePlayerEventVideoBufferingEnd or info 702 finds the player
            // playing.
            if (getCurrentPosition() > 0) {
                pauseDanmakuPlaying();
            }
        } else if (!event.equals("BasePlayerEventVideoBufferingEnd")) {
            if ("DemandPlayerEventRequestBlockDanmakuKeyword".equals(event)) {
                showBlockKeywordsView();
            } else if ("DemandPlayerEventBlockedKeywordsChanged".equals(event)) {
                // The keyword list is reloaded only while the panel is showing; a hidden panel
                // reloads the next time showBlockKeywordsView runs.
                if (this.mKeywordsBlockHolder != null && this.mKeywordsBlockHolder.isPopupShowing()) {
                    this.mKeywordsBlockHolder.reloadKeywords();
                }
            } else if ("DemandPlayerEventRequestPlaybackSpeed".equals(event)) {
                if (args != null && args.length >= 1 && (args[0] instanceof Float)) {
                    float speed = ((Float) args[0]).floatValue();
                    if (getPlayerParams() != null) {
                        ConfigReader pref = getPrefAccessor();
                        // The scroll duration is scaled by the stored factor divided by speed and
                        // clamped to the range 0.3 to 2.0. With factor 1.0, speed 2.0 gives 0.5
                        // and speed 0.25 gives 4.0, which is clamped to 2.0. Speed 0 gives
                        // infinity, also clamped to 2.0.
                        float durationFactor = pref != null ? pref.getFloat(getContext(), "danmaku_duration_factor", Float.valueOf(1.0f)).floatValue() : 1.0f;
                        durationFactor /= speed;
                        if (durationFactor <= 0.3f) {
                            durationFactor = 0.3f;
                        } else if (durationFactor >= 2.0f) {
                            durationFactor = 2.0f;
                        }
                        this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.SCROLL_SPPED_FACTOR, Float.valueOf(durationFactor));
                        // The clamped factor goes both to the live player and back into
                        // danmakuParams, so both hold the same value.
                        getPlayerParams().danmakuParams.setDurationFactor(durationFactor);
                    }
                }
            } else if ("DemandPlayerEventMediaProgressSeeked".equals(event)) {
                OverlayController controller = getMediaController();
                // With any controller other than the landscape one, the method returns here and
                // super.onEvent is not called for this event.
                if (!(controller instanceof DemandLandscapeController)) {
                    return;
                }
                ((DemandLandscapeController) controller).markTouching();
            } else if ("BasePlayerEventPlayingPageChanged".equals(event)) {
                DanmakuManager.getInstance().onPageChanged();
            }
        } else if (canResume()) {
            resumeDanmakuPlaying();
        }
        super.onEvent(event, args);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle bundle) {
        // 702: buffering end
        if (what == 702 && canResume()) {
            resumeDanmakuPlaying();
        }
        return super.onInfo(mp, what, extra, bundle);
    }

    @Override
    public void sendDanmaku(CharSequence text) {
        // The plain-text overload wraps the text in a default DanmakuStyle and sends it before
        // calling the base sendDanmaku.
        DanmakuStyle style = new DanmakuStyle();
        style.text = text;
        sendDanmaku(style);
        super.sendDanmaku(text);
    }

    /**
     * Collects the cid, avid, page and current position from the resolve params. It passes mode 0
     * in landscape and 1 otherwise. need_pay is true when the purchase bundle value is "1" or "3"
     * or the danmaku_offline extra is true.
     */
    public void sendDanmaku(DanmakuStyle style) {
        if (this.mPlayerController != null) {
            PlayerParams params = getPlayerParams();
            if (params != null) {
                ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
                // The handler is attached again before each submit, so the reply messages reach
                // onHandleMessage even after an earlier onRelease.
                this.mDanmakuInputViewHolder.setHandler(getHandler());
                int mode = isInLandscapeScreenMode() ? 0 : 1;
                ParamsBundle bundle = ParamsBundle.fromParams(params);
                boolean need_pay = false;
                String isPay = (String) bundle.getValue("bundle_key_movie_need_purchase", (Object) "");
                if (("1".equals(isPay) || "3".equals(isPay)) || resolveParams.mExtraParams.get("danmaku_offline", Boolean.valueOf(false)).booleanValue()) {
                    need_pay = true;
                }
                // jumpFrom defaults to 0 when the bundle has no value for that key.
                int jumpFrom = ((Integer) bundle.getValue("bundle_key_player_params_jump_from", (Object) Integer.valueOf(0))).intValue();
                this.mDanmakuInputViewHolder.submitDanmaku(getActivity(), String.valueOf(resolveParams.mCid), resolveParams.mAvid, resolveParams.mPage, getCurrentPosition(), jumpFrom, style, need_pay, mode, this);
            }
        }
    }

    private boolean canResume() {
        return isPlaying();
    }

    /**
     * True only when both the trigger flag and the avoid-on-subtitle flag are set in the params
     * bundle; either one missing counts as false.
     */
    private boolean isDanmakuOnSubOptionEnabled() {
        PlayerParams params = getPlayerParams();
        if (params == null) {
            return false;
        }
        boolean z;
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        if (((Boolean) bundle.getValue("bundle_key_player_params_controller_avoid_danmaku_on_sub_trigger", (Object) Boolean.valueOf(false))).booleanValue() && ((Boolean) bundle.getValue("bundle_key_player_params_controller_avoid_danmaku_on_sub", (Object) Boolean.valueOf(false))).booleanValue()) {
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    private void showBlockKeywordsView() {
        // A panel built for another screen mode is discarded so a new one can be created for the
        // current mode.
        PlayerScreenMode screenMode = getCurrentScreenMode();
        if (this.mKeywordsBlockHolder != null && screenMode != this.mKeywordsBlockHolder.getScreenMode()) {
            this.mKeywordsBlockHolder = null;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Playback is always paused before the panel or login. The earlier play state goes to
            // mIsPlaying for the login path or to the dismiss listener for the panel path.
            boolean resumeAfterDismiss = isPlaying();
            pause();
            if (!BiliAccount.getInstance(activity).isLoggedIn()) {
                this.mIsPlaying = resumeAfterDismiss;
                // Login code 2338 brings the user back through onActivityResult, which resumes
                // playback but does not reopen the panel.
                postEvent("DemandPlayerEventRequestLogin", Integer.valueOf(2338));
            } else if (getPlayerParams() != null) {
                if (this.mOnDismissListener == null) {
                    this.mOnDismissListener = new ResumeOnDismissListener();
                }
                this.mOnDismissListener.wasPlaying = resumeAfterDismiss;
                // A new panel gets the dismiss listener once; a reused panel keeps that listener
                // and only reloads its keywords.
                if (this.mKeywordsBlockHolder == null) {
                    this.mKeywordsBlockHolder = new DanmakuKeywordPanel(activity, this, screenMode);
                    this.mKeywordsBlockHolder.setOnDismissListener(this.mOnDismissListener);
                } else {
                    this.mKeywordsBlockHolder.reloadKeywords();
                }
                if (!this.mKeywordsBlockHolder.isPopupShowing()) {
                    this.mKeywordsBlockHolder.show(getRootView());
                }
            }
        }
    }

    private void clearVideoViewFocus() {
        Activity activity = getActivity();
        if (activity != null) {
            // Saves the current soft-input mode before switching to adjust-nothing, so the
            // keyboard opened by the input panel does not resize the window.
            this.mSavedSoftInputMode = activity.getWindow().getAttributes().softInputMode;
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    protected void restoreVideoViewFocus() {
        Activity activity = getActivity();
        if (activity != null) {
            // Writes the saved mode both into the window attributes and through setSoftInputMode.
            activity.getWindow().getAttributes().softInputMode = this.mSavedSoftInputMode;
            activity.getWindow().setSoftInputMode(this.mSavedSoftInputMode);
        }
    }

    @Override
    public void onMediaControllersShow() {
        super.onMediaControllersShow();
        PlayerParams playerParams = getPlayerParams();
        // With subtitles present, danmaku are kept clear of the area taken by the shown
        // controllers, using the offset from PlayerAdapterHelper. A zero or negative offset leaves
        // the option unchanged.
        if (!(this.mPlayerController == null || playerParams == null || playerParams.danmakuParams.getSubtitleParams() == null)) {
            int value = PlayerAdapterHelper.getScreenModeOffset(this, null);
            if (value > 0) {
                this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_SUBTITLE_BLOCK, Integer.valueOf(value));
            }
        }
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        PlayerParams playerParams = getPlayerParams();
        if (!(this.mPlayerController == null || playerParams == null || playerParams.danmakuParams.getSubtitleParams() == null)) {
            // Hiding the controllers sets the subtitle block offset back to 0.
            this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_SUBTITLE_BLOCK, Integer.valueOf(0));
        }
    }

    /**
     * One callback shared by the landscape controller, PlayerControllerView and the input
     * container, so their danmaku actions all go to this adapter.
     */
    private DemandLandscapeController.DanmakuController mDanmakuActionCallback = new DemandLandscapeController.DanmakuController() {
        @Override
        public boolean isDanmakuVisible() {
            return DemandDanmakuPlayerAdapter.this.isDanmakuVisible();
        }

        @Override
        public boolean isDanmakuAvailable() {
            PlayerParams params = DemandDanmakuPlayerAdapter.this.getPlayerParams();
            // Returns true when the closed_by_server extra is TRUE or the danmaku params report
            // closed, and false when there are no params.
            if (params != null && (params.danmakuParams.getExtras() != null && Boolean.TRUE.equals(params.danmakuParams.getExtras().get("closed_by_server")) || params.danmakuParams.isClosed())) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isDanmakuSettingsVisible() {
            // The settings entry is visible only once a danmaku document is loaded.
            PlayerParams params = DemandDanmakuPlayerAdapter.this.getPlayerParams();
            if (params == null || params.danmakuParams.getDanmaku() == null) {
                return false;
            }
            return true;
        }

        @Override
        public void setDanmakuVisible(boolean visible) {
            DemandDanmakuPlayerAdapter.this.setDanmakuVisibility(visible, true);
        }

        @Override
        public void onInputShown() {
            // The play state is recorded before pausing so onInputHidden resumes only what
            // this panel paused. While buffering, no pause is issued.
            DemandDanmakuPlayerAdapter.this.mIsPlayingBeforeSendDanmaku = DemandDanmakuPlayerAdapter.this.isPlaying();
            if (!DemandDanmakuPlayerAdapter.this.isVideoBuffering()) {
                if (DemandDanmakuPlayerAdapter.this.mIsPlayingBeforeSendDanmaku) {
                    DemandDanmakuPlayerAdapter.this.postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.PauseEvents.SEND_DANMAKU);
                }
                DemandDanmakuPlayerAdapter.this.pause();
            }
        }

        @Override
        public void onSendDanmaku(DanmakuStyle style) {
            DemandDanmakuPlayerAdapter.this.sendDanmaku(style);
        }

        @Override
        public void onInputHidden() {
            // Resumes only when playback was running before the input opened and is not running
            // now. Soft input is restored after 500 ms, once the keyboard has had time to close.
            if (DemandDanmakuPlayerAdapter.this.mIsPlayingBeforeSendDanmaku && !DemandDanmakuPlayerAdapter.this.isPlaying()) {
                DemandDanmakuPlayerAdapter.this.resume();
            }
            DemandDanmakuPlayerAdapter.this.hideMediaControllers();
            DemandDanmakuPlayerAdapter.this.postDelay(new Runnable() {
                @Override
                public void run() {
                    DemandDanmakuPlayerAdapter.this.restoreVideoViewFocus();
                }
            }, 500);
        }

        @Override
        public void onDanmakuSendClick() {
            // Sends the two click reports before deciding, in displaySendDanmakuPanel, between
            // login, the answer screen and the input panel.
            DemandDanmakuPlayerAdapter.this.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_add_danmaku_click", "click", "2", "");
            DemandDanmakuPlayerAdapter.this.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.textarea-danmaku.0.player"));
            DemandDanmakuPlayerAdapter.this.displaySendDanmakuPanel();
        }
    };
    /**
     * Registered in onAttached; the field initializer runs when the adapter is constructed, so the
     * retriever exists before attachment.
     */
    private ShownCountRetriever mDanmakuShownCountRetriever = new ShownCountRetriever(this);

    @Override
    public void onTick(int percent) {
        // Tick reports ask for immediate reporting, while the lifecycle callbacks pass false.
        reportDanmakuRender(Boolean.valueOf(true));
    }

    private void reportDanmakuRender(Boolean immediate) {
        if (this.mDanmakuRenderReporter != null) {
            int state = getState();
            // Nothing is reported while getState() returns 0 or 5, or before a reporter exists.
            if (state != 0 && state != 5) {
                this.mDanmakuRenderReporter.reportCounts(this.mPlayerController, immediate.booleanValue());
            }
        }
    }
}
