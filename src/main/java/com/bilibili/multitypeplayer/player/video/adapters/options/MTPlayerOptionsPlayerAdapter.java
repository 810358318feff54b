/*
 * Adds a settings panel and a subtitle selector to the player, both shown in one shared
 * PopupWindow, and reacts to player events by dispatching on their names. Event-bus events arrive
 * through onEvent, and the panels send theirs straight in through the options feature delegate;
 * both paths reach the same handleEvent. Controllers receive mSettingActionCallback, whose
 * more-click runs showPlayerSetting, then showPanel, then initPopupWindow; the dismiss listeners
 * undo the panel state afterwards. On prepare, the adapter reapplies the user's aspect ratio and
 * keeps two local seek bar icon files in step with URLs in the params bundle. Any change to those
 * files raises mRefreshSeekBarIcon, which isMoreAvailable hands out once.
 */
package com.bilibili.multitypeplayer.player.video.adapters.options;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import player.AppResources;
import app.player.DensityUtils;
import app.player.EventHub;
import app.player.NetworkUtils4;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerRouting;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.ArrayUtils;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.MoreMenuListener;
import tv.danmaku.biliplayer.context.controller.DemandVerticalController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.options.PlayerOptionsFeature;
import tv.danmaku.biliplayer.features.options.SubtitlePanel;
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;
import tv.danmaku.biliplayer.view.PlayerSeekBar;
import tv.danmaku.biliplayer.viewmodel.PlayerFeedbackVideModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

/**
 * Player adapter that owns the options popup and listens to named player events as an EventHub
 * listener.
 */
