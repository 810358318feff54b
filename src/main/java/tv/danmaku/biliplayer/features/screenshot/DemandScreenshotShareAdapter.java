/*
 * Wires three share flows into the player: sharing a video link, sharing a screenshot and
 * recording a GIF. Once onAttached registers it, the adapter reacts to hub events: share requests,
 * dismiss-all, data gathering, video updates and navigation dismissal. When the media controller
 * changes, a landscape controller gets mShareActionCallback and a vertical one gets a handler that
 * starts a video share. Each flow records whether playback was running, lazily builds its popup
 * with mSharingCallback as listener and posts a popup event. mSharingCallback then tracks the
 * share and restores playback or controllers when the popup closes.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ActivityHelper;
import app.player.EventArgs;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerRouting;
import app.player.PlayerSettings;
import app.player.R;
import com.bilibili.commons.StringUtils;

import com.bilibili.base.BiliContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.screenshot.gif.GifRecordPopWindow;

public final class DemandScreenshotShareAdapter extends PlayerAdapter implements EventHub.EventListener {
    /**
     * Set true once a popup calls canShare and cleared on dismiss or result; while true, onEvent
     * rewrites the gathered playback state.
     */
    private boolean mSharingInProgress = false;
    /**
     * Playback state captured when a share flow starts (the GIF flow forces true);
     * resumePlaybackAfterShare consumes it and resets it to false.
     */
    private boolean mIsPlaying;
    private View mDanmakuView;
    private PlayerControllerView.ShareHandler mVerticalShareCb;
    private ScreenshotSharePopup mShotSharePopWindow;
    private VideoSharePopWindow mVideoSharePopWindow;
    private GifRecordPopWindow mGifTipsWindow;
    /**
     * True while a GIF recording is being started and shown; exposed through canShowGifShare and
     * cleared when recording fails to start or the share ends.
     */
    private boolean mInterceptHide;
    private boolean isFromEndPage = false;
    /**
     * Built on the first call to targetConvertId and kept for the adapter's lifetime.
     */
    private Map<String, Integer> mMapSocial = null;

    public DemandScreenshotShareAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Each of these five names has a branch in onEvent; other names reaching the listener fall
        // through all branches and do nothing.
        registerEvent(this,
                "BasePlayerEventRequestForShare",
                "DemandPlayerEventDismissAllPopupWindow",
                "BasePlayerEventOnGatheringData",
                "BasePlayerEventOnVideoUpdate",
                "DemandPlayerEventDismissNavagation");
    }

    @Override
    public void onActivityCreate(Bundle icicle) {
        super.onActivityCreate(icicle);
        // Passed into both the screenshot capture and the GIF recording; it stays null until this
        // callback has run.
        mDanmakuView = getViewProvider().findViewById2(R.id.danmaku_view);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventRequestForShare".equals(event)) {
            // The end-page flag is set only here and cleared in onShareResult, or in onShareDismiss
            // when the popup closes without a share.
            if (TextUtils.equals(EventArgs.getString(0, args), "EndPage")) {
                isFromEndPage = true;
            }
            performVideoShare();
        } else if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            dismissShareWindow();
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)) {
            // Refreshes only popups that already exist so they point at the new avid, cid, page
            // and position; a popup built later gets fresh params when it is first shown.
            if (getPlayerParams() != null) {
                ResolveResourceParams resolveParams = getPlayerParams().videoParams.getResolveParams();
                String shareTitle = getSharingTitle(getActivity(), getPlayerParams());
                if (mShotSharePopWindow != null) {
                    mShotSharePopWindow.setShareParams(String.valueOf(resolveParams.mAvid), resolveParams.mCid, resolveParams.mPage, getCurrentPosition(), shareTitle, getPlayerParams());
                }
                if (mVideoSharePopWindow != null) {
                    mVideoSharePopWindow.shareVideo(String.valueOf(resolveParams.mAvid), resolveParams.mCid, resolveParams.mPage, getCurrentPosition(), shareTitle, getPlayerParams());
                }
            }
        } else if ("BasePlayerEventOnGatheringData".equals(event)) {
            // Only when a share is in progress and playback was running when it began is the
            // bundle's playback state overwritten with 3; the length and type checks skip a
            // missing or non-Bundle argument.
            if (mSharingInProgress && mIsPlaying && args.length > 0 && args[0] instanceof Bundle) {
                ((Bundle) args[0]).putInt("BUNDLE_KEY_PLAYBACK_STATE", 3);
            }
        } else if ("DemandPlayerEventDismissNavagation".equals(event)) {
            // Does nothing until a GIF window has been created.
            if (mGifTipsWindow != null) {
                mGifTipsWindow.reapplyFullscreen();
            }
        }
    }

    public boolean isDanmakuVisible() {
        return mPlayerController != null && mPlayerController.isDanmakuShowing();
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        // Controllers of any other type get neither callback.
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setShareController(mShareActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setShareHandler(getVerticalShareCb());
        }
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        // Hiding the controllers also hides the screenshot thumbnail, if that popup exists.
        if (mShotSharePopWindow != null) {
            mShotSharePopWindow.dismissThumbnail();
        }
    }

    private PlayerControllerView.ShareHandler getVerticalShareCb() {
        // Built once and reused, so every vertical controller receives the same handler; the
        // lambda ignores its view and group arguments.
        if (mVerticalShareCb == null) {
            mVerticalShareCb = (view, group) -> performVideoShare();
        }
        return mVerticalShareCb;
    }

    private void performVideoShare() {
        // Captured before the popup opens, so that dismissal can later restore this state.
        mIsPlaying = isPlaying();
        showShareVideoWindow();
        postEvent("BasePlayerEventPopupWindow");
    }

    private void performImageShare(View anchor) {
        // Before the player is prepared the request is dropped silently: no pause report, popup or
        // popup event.
        if (!isPrepared()) {
            return;
        }
        mIsPlaying = isPlaying();
        // Only reports a pause here; showShareShotDialog does not pause playback itself.
        if (mIsPlaying) {
            postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.PlayerPause.INSTANCE);
        }
        showShareShotDialog(anchor);
        postEvent("BasePlayerEventPopupWindow");
    }

    private void performGifShare() {
        // GIF sharing needs a prepared, non-buffering player. mIsPlaying is forced true so that
        // closing the share resumes playback instead of pausing it.
        boolean preparedAndNotBuffer = (isPrepared() && !isVideoBuffering());
        if (preparedAndNotBuffer) {
            mIsPlaying = true;
            showGifWindow();
            postEvent("BasePlayerEventPopupWindow");
        }
    }

    private void showGifWindow() {
        Activity activity = getActivity();
        // Each missing piece returns before controllers are hidden, so a failed check leaves the
        // UI untouched.
        if (activity == null || mPlayerController == null) {
            return;
        }
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null) {
            return;
        }
        VideoViewParams videoViewParams = playerParams.videoParams;
        if (videoViewParams == null || videoViewParams.getMediaResource() == null) {
            return;
        }
        if (activity instanceof FragmentActivity) {
            // Later calls reuse the window built with the first call's player params and
            // controller.
            if (mGifTipsWindow == null) {
                mGifTipsWindow = new GifRecordPopWindow((FragmentActivity) activity, this, playerParams, mPlayerController);
                mGifTipsWindow.setScreenshotCallback(mSharingCallback);
            }
            // Set before controllers are hidden and playback resumed, so the landscape controller
            // sees a GIF share in progress during recording.
            mInterceptHide = true;
            hideMediaControllers();
            resume();
            // If recording does not start, the flag is cleared and the controllers come back; on
            // success they stay hidden until the share ends.
            if (!mGifTipsWindow.startRecording((TextView) findViewById(R.id.gif_tips), getRootView(), mDanmakuView, mPlayerController.getPlayerStatusCode(), mPlayerController.getCurrentPosition())) {
                mInterceptHide = false;
                showMediaControllers();
            }
        }
    }

    /**
     * 显示截图分享弹窗
     */
    private void showShareShotDialog(View anchor) {
        Activity context = getActivity();
        // The popup needs a FragmentActivity and player params; otherwise nothing is shown.
        if (context == null || !(context instanceof FragmentActivity) || getPlayerParams() == null) {
            return;
        }
        PlayerParams playerParams = getPlayerParams();
        ResolveResourceParams resourceParams = playerParams.videoParams.getResolveParams();
        String shareTitle = getSharingTitle(context, playerParams);
        if (mShotSharePopWindow == null) {
            mShotSharePopWindow = new ScreenshotSharePopup((FragmentActivity) context, this);
            mShotSharePopWindow.setShareListener(mSharingCallback);
        }
        // The popup is reused, so share params are reset on every capture.
        mShotSharePopWindow.setShareParams(String.valueOf(resourceParams.mAvid), resourceParams.mCid, resourceParams.mPage, getCurrentPosition(), shareTitle, playerParams);
        mShotSharePopWindow.onScreenshotCaptured(getRootView(), mDanmakuView, anchor, getCurrentPosition(), getDuration());
        // Controllers are shown again after the capture is taken.
        showMediaControllers();
    }

    @NonNull
    private String getSharingTitle(Activity context, PlayerParams playerParams) {
        String shareTitle = "";
        ParamsBundle bundle = ParamsBundle.fromParams(playerParams);
        if (!TextUtils.isEmpty(bundle.getValue("bundle_key_player_params_title", ""))) {
            shareTitle += bundle.getValue("bundle_key_player_params_title", "");
        }
        ResolveResourceParams resolveParams = playerParams.videoParams.getResolveParams();
        // Non-episode: the page title is appended after a dash unless the bundle title already
        // contains it. For example, "Movie" and "Part 2" give "Movie-Part 2", while "Movie Part 2"
        // and "Part 2" stay unchanged.
        if (!playerParams.isEpisode()) {
            if (!TextUtils.isEmpty(resolveParams.mPageTitle) && !shareTitle.contains(resolveParams.mPageTitle)) {
                if (!TextUtils.isEmpty(shareTitle))
                    shareTitle += "-";
                shareTitle += resolveParams.mPageTitle;
            }
        } else {
            // Episode: the index is appended straight after the bundle title with no separator. A
            // numeric index is formatted with player_page_index_fmt; otherwise it is used as is.
            // The page title follows after a space.
            shareTitle += StringUtils.isNumeric(resolveParams.mPageIndex) ? String.format(Locale.US, getContext().getString(R.string.player_page_index_fmt), resolveParams.mPageIndex) : resolveParams.mPageIndex;
            shareTitle += TextUtils.isEmpty(resolveParams.mPageTitle) ? "" : " " + resolveParams.mPageTitle;
        }
        // If neither bundle title nor page data gave any text, the generic share title is used.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = context.getString(R.string.share_title_bili);
        }
        return shareTitle;
    }

    private void showShareVideoWindow() {
        Activity context = getActivity();
        if (context == null) {
            return;
        }
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null) {
            return;
        }
        ResolveResourceParams resolveParams = playerParams.videoParams.getResolveParams();
        // Unlike getSharingTitle, a dash is added right after a non-empty bundle title before
        // anything else is known, and episode page titles join with "-" rather than a space. For
        // example, "Show", numeric index "3" and page title "Intro" give "Show-" plus the
        // formatted index plus "-Intro".
        String strTitle = (String) ParamsBundle.fromParams(playerParams).getValue("bundle_key_player_params_title", "");
        if (!TextUtils.isEmpty(strTitle)) {
            strTitle += "-";
        }
        if (!playerParams.isEpisode()) {
            if (!TextUtils.isEmpty(resolveParams.mPageTitle) && !strTitle.contains(resolveParams.mPageTitle)) {
                strTitle += resolveParams.mPageTitle;
            }
        } else {
            strTitle += StringUtils.isNumeric(resolveParams.mPageIndex) ? String.format(Locale.US, getContext().getString(R.string.player_page_index_fmt), resolveParams.mPageIndex) : resolveParams.mPageIndex;
            strTitle += TextUtils.isEmpty(resolveParams.mPageTitle) ? "" : "-" + resolveParams.mPageTitle;
        }
        if (TextUtils.isEmpty(strTitle)) {
            strTitle = context.getString(R.string.share_title_bili);
        }
        // The title is computed even when the activity is not a FragmentActivity, but no popup is
        // shown then.
        if (context instanceof FragmentActivity) {
            if (mVideoSharePopWindow == null) {
                mVideoSharePopWindow = new VideoSharePopWindow(this, (FragmentActivity) context, this);
                mVideoSharePopWindow.setListener(mSharingCallback);
            }
            // Controllers and the activity helper are hidden before the popup opens over the root
            // view.
            hideMediaControllers();
            ActivityHelper.getInstance(getActivity()).hide();
            mVideoSharePopWindow.shareVideo(String.valueOf(resolveParams.mAvid), resolveParams.mCid, resolveParams.mPage, getCurrentPosition(), strTitle, playerParams);
            mVideoSharePopWindow.show(getRootView());
        }
    }

    /**
     * One listener shared by the screenshot, video and GIF popups, so all three update the same
     * flags.
     */
    private ShareActionCallback mSharingCallback = new ShareActionCallback() {
        @Override
        public boolean canShare(String shareTarget) {
            // Logs the click only for end-page shares to a known target, using its id; "QQ", for
            // example, logs "4".
            if (isFromEndPage && targetConvertId(shareTarget) != -1) {
                postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_endpage_share_item_click", "click", String.valueOf(targetConvertId(shareTarget)), "");
            }
            // canShare always returns true; its side effect is marking the share as in progress.
            mSharingInProgress = true;
            return true;
        }

        @Override
        public void onShareDismiss() {
            // If no target was picked, the end-page flag is dropped here; otherwise it is left for
            // onShareResult to report and clear.
            if (!mSharingInProgress) {
                isFromEndPage = false;
            }
            mSharingInProgress = false;
            mInterceptHide = false;
            resumePlaybackAfterShare();
        }

        @Override
        public void onShareResult(boolean isSuc, String shareTarget) {
            if (isSuc && isFromEndPage && targetConvertId(shareTarget) != -1) {
                // Success ids are offset by 10 from click ids: "WEIXIN" logs "2" on click and "12"
                // on success.
                postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_endpage_share_item_click", "click", String.valueOf(targetConvertId(shareTarget) + 10), "");
            }
            isFromEndPage = false;
            mSharingInProgress = false;
            mInterceptHide = false;
        }

        private void resumePlaybackAfterShare() {
            // If playback was running, it resumes unless playback has completed; otherwise the
            // controllers are shown and playback stays paused. Either way the captured state is
            // reset.
            if (mIsPlaying) {
                if (!isPlayingComplete()) {
                    resume();
                }
            } else {
                showMediaControllers();
                pause();
            }
            mIsPlaying = false;
        }
    };

    private DemandLandscapeController.ShareController mShareActionCallback = new DemandLandscapeController.ShareController() {

        @Override
        public boolean canShowGifShare() {
            return mInterceptHide;
        }

        @Override
        public boolean isScreenshotReady() {
            // True only when the GIF screenshot setting is on and no video is currently playing.
            boolean isPlaying = mPlayerController != null && mPlayerController.isPlayingVideo();
            boolean isGifScreenshot = PlayerSettings.PlaybackSettings.isGifScreenshot(getContext());
            return isGifScreenshot && !isPlaying;
        }

        @Override
        public boolean isGifRecordable() {
            if (PlayerRouting.PlayerConfig.isGifEnabled()) {
                PlayerParams playerParams = getPlayerParams();
                // A video params key of "qq" disables GIF recording even when the global switch
                // and the setting are both on.
                boolean isFromQQ = ((playerParams != null && playerParams.videoParams != null) && TextUtils.equals(playerParams.videoParams.getKey(), "qq"));
                boolean isGifScreenshot = PlayerSettings.PlaybackSettings.isGifScreenshot(getContext());
                return (isGifScreenshot && !isFromQQ);
            } else {
                return false;
            }
        }

        @Override
        public boolean isShareVisible() {
            // The share button is offered whenever player params exist.
            return getPlayerParams() != null;
        }

        @Override
        public boolean isScreenshotEnabled() {
            // True only while a GIF window exists and its popup is showing.
            return mGifTipsWindow != null && mGifTipsWindow.isPopupShowing();
        }

        @Override
        public void onShareClick(View anchor, ViewGroup collapse, int shareMode) {
            // Mode 1 is video share, 2 is screenshot and 3 is GIF; any other value does nothing.
            // Modes 2 and 3 log "1" and "2" respectively to both report channels.
            if (shareMode == 1) {
                performVideoShare();
            } else if (shareMode == 2) {
                performImageShare(anchor);
                postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_shots_click", "click", "1", "");
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots.0.player", "shots_type", "1"));
            } else if (shareMode == 3) {
                performGifShare();
                postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_shots_click", "click", "2", "");
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots.0.player", "shots_type", "2"));
            }
        }

        @Override
        public void showShareTips(String tips) {
            // Without a GIF window the tip is shown directly and hidden 2000 ms later through
            // postDelay; INVISIBLE keeps the view's layout space.
            if (mGifTipsWindow != null) {
                mGifTipsWindow.showTips((TextView) findViewById(R.id.gif_tips), tips);
            } else {
                final TextView tipsView = (TextView) findViewById(R.id.gif_tips);
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(tips);
                postDelay(() -> tipsView.setVisibility(View.INVISIBLE), 2000L);
            }
        }

        @Override
        public void dismissShareTips() {
            ConfigReader prefs = getPrefAccessor();
            if (prefs != null) {
                // Calls hasBoolean on this key with false; isRecordingGif reads the same key with
                // a default of true.
                prefs.hasBoolean(BiliContext.application(), "bpalyer_show_side_bar_recommend", Boolean.valueOf(false));
            }
        }

        @Override
        public boolean isRecordingGif() {
            ConfigReader prefs = getPrefAccessor();
            if (prefs != null) {
                // Without a preference accessor the answer is false.
                return prefs.getBoolean(BiliContext.application(), "bpalyer_show_side_bar_recommend", Boolean.valueOf(true)).booleanValue();
            }
            return false;
        }

        @Override
        public boolean setShareEnabled(boolean enabled) {
            // Stays true when there is no GIF window, or when enabling with no player controller.
            boolean ret = true;
            if (mGifTipsWindow != null) {
                if (!enabled) {
                    mGifTipsWindow.dismissPopup();
                } else if (mPlayerController != null) {
                    // The window's onActionUp result decides: true dismisses the popup, and false
                    // keeps it open and pauses playback, reporting a pause first if playback was
                    // running.
                    ret = mGifTipsWindow.onActionUp(mPlayerController.getPlayerStatusCode());
                    if (ret) {
                        mGifTipsWindow.dismissPopup();
                    } else {
                        if (isPlaying()) {
                            postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.PlayerPause.INSTANCE);
                        }
                        pause();
                    }
                }
            }
            return ret;
        }
    };

    @Override
    public void onActivityDestroy() {
        // Popups are closed and recording paused before the saved-image state and cache are
        // cleared, and only then is the base class torn down.
        dismissShareWindow();
        if (mGifTipsWindow != null) {
            mGifTipsWindow.pauseRecording();
        }
        ImageSaver.reset();
        ImageSaver.clearCache(getActivity());
        super.onActivityDestroy();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // On resume, any share popup is closed unless the player is in landscape and not in
        // vertical playback.
        if (getCurrentScreenMode() != PlayerScreenMode.LANDSCAPE || isVerticalPlaying()) {
            dismissShareWindow();
        }
    }

    private void dismissShareWindow() {
        if (mVideoSharePopWindow != null) {
            mVideoSharePopWindow.dismiss();
        }
        if (mShotSharePopWindow != null) {
            mShotSharePopWindow.dismissShare();
        }
        if (mGifTipsWindow != null) {
            mGifTipsWindow.dismissPopup();
        }
    }

    private int targetConvertId(String shareName) {
        if (mMapSocial == null) {
            mMapSocial = new HashMap<>();
            mMapSocial.put("SINA", 1);
            mMapSocial.put("WEIXIN", 2);
            mMapSocial.put("WEIXIN_MONMENT", 3);
            mMapSocial.put("QQ", 4);
            mMapSocial.put("QZONE", 5);
            mMapSocial.put("COPY", 6);
            mMapSocial.put("biliDynamic", 7);
            mMapSocial.put("biliIm", 8);
            mMapSocial.put("GENERIC", 9);
        }
        // unknown targets map to -1
        Integer id = mMapSocial.get(shareName);
        return id == null ? -1 : id.intValue();
    }
}
