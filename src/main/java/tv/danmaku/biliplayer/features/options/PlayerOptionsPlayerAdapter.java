/*
 * Connects the player's "more" menu and its event bus to one PopupWindow, which is reused for the
 * options panel and the subtitle selector panel. mSettingActionCallback is set on each new media
 * controller, and a click runs through showPlayerSetting, showPanel and initPopupWindow.
 * Dismissing the panel runs mCommitDismissListener, which untracks the popup and posts the commit
 * event. Events registered in onAttached go through onEvent into handleEvent, and the panel
 * delegate's logDebug calls handleEvent directly without the bus. The adapter also restores a
 * saved aspect ratio after prepare and after interim locks, downloads two seek bar icons in the
 * background, starts feedback and reports whether screen casting is available.
 */
package tv.danmaku.biliplayer.features.options;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.player.DensityUtils8;
import app.player.EventHub;
import app.player.NetworkUtils4;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerRouting;
import app.R;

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
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.DemandVerticalController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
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

public final class PlayerOptionsPlayerAdapter extends PlayerAdapter implements
        EventHub.EventListener {
    /**
     * Key under which the ctime of the current seek bar icon pair is passed to the ConfigReader.
     */
    private static final String PLAYER_SEEK_BAR_ICON_CTIME = "player_seek_bar_icon_ctime";
    /**
     * Single popup shared by the options panel and the subtitle selector; initPopupWindow swaps
     * its content view instead of creating a second window.
     */
    protected PopupWindow mPopupWindow;
    /**
     * Created together with mOptionsPanelHolder on the first showPanel and reused afterwards, so
     * the parent passed to createView only matters that first time.
     */
    private View mPlayerOptionPanel;
    private PlayerOptionsPanelHolder mOptionsPanelHolder;
    private SubtitlePanel mSubtitleSelectorPanelHolder;
    /**
     * True while the settings panel is open; the commit dismiss listener checks it to decide
     * whether to hide the media controllers.
     */
    protected boolean mDanmakuPannelShown;
    /**
     * Set when icon files are deleted or a download finishes, and read then cleared by
     * isMoreAvailable.
     */
    private boolean mRefreshSeekBarIcon;
    /**
     * Hash codes of the popups currently marked shown, kept by the delegate's setDanmakuState and
     * created lazily there.
     */
    private List<Integer> mPopupWindowsShown;
    /**
     * Aspect ratio to restore after prepare or after an interim lock, or null when none has been
     * chosen or saved.
     */
    private AspectRatio mAspectRatio;
    /**
     * Set when a subtitle re-resolve is asked for with a displayable choice, so that a failed
     * resolve shows its toast only once.
     */
    private boolean mIsSubtitleResolveByUser = false;
    /**
     * Anchor view given by onMoreClick, used as the panel's parent and, in showOrDismissCatLike,
     * as the show location.
     */
    protected View mTopView;
    /**
     * Same listener is set on every supported controller type, so the one-shot refresh flag goes
     * to whichever controller asks first.
     */
    private DemandLandscapeController.MoreMenuListener mSettingActionCallback = new DemandLandscapeController.MoreMenuListener() {

        // Reports a pending seek bar icon refresh once, then clears it
        @Override
        public boolean isMoreAvailable() {
            boolean refresh = mRefreshSeekBarIcon;
            if (mRefreshSeekBarIcon) {
                mRefreshSeekBarIcon = false;
            }
            return refresh;
        }

        @Override
        public void onMoreClick(View anchor, View topView) {

            // Stored before showPlayerSetting because showPanel casts this view to ViewGroup when
            // it builds the panel.
            mTopView = topView;
            showPlayerSetting();

            postEvent("DemandPlayerEventSildebar");
        }
    };

    private PopupWindow.OnDismissListener mCommitDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Uses the same mPopupWindow hash code that showPanel registered, so the entry added
            // there is removed here.
            mDanmakuPlayerDelegate.setDanmakuState(false, mPopupWindow.hashCode());
            // Hides the controllers only for the settings panel; showOrDismissCatLike(false)
            // clears the flag first to skip this.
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
     * Subtitle popup dismissal only syncs the selector's state and posts no commit event.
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
     * Delegate handed to both panel holders, giving them the adapter's params, preferences,
     * controller and event posting.
     */
    private PlayerOptionsFeature mDanmakuPlayerDelegate = new PlayerOptionsFeature() {
        @Override
        public boolean isOptionEnabled() {
            // Options count as enabled only in vertical full screen mode.
            return PlayerOptionsPlayerAdapter.this.isInVerticalFullScreenMode();
        }

        @Override
        public PlayerParams getPlayerParams() {
            return PlayerOptionsPlayerAdapter.this.getPlayerParams();
        }

        @Override
        public IDanmakuParams getDanmakuParams() {
            return getPlayerParams().danmakuParams;
        }

        @Override
        public ConfigReader getPlayerContext() {
            return PlayerOptionsPlayerAdapter.this.getPrefAccessor();
        }

        @Override
        public PlayerContext2 getDanmakuConfig() {
            return PlayerOptionsPlayerAdapter.this.mPlayerController;
        }

        @Override
        public PlayerAdapter getAdapter() {
            return PlayerOptionsPlayerAdapter.this;
        }

        @Override
        public void logInfo(String event, Object... args) {
            PlayerOptionsPlayerAdapter.this.postEvent(event, args);
        }

        @Override
        public void logDebug(String event, Object... args) {
            // Goes straight into handleEvent, so the panels can raise the inline subtitle events
            // that are not in the onAttached registration.
            PlayerOptionsPlayerAdapter.this.handleEvent(event, args);
        }

        @Override
        public Activity getActivity() {
            return PlayerOptionsPlayerAdapter.this.getActivity();
        }

        @Override
        public void setDanmakuState(boolean isShow, int id) {
            if (mPopupWindowsShown == null) {
                mPopupWindowsShown = new CopyOnWriteArrayList<Integer>();
            }
            // Duplicates are never stored: an id is added only if absent, and removed only if
            // present.
            boolean isContained = mPopupWindowsShown.contains(id);
            if (isShow) {
                if (!isContained) {
                    mPopupWindowsShown.add(id);
                }
            } else {
                if (isContained) {
                    // Boxing is needed because remove(int) would remove by index; with a list of
                    // one hash code, remove(12345) would throw instead of removing the value.
                    mPopupWindowsShown.remove(Integer.valueOf(id));
                }
            }
        }

        @Override
        public View getDanmakuView() {
            return PlayerOptionsPlayerAdapter.this.getRootView();
        }
    };

    /**
     * Starts feedback only from a FragmentActivity with video and resolve params; quality stays
     * null without a play index, and both spmid values default to "".
     */
    protected void feedback() {
        Activity activity = getActivity();
        PlayerParams playerParams = getPlayerParams();
        if (activity instanceof FragmentActivity && playerParams != null) {
            VideoViewParams videoParams = playerParams.videoParams;
            if (playerParams.videoParams == null || videoParams.resolveParams == null) {
                return;
            }
            final long avId = videoParams.resolveParams.mAvid;
            final long cId = videoParams.resolveParams.mCid;
            final long seasonId = videoParams.resolveParams.getSeasonId();
            final MediaResource mediaResource = videoParams.getMediaResource();
            String quality = null;
            if (mediaResource != null) {
                PlayIndex resource = mediaResource.getPlayIndex();
                if (resource != null) {
                    quality = resource.description;
                }
            }
            ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
            String jumpSpmid = (String) bundle.getValue("bundle_key_player_params_jump_spmid", "");
            String jumpFromSpmid = (String) bundle.getValue("bundle_key_player_params_jump_from_spmid", "");
            PlayerRouting.ReportRouter.reportFeedback(activity,
                    avId,
                    cId,
                    seasonId,
                    playerParams.isEpisode(),
                    true,
                    quality,
                    jumpSpmid,
                    jumpFromSpmid);
        }
    }

    public PlayerOptionsPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onActivityStop() {
        // Closes the popup before the base class handles the stop.
        hidePanel();
        super.onActivityStop();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Casting availability is checked again after resume.
        checkScreenCast();
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setMoreMenuListener(mSettingActionCallback);
        } else if (newController instanceof DemandVerticalController) {
            ((DemandVerticalController) newController).setSeekHintCondition(mSettingActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setMoreMenuListener(mSettingActionCallback);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // Sleep mode is switched off when non-ad content completes.
        if (!PlayerHelperKt.isAdPlaying(this)) {
            if (mOptionsPanelHolder != null) {
                mOptionsPanelHolder.setSleepModeEnabled(false);
            }
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Only these events reach onEvent through the hub; the inline subtitle events come in
        // through the delegate's logDebug.
        registerEvent(this, "DemandPlayerEventDismissAllPopupWindow",
                "DemandPlayerEventShowPopupWindow", "DemandPlayerEventFeedback", "DemandPlayerEventAspectRatioChanged",
                "BasePlayerEventPlayingPageChanged",
                "remote_show_search_apctivity", "BasePlayerEventOnWillPlay",
                "BasePlayerEventSetPlayerAspectRation",
                "BasePlayerEventLockPlayerAspectRationInterim",
                "BasePlayerEventUnLockPlayerAspectRationInterim",
                "BasePlayerEventDanmakuSubtitleDocumentResolved");
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // Reapplies the saved ratio only when it differs from the controller's; in vertical full
        // screen RATIO_4_3_INSIDE or RATIO_16_9_INSIDE becomes RATIO_ADJUST_CONTENT.
        if (mAspectRatio != null && mPlayerController != null) {
            if (mAspectRatio != mPlayerController.getAspectRatio()) {
                AspectRatio aspectRatio = mAspectRatio;
                if (isInVerticalFullScreenMode() && (mAspectRatio == AspectRatio.RATIO_4_3_INSIDE
                        || mAspectRatio == AspectRatio.RATIO_16_9_INSIDE)) {
                    aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
                }
                mPlayerController.setAspectRatio(aspectRatio);
            }
        }
        // Each feedback type observed from the view model is posted as a neurons report event.
        PlayerFeedbackVideModel.observeReport(getActivity(), type -> {
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more-feedback.menu.player", "feedback_type", type));
        });

        PlayerParams playerParams = getPlayerParams();
        PageSelector pageSelector = getPlayerParamsHolder();
        // The icon work below runs only when params and a page selector exist and the selector's
        // valid flag is false.
        if (playerParams == null || pageSelector == null || pageSelector.valid) {
            return;
        }
        final ParamsBundle paramsBundle = ParamsBundle.fromParams(playerParams);
        final String url1 = (String) paramsBundle.getValue("bundle_key_player_seek_bar_icon_url1", null);
        final String url2 = (String) paramsBundle.getValue("bundle_key_player_seek_bar_icon_url2", null);
        final ConfigReader wrap = getPrefAccessor();
        // The first two entries are the icon paths; a null array skips icon handling completely.
        String[] strings = PlayerSeekBar.getJsonPath();
        if (strings == null) {
            return;
        }
        final File iconFile1 = new File(strings[0]);
        final File iconFile2 = new File(strings[1]);
        // Without both URLs, both cached icons are deleted, a refresh is flagged when a file was
        // removed, and the stored ctime is handed 0.
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            if (iconFile1.exists()) {
                iconFile1.delete();
                mRefreshSeekBarIcon = true;
            }
            if (iconFile2.exists()) {
                iconFile2.delete();
                mRefreshSeekBarIcon = true;
            }
            wrap.hasLong(BiliContext.application(), PLAYER_SEEK_BAR_ICON_CTIME, Long.valueOf(0L));
            return;
        }

        final long ctime = (Long) paramsBundle.getValue("bundle_key_player_seek_bar_icon_ctime", 0L);
        final long oldCtime = wrap.getLong(BiliContext.application(), PLAYER_SEEK_BAR_ICON_CTIME, Long.valueOf(0L));
        // The new ctime is saved only once both icons are downloaded, so a failed download is
        // retried on a later prepare.
        // Example: stored 100 and bundle 100 with both files present skips the download; a bundle
        // value of 120, or either file absent, reloads both.
        boolean isReload = !iconFile1.exists() || !iconFile2.exists() || ctime > oldCtime;
        if (!isReload) {
            // Icons are current, so the bundle ctime is written back and no network work starts.
            wrap.hasLong(BiliContext.application(), PLAYER_SEEK_BAR_ICON_CTIME, Long.valueOf(ctime));
            return;
        }
        // Icon 2 is fetched only after icon 1 has been written; any exception from either
        // disconnects the open connections and returns false.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HttpURLConnection urlConnection1 = null;
                HttpURLConnection urlConnection2 = null;
                try {
                    urlConnection1 = getConnection(url1);
                    BufferedInputStream bufferedInputStream1 = new BufferedInputStream(urlConnection1.getInputStream());
                    writeStream2File(bufferedInputStream1, iconFile1.getAbsolutePath());

                    urlConnection2 = getConnection(url2);
                    BufferedInputStream bufferedInputStream2 = new BufferedInputStream(urlConnection2.getInputStream());
                    writeStream2File(bufferedInputStream2, iconFile2.getAbsolutePath());
                } catch (Exception e) {

                    if (urlConnection1 != null) {
                        urlConnection1.disconnect();
                    }
                    if (urlConnection2 != null) {
                        urlConnection2.disconnect();
                    }
                    return false;
                }
                return true;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // Runs on the UI thread; a task that did not complete leaves the flag and the
                // stored ctime unchanged.
                if (!task.isCompleted()) {
                    return null;
                }
                Boolean result = task.getResult();
                if (result != null) {
                    // The flag takes the download result, and the new ctime is stored only on
                    // success.
                    mRefreshSeekBarIcon = result;
                    if (result) {
                        wrap.hasLong(BiliContext.application(), PLAYER_SEEK_BAR_ICON_CTIME, Long.valueOf(ctime));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * GET request with 10-second connect and read timeouts that follows redirects and only reads
     * input.
     */
    private static HttpURLConnection getConnection(String url1) throws Exception {
        URL url = new URL(url1);
        final HttpURLConnection urlConnection1 = (HttpURLConnection) url.openConnection();
        urlConnection1.setRequestMethod("GET");
        urlConnection1.setConnectTimeout(10000);
        urlConnection1.setReadTimeout(10000);
        urlConnection1.setInstanceFollowRedirects(true);
        urlConnection1.setDoInput(true);
        urlConnection1.setDoOutput(false);
        return urlConnection1;
    }

    private static void writeStream2File(BufferedInputStream bufferedInputStream1, String path2) throws Exception {
        byte[] buffer = new byte[1024 * 16];
        int length;
        // "rwd" mode writes each content update to storage synchronously, so an icon is on disk
        // when the method returns.
        RandomAccessFile randomAccessFile = new RandomAccessFile(path2, "rwd");
        try {
            // Drop any older, longer content before overwriting
            randomAccessFile.setLength(0);
            // Copies in 16 KB chunks until read returns -1 at end of stream.
            while ((length = bufferedInputStream1.read(buffer)) > 0) {
                randomAccessFile.write(buffer, 0, length);
            }
        } finally {
            // Closes the caller's input stream as well as the file, on success or failure.
            IoUtils.closeQuietly(bufferedInputStream1);
            IoUtils.closeQuietly(randomAccessFile);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        handleEvent(event, args);
    }

    private void handleEvent(String event, Object... args) {
        if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                hidePanel();
            }
        } else if ("DemandPlayerEventShowPopupWindow".equals(event)) {
            // Opens settings only when a popup already exists, is hidden, and the args include the
            // Settings window, so a request before the first popup is ignored.
            if (mPopupWindow != null && !mPopupWindow.isShowing()
                    && ArrayUtils.contains(args, DemandPlayerEvent.DemandPopupWindows.Settings)) {
                showPlayerSetting();
            }
        } else if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            postEvent("DemandPlayerEventPlayPause", false);
            if (mOptionsPanelHolder != null) {
                // A page change turns sleep mode off.
                mOptionsPanelHolder.setSleepModeEnabled(false);
            }
        } else if ("remote_show_search_apctivity".equals(event)) {
            Activity activity = getActivity();
            PlayerParams playerParams = getPlayerParams();
            if (playerParams != null && args != null && args.length >= 2) {
                // args[0] is the search text and args[1] a flag; a wrong type falls back to "" or
                // false.
                Object o1 = args[0];
                Object o2 = args[1];
                if (o1 instanceof String) {
                    o1 = (String) o1;
                } else {
                    o1 = "";
                }
                if (o2 instanceof Boolean) {
                    o2 = (Boolean) o2;
                } else {
                    o2 = false;
                }
                String avId = String.valueOf(playerParams.videoParams.getResolveParams().mAvid);
                String cId = String.valueOf(playerParams.videoParams.getResolveParams().mCid);
                String season_id = playerParams.videoParams.getResolveParams().mSeasonId;
                String ep_id = String.valueOf(playerParams.videoParams.getResolveParams().mEpisodeId);
                String page = String.valueOf(playerParams.videoParams.getResolveParams().mPage);
                // Position is divided by 1000 before sending, so 65400 becomes "65"; zero sends
                // "0".
                String postion = getCurrentPosition() != 0 ? String.valueOf(getCurrentPosition() / 1000) : "0";
                // The fourth argument is true when the resolve params have no season id.
                RemoteCastHelper.instance.startSearch(activity, (String) o1, (Boolean) o2, season_id == null, season_id, ep_id, avId, cId, page, postion);
            }
        } else if ("DemandPlayerEventFeedback".equals(event)) {
            // The panel is closed before feedback starts.
            showOrDismissCatLike(false);
            feedback();
        } else if ("DemandPlayerEventAspectRatioChanged".equals(event)) {
            if (args.length > 0 && args[0] instanceof AspectRatio) {
                mAspectRatio = (AspectRatio) args[0];
            }
        } else if ("BasePlayerEventOnWillPlay".equals(event)) {
            checkScreenCast();
        } else if ("BasePlayerEventLockPlayerAspectRationInterim".equals(event)) {
            if (args.length > 0 && args[0] instanceof AspectRatio && mPlayerController != null) {
                // Acts only when getState() is at least 2; the current ratio is saved only if none
                // is saved, so nested locks keep the first one.
                if (getState() >= 2) {
                    if (mAspectRatio == null) {
                        mAspectRatio = mPlayerController.getAspectRatio();
                    }
                    mPlayerController.setAspectRatio((AspectRatio) args[0]);
                }
            }
        } else if ("BasePlayerEventUnLockPlayerAspectRationInterim".equals(event)) {
            // Restores the saved ratio with the same INSIDE to RATIO_ADJUST_CONTENT swap as
            // onPrepared, and keeps mAspectRatio for later prepares.
            if (mPlayerController != null) {
                if (getState() >= 2) {
                    if (mAspectRatio != null) {
                        AspectRatio aspectRatio = mAspectRatio;
                        if (isInVerticalFullScreenMode() && (mAspectRatio == AspectRatio.RATIO_4_3_INSIDE
                                || mAspectRatio == AspectRatio.RATIO_16_9_INSIDE)) {
                            aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
                        }
                        mPlayerController.setAspectRatio(aspectRatio);
                    }
                }
            }
        } else if ("BasePlayerEventDanmakuSubtitleDocumentResolved".equals(event)) {
            // A missing or null first argument counts as a failed resolve; the toast appears only
            // after a user-requested resolve, and the flag then resets.
            if (mIsSubtitleResolveByUser && (args == null || args.length == 0 || args[0] == null)) {
                PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToastFromRes(R.string.player_toast_danmaku_subtitle_failed));
                mIsSubtitleResolveByUser = false;
            }
        } else if ("BasePlayerEventInline_NeedShowSubtitleSelector".equals(event)) {
            showSubtitleSelectorPanel();
        } else if ("BasePlayerEventInline_CommitSubtitle".equals(event)) {
            mPopupWindow.dismiss();
        } else if ("BasePlayerEventInline_ReResolveDanmakuSubtitle".equals(event)) {
            // Any string other than "nodisplay" marks the resolve as user-requested; the resolve
            // is then restarted and the overlay config cleared.
            if (args != null && args.length >= 1 && args[0] instanceof String && !"nodisplay".equals(args[0])) {
                mIsSubtitleResolveByUser = true;
            }
            PlayerContext2 playerController = getPlayerController();
            if (playerController != null) {
                playerController.startResolve();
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

    private void checkScreenCast() {

        Context context = getContext();
        if (context == null) {
            return;
        }
        // True only on network type 1 with the screencast switch on and a play index whose
        // videoProject is set; downloaded media always reports false.
        boolean isCarcasting = false;
        if (NetworkUtils4.getNetworkType(context) == 1
                && PlayerRouting.PlayerConfig.isScreencastSwitchOn()) {
            PlayIndex playIndex = getPlayerIndex();
            isCarcasting = (playIndex != null ? playIndex.videoProject : false);
            if ("downloaded".equals(getPlayerParams().videoParams.getResolveParams().mFrom)) {

                isCarcasting = false;
            }
        }
        feedExtraEvent(60004, isCarcasting);
    }

    public void showPlayerSetting() {
        // Controllers are hidden even when no player controller exists and no panel opens.
        hideMediaControllers();
        if (mPlayerController != null) {
            mDanmakuPannelShown = true;
            showPanel();
        }
    }

    private void showPanel() {
        Activity activity = getActivity();
        // A finishing activity or a missing root view leaves the popup untouched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        if (mPlayerOptionPanel == null) {
            mOptionsPanelHolder = new PlayerOptionsPanelHolder(activity, mDanmakuPlayerDelegate);
            mPlayerOptionPanel = mOptionsPanelHolder.createView((ViewGroup) mTopView);
        }
        // Each show starts with edit mode exited.
        mOptionsPanelHolder.exitEditMode(true);
        mPlayerOptionPanel.requestFocus();
        initPopupWindow(mPlayerOptionPanel, mCommitDismissListener);
        // Shown with a size limit of 380 density-scaled pixels, then registered under its hash
        // code as open.
        PlayerPopupHelper.showPopupWindowLimited(mPopupWindow, getCurrentScreenMode(), rootView, (int) DensityUtils8.scaleByDensity(activity, 380.0F));
        mDanmakuPlayerDelegate.setDanmakuState(true, mPopupWindow.hashCode());
    }

    private void showSubtitleSelectorPanel() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mSubtitleSelectorPanelHolder == null) {
            mSubtitleSelectorPanelHolder = new SubtitlePanel(activity, mDanmakuPlayerDelegate);
        }
        // The vertical full screen flag selects the panel view; showing is posted to the root
        // view's queue instead of running at once.
        initPopupWindow(mSubtitleSelectorPanelHolder.getView(getCurrentScreenMode() == PlayerScreenMode.VERTICAL_FULLSCREEN), mOnSubtitleDismissListener);
        getRootView().post(() ->
                PlayerPopupHelper.showPopupWindowLimited(mPopupWindow, getCurrentScreenMode(), getRootView(), (int) DensityUtils8.scaleByDensity(activity, 380.0F)));
    }

    /**
     * Reusing the window dismisses it first, so a showing popup runs its previous dismiss listener
     * before the content and listener are replaced.
     */
    protected void initPopupWindow(View contentView, PopupWindow.OnDismissListener onDismissListener) {
        if (mPopupWindow == null) {
            mPopupWindow = PlayerPopupHelper.createPopupWindowWithView(getCurrentScreenMode(), contentView);
        } else {
            mPopupWindow.dismiss();
            mPopupWindow.setContentView(contentView);
        }
        mPopupWindow.setOnDismissListener(onDismissListener);
        postEvent("BasePlayerEventPopupWindow");
    }

    private void hidePanel() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                if (mPlayerOptionPanel != null) {
                    mPlayerOptionPanel.clearFocus();
                }
                // Focus is dropped before dismissal; a window that is not showing is left as it
                // is.
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
            }
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldSreenMode, PlayerScreenMode newScreenMode) {
        // Any screen mode change closes the popup, whatever content it shows.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void showOrDismissCatLike(boolean isShown) {
        if (isShown) {
            mDanmakuPannelShown = true;
            if (mTopView == null) {
                // Without an anchor the popup goes on the root view, right-aligned and offset by
                // the root's width; with an anchor it goes on mTopView without an offset.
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
            // The flag is cleared before hiding so the commit dismiss listener does not hide the
            // media controllers.
            mDanmakuPannelShown = false;
            hidePanel();
        }
    }
}