public class MTPlayerOptionsPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Preference key for the ctime of the icon pair last handled, compared with the bundle ctime
     * in onPrepared.
     */
    private static final String PLAYER_SEEK_BAR_ICON_CTIME = "player_seek_bar_icon_ctime";

    /**
     * Raised when the options panel is opened through showPlayerSetting or
     * showOrDismissCatLike(true); the commit dismiss listener hides the controllers only while it
     * is set, then clears it.
     */
    protected boolean mDanmakuPannelShown;
    /**
     * One popup shared by the options and subtitle panels; initPopupWindow creates it lazily and
     * swaps its content view on each later open, so it is null until the first panel is shown.
     */
    protected PopupWindow mPopupWindow;
    /**
     * Movable area handed over by a more-click; used as the inflation parent for the options panel
     * and as the anchor in showOrDismissCatLike.
     */
    protected View mTopView;

    /**
     * Hash codes of popups reported as showing through setDanmakuState; created on first use and
     * never holds duplicates.
     */
    private List<Integer> mPopupWindowsShown;

    /**
     * Options panel view, inflated on the first showPanel and reused on every later show.
     */
    private View mPlayerOptionPanel;
    private SubtitlePanel mSubtitleSelectorPanelHolder;
    /**
     * Aspect ratio the user chose, or the one in effect before an interim lock; reapplied in
     * onPrepared and on unlock, and never cleared here.
     */
    private AspectRatio mAspectRatio;
    /**
     * Raised only for a re-resolve the user started, so a failed subtitle resolve shows its toast
     * only in that case.
     */
    private boolean mIsSubtitleResolveByUser = false;
    /**
     * Raised when the icon files were replaced or deleted; isMoreAvailable returns it and lowers
     * it.
     */
    private boolean mRefreshSeekBarIcon;

    /**
     * Created together with mPlayerOptionPanel in showPanel, so it stays null until the panel is
     * first shown; this is why callers check it for null.
     */
    private MTPlayerOptionsPanelHolder mOptionsPanelHolder;

    public MTPlayerOptionsPlayerAdapter(@NonNull PlayerContext2 delegate) {
        super(delegate);
    }

    @Override
    public void onActivityStop() {
        // The popup is dismissed before the stop is passed up, so no panel stays open while the
        // activity is stopped.
        hidePanel();
        super.onActivityStop();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Screen cast availability is evaluated again on every resume and again before each play.
        checkScreenCast();
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        // Every known controller type gets the same callback; the vertical controller takes it
        // through setSeekHintCondition, so its isMoreAvailable answer is used there.
        if (newController instanceof DemandLandscapeController) {
            DemandLandscapeController landscapeController = (DemandLandscapeController) newController;
            landscapeController.setMoreMenuListener(mSettingActionCallback);
        } else if (newController instanceof DemandVerticalController) {
            DemandVerticalController verticalController = (DemandVerticalController) newController;
            verticalController.setSeekHintCondition(mSettingActionCallback);
        } else if (newController instanceof PlayerControllerView){
            PlayerControllerView controller = (PlayerControllerView) newController;
            controller.setMoreMenuListener(mSettingActionCallback);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // Sleep mode is switched off only when main content completes, not when an ad finishes.
        if (!PlayerHelperKt.isAdPlaying(MTPlayerOptionsPlayerAdapter.this)){
            if(mOptionsPanelHolder != null){
                mOptionsPanelHolder.setSleepModeEnabled(false);
            }
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The BasePlayerEventInline_ names handled in handleEvent are not among these; they reach
        // it only through the delegate's logDebug.
        registerEvent(this,
                "DemandPlayerEventDismissAllPopupWindow",
                "DemandPlayerEventShowPopupWindow",
                "DemandPlayerEventFeedback",
                "DemandPlayerEventAspectRatioChanged",
                "BasePlayerEventPlayingPageChanged",
                "remote_show_search_apctivity",
                "BasePlayerEventOnWillPlay",
                "BasePlayerEventSetPlayerAspectRation",
                "BasePlayerEventLockPlayerAspectRationInterim",
                "BasePlayerEventUnLockPlayerAspectRationInterim",
                "BasePlayerEventDanmakuSubtitleDocumentResolved");
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // restore the aspect ratio chosen by the user
        if (mAspectRatio != null && mPlayerController != null && mAspectRatio != mPlayerController.getAspectRatio()) {
            AspectRatio setRatio = mAspectRatio;
            // INSIDE ratios are swapped for RATIO_ADJUST_CONTENT in vertical fullscreen. For
            // example, RATIO_16_9_INSIDE there becomes RATIO_ADJUST_CONTENT, while mAspectRatio
            // keeps 16:9 for a later non-vertical prepare.
            boolean isAdjust = setRatio == AspectRatio.RATIO_4_3_INSIDE || setRatio == AspectRatio.RATIO_16_9_INSIDE;
            if (isInVerticalFullScreenMode() && isAdjust) {
                setRatio = AspectRatio.RATIO_ADJUST_CONTENT;
            }
            mPlayerController.setAspectRatio(setRatio);
        }

        // Each feedback type chosen in the feedback view model is reported as a neurons event
        // carrying that type.
        PlayerFeedbackVideModel.observeReport(getActivity(), type ->
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more-feedback.menu.player", "feedback_type", type)));

        final PlayerParams playerParams = getPlayerParams();
        final PageSelector paramsHolder = getPlayerParamsHolder();
        // Icon syncing runs only while the params holder is not marked valid.
        if (playerParams != null && paramsHolder != null && !paramsHolder.valid) {
            ParamsBundle bundle = ParamsBundle.fromParams(playerParams);
            String iconUrl1 = (String) bundle.getValue("bundle_key_player_seek_bar_icon_url1", null);
            String iconUrl2 = (String) bundle.getValue("bundle_key_player_seek_bar_icon_url2", null);
            final ConfigReader prefAccessor = getPrefAccessor();
            // The code relies on the returned array having at least two paths; index 0 pairs with
            // url1 and index 1 with url2.
            String[] jsonPaths = PlayerSeekBar.getJsonPath();
            if (jsonPaths != null) {
                final File file0 = new File(jsonPaths[0]);
                final File file1 = new File(jsonPaths[1]);
                if (!TextUtils.isEmpty(iconUrl1) && !TextUtils.isEmpty(iconUrl2)) {
                    long iconCTime = (Long) bundle.getValue("bundle_key_player_seek_bar_icon_ctime", 0L);
                    long prevCTime = prefAccessor.getLong(BiliContext.getApplication(), PLAYER_SEEK_BAR_ICON_CTIME, 0L);
                    // A download runs when either file is missing or the ctime is newer. For
                    // example, a stored ctime of 100 and a bundle ctime of 120 start a download
                    // even if both files exist. The new ctime is saved only once both icons are
                    // downloaded, so a failed download is retried on a later prepare.
                    if (!file0.exists() || !file1.exists() || iconCTime > prevCTime) {
                        // Runs off the main thread and yields TRUE only when both files were
                        // written; any exception yields FALSE.
                        Task.callInBackground(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                HttpURLConnection conn0 = null;
                                HttpURLConnection conn1 = null;
                                try {
                                    // The first icon is fully written before the second is
                                    // requested, so a failure on the second leaves file0 new and
                                    // file1 as it was.
                                    conn0 = getConnection(iconUrl1);
                                    BufferedInputStream buffInput = new BufferedInputStream(conn0.getInputStream());
                                    writeStream2File(buffInput, file0.getAbsolutePath());
                                    conn1 = getConnection(iconUrl2);
                                    buffInput = new BufferedInputStream(conn1.getInputStream());
                                    writeStream2File(buffInput, file1.getAbsolutePath());
                                } catch (Exception e) {
                                    // Either connection opened before the failure is disconnected;
                                    // the success path leaves the connections as they are.
                                    if (conn0 != null) {
                                        conn0.disconnect();
                                    }
                                    if (conn1 != null) {
                                        conn1.disconnect();
                                    }
                                    return Boolean.FALSE;
                                }
                                return Boolean.TRUE;
                            }
                        }).continueWith(new Continuation<Boolean, Void>() {
                            @Override
                            public Void then(Task<Boolean> task) throws Exception {
                                // Runs on the UI thread executor; a null result leaves
                                // mRefreshSeekBarIcon unchanged.
                                if (task.isCompleted()) {
                                    Boolean result = task.getResult();
                                    if (result != null) {
                                        mRefreshSeekBarIcon = result;
                                        if (result) {
                                            // The bundle ctime goes to the preference accessor
                                            // only after both downloads succeed.
                                            prefAccessor.hasLong(BiliContext.getApplication(), PLAYER_SEEK_BAR_ICON_CTIME, iconCTime);
                                        }
                                    }
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        // Both files exist and the ctime is not newer. For example, stored 120 and
                        // bundle 100 skip the download and pass 100 to the accessor.
                        prefAccessor.hasLong(BiliContext.getApplication(), PLAYER_SEEK_BAR_ICON_CTIME, iconCTime);
                    }
                } else {
                    // Without both URLs, the local icons are deleted, a refresh is flagged only if
                    // a file actually existed, and the stored ctime is reset to 0.
                    if (file0.exists()) {
                        file0.delete();
                        mRefreshSeekBarIcon = true;
                    }
                    if (file1.exists()) {
                        file1.delete();
                        mRefreshSeekBarIcon = true;
                    }
                    prefAccessor.hasInteger(BiliContext.getApplication(), PLAYER_SEEK_BAR_ICON_CTIME, 0);
                }
            }
        }
    }

    /**
     * Builds a GET connection with 10-second connect and read timeouts that follows redirects; it
     * connects only when the caller asks for its input stream.
     */
    private static HttpURLConnection getConnection(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setInstanceFollowRedirects(true);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        return conn;
    }

    /**
     * Copies the stream into outPath in 16 KB chunks; "rwd" mode makes each write reach storage
     * before it returns. Both streams are closed even when a read or write throws, and the
     * exception still reaches the caller.
     */
    private static void writeStream2File(BufferedInputStream inStream, String outPath) throws Exception {
        byte[] buffer = new byte[16 * 1024];
        int len = 0;
        RandomAccessFile raFile = new RandomAccessFile(outPath, "rwd");
        try {
            // drop the old content so a shorter download leaves no trailing bytes
            raFile.setLength(0);
            // The loop ends on the first read that returns no bytes.
            while ((len = inStream.read(buffer)) > 0) {
                raFile.write(buffer, 0, len);
            }
        } finally {
            IoUtils.closeQuietly(inStream);
            IoUtils.closeQuietly(raFile);
        }

    }

    @Override
    public void onEvent(String event, Object... args) {
        handleEvent(event, args);
    }

    /**
     * Matches the event name with string equality; names with no branch are ignored.
     */
    private void handleEvent(String event, Object... args) {
        if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                hidePanel();
            }
        } else if ("DemandPlayerEventShowPopupWindow".equals(event)) {
            // Acts only once the popup has been created and is hidden, and only when the args
            // carry the Settings window.
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                if (!ArrayUtils.contains(args, DemandPlayerEvent.DemandPopupWindows.Settings)) {
                    return;
                }

                showPlayerSetting();
            }
        } else if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            // On a page change, DemandPlayerEventPlayPause is posted with false and sleep mode is
            // switched off.
            postEvent("DemandPlayerEventPlayPause", false);

            if(mOptionsPanelHolder != null){
                mOptionsPanelHolder.setSleepModeEnabled(false);
            }
        } else if ("remote_show_search_apctivity".equals(event)) {
            Activity activity = getActivity();
            PlayerParams playerParams = getPlayerParams();
            // Needs at least two args: a String name and a Boolean flag. A missing or wrong-typed
            // value falls back to "" or false.
            if (playerParams != null && args != null && args.length >= 2) {
                Object args0 = args[0];
                String videoName = "";
                Object args1 = args[1];
                boolean isPgc = false;
                if (args0 instanceof String) {
                    videoName = (String) args[0];
                }

                if (args1 instanceof Boolean) {
                    isPgc = (Boolean) args1;
                }

                String avid = String.valueOf(playerParams.videoParams.getResolveParams().mAvid);
                String cid = String.valueOf(playerParams.videoParams.getResolveParams().mCid);
                String seasonId = playerParams.videoParams.getResolveParams().mSeasonId;
                String epId = String.valueOf(playerParams.videoParams.getResolveParams().mEpisodeId);
                String page = String.valueOf(playerParams.videoParams.getResolveParams().mPage);
                // The position goes out in whole seconds; for example, 65432 ms becomes "65". A
                // null season id is also passed as a boolean flag.
                String position = getCurrentPosition() != 0 ? String.valueOf(getCurrentPosition() / 1000) : "0";
                RemoteCastHelper.INSTANCE.startSearch(activity, videoName, isPgc, seasonId == null, seasonId, epId, avid, cid, page, position);
            }
        } else if ("DemandPlayerEventFeedback".equals(event)){
            // The options panel is hidden before the feedback page opens.
            showOrDismissCatLike(false);
            feedback();
        } else if ("DemandPlayerEventAspectRatioChanged".equals(event)) {
            if (args.length > 0 && args[0] instanceof  AspectRatio) {
                mAspectRatio = (AspectRatio) args[0];
            }
        } else if ("BasePlayerEventOnWillPlay".equals(event)) {
            checkScreenCast();
        } else if ("BasePlayerEventLockPlayerAspectRationInterim".equals(event)){
            // Acts only when the player state is at least 2. The ratio in effect is stored only
            // when none is held yet, so repeated locks keep the first one.
            if (args.length > 0 && args[0] instanceof AspectRatio && mPlayerController != null && getState() >= 2) {
                if (mAspectRatio == null) {
                    mAspectRatio = mPlayerController.getAspectRatio();
                }

                mPlayerController.setAspectRatio((AspectRatio) args[0]);
            }
        } else if ("BasePlayerEventUnLockPlayerAspectRationInterim".equals(event)){
            // Reapplies the held ratio with the same vertical fullscreen rule as onPrepared.
            if (mPlayerController != null && getState() >= 2 && mAspectRatio != null) {
                AspectRatio setRatio = mAspectRatio;
                boolean isAdjust = setRatio == AspectRatio.RATIO_4_3_INSIDE || setRatio == AspectRatio.RATIO_16_9_INSIDE;
                if (isInVerticalFullScreenMode() && isAdjust) {
                    setRatio = AspectRatio.RATIO_ADJUST_CONTENT;
                }
                mPlayerController.setAspectRatio(setRatio);
            }
        } else if ("BasePlayerEventDanmakuSubtitleDocumentResolved".equals(event)) {
            // A missing or null first arg counts as a failed resolve; the toast shows once per
            // user-started resolve, and then the flag is lowered.
            if (mIsSubtitleResolveByUser && (args == null || args.length == 0 || args[0] == null)) {
                PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToastFromRes(AppResources.string.player_toast_danmaku_subtitle_failed));
                mIsSubtitleResolveByUser = false;
            }
        } else if ("BasePlayerEventInline_NeedShowSubtitleSelector".equals(event)) {
            showSubtitleSelectorPanel();
        } else if ("BasePlayerEventInline_CommitSubtitle".equals(event)) {
            mPopupWindow.dismiss();
        } else if ("BasePlayerEventInline_ReResolveDanmakuSubtitle".equals(event)) {
            // A String arg other than "nodisplay" marks the resolve as user-started. The resolve
            // restarts either way, and the overlay config is cleared before the resolved option is
            // sent to the controller.
            if (args != null && args.length >= 1 && (args[0] instanceof String && !"nodisplay".equals(args[0]))) {
                mIsSubtitleResolveByUser = true;
            }

            PlayerContext2 delegate = getPlayerController();
            if (delegate != null) {
                delegate.startResolve();
            }

            PlayerParams playerParams = getPlayerParams();
            if (playerParams != null) {
                playerParams.danmakuParams.setOverlayConfig(null);
            }
            if (mPlayerController != null) {
                mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_SUBTITLE_RESOLVED, new Object[0]);
            }
        }

    }

  /**
   * The flag is true only on network type 1 with the switch on, a play index whose videoProject is
   * set, and a source other than "downloaded"; it is fed as extra event 60004 in every case.
   */
  private void checkScreenCast() {
    Context context = getContext();
    if (context != null) {
      boolean isLinkedScreencast = false;
      if (NetworkUtils4.getNetworkType(context) == 1 && PlayerRouting.PlayerConfig.isScreencastSwitchOn()) {
        PlayIndex playIndex = getPlayerIndex();
        isLinkedScreencast = playIndex != null ? playIndex.videoProject : false;
        // downloaded videos are never offered for screen casting
        if ("downloaded".equals(getPlayerParams().videoParams.getResolveParams().mFrom)) {
          isLinkedScreencast = false;
        }
      }
      feedExtraEvent(60004, isLinkedScreencast);
    }
  }

    /**
     * The controllers are hidden first; the panel opens only when a player controller exists.
     */
    public void showPlayerSetting() {
        hideMediaControllers();

        if (mPlayerController != null) {
            mDanmakuPannelShown = true;

            showPanel();
        }
    }

    /**
     * Returns early for a missing or finishing activity or a missing root view. The panel is built
     * on first use and leaves edit mode on each show; its size is limited to 380 scaled by
     * density, and the popup is then registered as showing.
     */
    private void showPanel() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || getRootView() == null) {
            return;
        }
        if (mPlayerOptionPanel == null) {
            mOptionsPanelHolder = new MTPlayerOptionsPanelHolder(activity, mDanmakuPlayerDelegate);
            mPlayerOptionPanel = mOptionsPanelHolder.inflateView((ViewGroup) mTopView);
        }

        mOptionsPanelHolder.exitEditMode(true);
        mPlayerOptionPanel.requestFocus();
        initPopupWindow(mPlayerOptionPanel, mCommitDismissListener);
        PlayerPopupHelper.showPopupWindowLimited(mPopupWindow, getCurrentScreenMode(), getRootView(), (int) DensityUtils.scaleByDensity(activity, 380.0F));

        mDanmakuPlayerDelegate.setDanmakuState(true, mPopupWindow.hashCode());
    }

    /**
     * The vertical layout of the subtitle view is used in VERTICAL_FULLSCREEN. Showing is posted
     * to the root view, so it runs in a later message after the content has been set.
     */
    private void showSubtitleSelectorPanel() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mSubtitleSelectorPanelHolder == null) {
            mSubtitleSelectorPanelHolder = new SubtitlePanel(activity, mDanmakuPlayerDelegate);
        }
        initPopupWindow(mSubtitleSelectorPanelHolder.getView(getCurrentScreenMode() == PlayerScreenMode.VERTICAL_FULLSCREEN), mOnSubtitleDismissListener);
        getRootView().post(() -> PlayerPopupHelper.showPopupWindowLimited(mPopupWindow, getCurrentScreenMode(), getRootView(), (int) DensityUtils.scaleByDensity(activity, 380.0F)));
    }

    /**
     * On reuse, dismiss runs while the old listener is still attached, so the previous panel's
     * cleanup fires before the new content and listener are installed. BasePlayerEventPopupWindow
     * is posted on every call.
     */
    protected void initPopupWindow(View contentView, PopupWindow.OnDismissListener listener) {
        if (mPopupWindow == null) {
            mPopupWindow = PlayerPopupHelper.createPopupWindowWithView(getCurrentScreenMode(), contentView);
        } else {
            mPopupWindow.dismiss();
            mPopupWindow.setContentView(contentView);
        }
        mPopupWindow.setOnDismissListener(listener);
        postEvent("BasePlayerEventPopupWindow");
    }

    /**
     * Focus is dropped from the panel and the popup before dismissing it; nothing happens when no
     * popup is showing.
     */
    private void hidePanel() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mPlayerOptionPanel != null) {
                mPlayerOptionPanel.clearFocus();
            }
            mPopupWindow.setFocusable(false);
            mPopupWindow.dismiss();
        }
    }

    /**
     * Any screen mode change dismisses the popup, so its dismiss listener runs.
     */
    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode currentScreenPlayerMode, PlayerScreenMode lastScreenPlayerMode) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * The show branch places the popup at the right edge of the root view, or of mTopView when
     * set; it needs mPopupWindow to exist. Only the hide branch is called in this file.
     */
    private void showOrDismissCatLike(boolean show) {
        if (show) {
            mDanmakuPannelShown = true;
            if (mTopView == null) {
                mPopupWindow.showAtLocation(getRootView(), Gravity.RIGHT, getRootView().getWidth(), 0);
            } else {
                mPopupWindow.showAtLocation(mTopView, Gravity.RIGHT, 0, 0);
            }
            mPopupWindow.setFocusable(true);
            if (mPlayerOptionPanel != null) {
                mPlayerOptionPanel.requestFocus();
            }

            mDanmakuPlayerDelegate.setDanmakuState(true, mPopupWindow.hashCode());
        } else {
            mDanmakuPannelShown = false;
            hidePanel();
        }
    }

    /**
     * Returns early unless the activity is a FragmentActivity and the params, video params and
     * resolve params all exist. likeA stays null without a play index, and both spmid values
     * default to "".
     */
    protected void feedback() {
        Activity activity = getActivity();
        PlayerParams playerParams = getPlayerParams();
        if (!(activity instanceof FragmentActivity)|| playerParams == null) {
            return;
        }

        VideoViewParams videoParam = playerParams.videoParams;
        if (videoParam == null) {
            return;
        }

        ResolveResourceParams resolveResourceParam = videoParam.resolveParams;
        if (resolveResourceParam == null) {
            return;
        }

        long avid = resolveResourceParam.mAvid;
        long cid = resolveResourceParam.mCid;
        long sid = resolveResourceParam.getSeasonId();
        String likeA = null;
        MediaResource mediaResource = videoParam.getMediaResource();
        if (mediaResource != null) {
            PlayIndex playIndex = mediaResource.getPlayIndex();
            if (playIndex != null) {
                likeA = playIndex.description;
            }
        }

        ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
        String from = (String)bundle.getValue("bundle_key_player_params_jump_spmid", "");
        String fromSpmid = (String)bundle.getValue("bundle_key_player_params_jump_from_spmid", "");
        PlayerRouting.ReportRouter.reportFeedback(activity, avid, cid, sid, playerParams.isEpisode(), true, likeA, from, fromSpmid);
    }

    private MoreMenuListener mSettingActionCallback = new MoreMenuListener() {
        @Override
        public void onMoreClick(View showAt, View movableArea) {
            // The movable area is stored before showing, so a first show inflates the panel into
            // it.
            mTopView = movableArea;
            showPlayerSetting();
            postEvent("DemandPlayerEventSildebar");
        }

        // reports whether the seek bar icon needs a refresh, then clears the flag
        @Override
        public boolean isMoreAvailable() {
            // Returns true once per icon change. For example, after a successful download the
            // first call returns true and the next returns false.
            boolean previousRefresh = mRefreshSeekBarIcon;
            if (mRefreshSeekBarIcon) {
                mRefreshSeekBarIcon = false;
            }
            return previousRefresh;
        }
    };

    /**
     * Removes the popup's hash from the showing set, which matches the hash showPanel added
     * because the same popup object is used. It hides the controllers if the panel flag was set,
     * releases the holder, and posts the commit event.
     */
    private PopupWindow.OnDismissListener mCommitDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mDanmakuPlayerDelegate.setDanmakuState(false, mPopupWindow.hashCode());
            if (mDanmakuPannelShown) {
                mDanmakuPannelShown = false;
                hideMediaControllers();
            }

            if (mOptionsPanelHolder != null) {
                mOptionsPanelHolder.release();
            }

            postEvent("DemandPlayerEventKVOOptionsCommit");
        }
    };

    /**
     * Only syncs subtitle state; it does not touch mPopupWindowsShown.
     */
    private PopupWindow.OnDismissListener mOnSubtitleDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (mSubtitleSelectorPanelHolder != null) {
                mSubtitleSelectorPanelHolder.syncSubtitleState();
            }
        }
    };



    /**
     * Gives the panels access to this adapter. logInfo posts to the event bus, while logDebug
     * calls handleEvent directly; that direct path is how the Inline_ events arrive.
     */
    private PlayerOptionsFeature mDanmakuPlayerDelegate = new PlayerOptionsFeature() {
        @Override
        public boolean isOptionEnabled()  {
             // Options count as enabled only in vertical fullscreen.
             return isInVerticalFullScreenMode();
        }

        @Override
        public PlayerParams getPlayerParams()  {
            return MTPlayerOptionsPlayerAdapter.this.getPlayerParams();
        }


        @Override
        public IDanmakuParams getDanmakuParams()  {
            return MTPlayerOptionsPlayerAdapter.this.getPlayerParams().danmakuParams;
        }

        @Override
        public ConfigReader getPlayerContext()  {
            return MTPlayerOptionsPlayerAdapter.this.getPrefAccessor();
        }

        @Override
        public PlayerContext2 getDanmakuConfig()  {
            return mPlayerController;
        }


        @Override
        public PlayerAdapter getAdapter()  {
            return MTPlayerOptionsPlayerAdapter.this;
        }


        @Override
        public void logInfo(String event, Object... params) {
            MTPlayerOptionsPlayerAdapter.this.postEvent(event, params);
        }

        @Override
        public void logDebug(String event, Object... params) {
            MTPlayerOptionsPlayerAdapter.this.handleEvent(event, params);
        }

        @Override
        public Activity getActivity() {
            return MTPlayerOptionsPlayerAdapter.this.getActivity();
        }

        @Override
        public void setDanmakuState(boolean isShowing, int popupHashCode) {
            // Created on first call as a CopyOnWriteArrayList, so it can be iterated while it is
            // being modified.
            if (mPopupWindowsShown == null) {
                mPopupWindowsShown = new CopyOnWriteArrayList<>();
            }

            boolean exist = mPopupWindowsShown.contains(popupHashCode);
            if (isShowing) {
                if (!exist) {
                    mPopupWindowsShown.add(popupHashCode);
                }
            } else {
                if (exist) {
                    // The cast selects remove(Object); without it, a hash of 42 would remove the
                    // element at index 42 instead.
                    mPopupWindowsShown.remove((Integer) popupHashCode);
                }
            }
        }

        @Override
        public View getDanmakuView() {
            return MTPlayerOptionsPlayerAdapter.this.getRootView();
        }
    };
}
