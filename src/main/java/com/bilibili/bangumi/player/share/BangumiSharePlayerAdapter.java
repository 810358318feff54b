/*
 * Connects three share paths (video share popup, screenshot share and GIF recording) to the
 * player's landscape and vertical controllers, and records the playback state around them.
 * onMediaControllerChanged installs the landscape ShareController or the vertical ShareHandler.
 * Their clicks lead to performVideoShare, performImageShare or performGifShare. Each of these
 * stores whether playback should resume in mIsPlaying, lazily creates its popup wired to
 * mSharingCallback, and posts a popup event. mSharingCallback reports end-page share clicks and,
 * on dismiss, resumes or pauses playback from mIsPlaying. Events from the hub rebind popup
 * parameters on video updates, close popups, and tag gathered data while a share is running.
 */
package com.bilibili.bangumi.player.share;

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
import tv.danmaku.biliplayer.features.screenshot.gif.GifRecordPopWindow;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerResources;
import app.player.PlayerSettings;
import app.player.PlayerRouting;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.screenshot.ImageSaver;
import tv.danmaku.biliplayer.features.screenshot.ShareActionCallback;

public class BangumiSharePlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Set by canShare and cleared by onShareResult and onShareDismiss; while it and mIsPlaying are
     * both true, gathered report bundles get a fixed playback state.
     */
    private boolean mSharingInProgress = false;
    private boolean isFromEndPage = false;

    private PlayerControllerView.ShareHandler mVerticalShareCb;

    private BangumiVideoSharePopWindow mVideoSharePopWindow;
    /**
     * Playback state captured when a share starts (forced true for GIF). onShareDismiss uses it to
     * choose between resume and pause, then resets it to false.
     */
    private boolean mIsPlaying;
    private ScreenshotSharePopup mShotSharePopWindow;
    private GifRecordPopWindow mGifTipsWindow;
    private View mDanmakuView;
    /**
     * True from the start of GIF recording until recording fails to start or mSharingCallback
     * finishes; the landscape controller reads it through canShowGifShare.
     */
    private boolean mInterceptHide;
    /**
     * Built lazily by targerConvertId; stays null until the first end-page share callback.
     */
    private Map<String, Integer> mMapSocial = null;

    public BangumiSharePlayerAdapter(@NonNull PlayerContext2 ctx) {
        super(ctx);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Subscribes to the five event names that onEvent dispatches on; events with other names
        // are ignored there.
        registerEvent(this, "BasePlayerEventRequestForShare", "DemandPlayerEventDismissAllPopupWindow",
                "BasePlayerEventOnGatheringData", "BasePlayerEventOnVideoUpdate", "DemandPlayerEventDismissNavagation");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Looked up once here and passed to screenshot capture and GIF recording; it stays null if
        // those run before this callback.
        mDanmakuView = getViewProvider().findViewById2(PlayerResources.id.danmaku_view);
    }

    @Override
    public void onEvent(String event, Object... objects) {
        if ("BasePlayerEventRequestForShare".equals(event)) {
            // Set before performVideoShare so canShare and onShareResult send the end-page report
            // for this share; onShareResult, or a dismiss without a share, clears it.
            if (TextUtils.equals(EventArgs.getString(0, objects), "EndPage")) {
                isFromEndPage = true;
            }
            performVideoShare();
        } else if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            dismissShareWindow();
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)) {
            // Without params nothing is rebound; otherwise each popup that already exists gets the
            // new avid, cid, page, position and a freshly built title, so an open popup shares the
            // current video.
            if (getPlayerParams() != null) {
                ResolveResourceParams params = getPlayerParams().videoParams.getResolveParams();
                String title = getSharingTitle(getActivity(), getPlayerParams());
                if (mShotSharePopWindow != null) {
                    mShotSharePopWindow.bindPlayerParams(String.valueOf(params.mAvid), params.mCid, params.mPage,getCurrentPosition(), title, getPlayerParams());
                }
                if (mVideoSharePopWindow != null) {
                    mVideoSharePopWindow.updateParams(String.valueOf(params.mAvid), params.mCid, params.mPage, getCurrentPosition(), title, getPlayerParams());
                }
            }
        } else if("BasePlayerEventOnGatheringData".equals(event)) {
            // The bundle is expected as the first argument; other argument shapes are skipped
            // without error.
            if (mSharingInProgress && mIsPlaying) {
                //打点统计
                if (objects.length > 0 && objects[0] instanceof Bundle) {
                    Bundle bundle = (Bundle)objects[0];
                    // Writes the fixed value 3 under the playback-state key, overriding what other
                    // listeners may have put there.
                    bundle.putInt("BUNDLE_KEY_PLAYBACK_STATE", 3);
                }
            }
        } else if ("DemandPlayerEventDismissNavagation".equals(event)) {
            if (mGifTipsWindow != null) {
                mGifTipsWindow.reapplyFullscreen();
            }
        }
    }

    /**
     * Shared listener for all three popups; its flags coordinate end-page reporting and the
     * playback restore after a share ends.
     */
    private ShareActionCallback mSharingCallback = new ShareActionCallback() {
        @Override
        public boolean canShare(String shareName) {
            if (isFromEndPage) {
                // Names unknown to targerConvertId map to -1 and produce no report; for example
                // "QQ" maps to 4, so the click report carries "4".
                if (targerConvertId(shareName) != -1) {
                    postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                            "vplayer_endpage_share_item_click", "click",
                            String.valueOf(targerConvertId(shareName)),"");
                }
            }
            mSharingInProgress = true;
            return true;
        }

        @Override
        public void onShareResult(boolean success, String shareName) {
            if (success) {
                if (isFromEndPage) {
                    if (targerConvertId(shareName) != -1) {
                        // A completed share reports the id plus 10, so "QQ" reports "14", keeping
                        // completions apart from the clicks sent by canShare.
                        postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                                "vplayer_endpage_share_item_click", "click",
                                String.valueOf(targerConvertId(shareName) + 10), "");
                    }
                }
            }
            // All flags are cleared whether the share succeeded or failed.
            isFromEndPage = false;
            mSharingInProgress = false;
            mInterceptHide = false;
        }

        @Override
        public void onShareDismiss() {
            // When no share was started, the end-page flag is cleared here. When one is in
            // progress, it is kept so a later onShareResult can still send the completion report.
            if (!mSharingInProgress) {
                isFromEndPage = false;
            }
            mSharingInProgress = false;
            mInterceptHide = false;
            // Playback resumes only if it was running and has not finished; otherwise the
            // controllers are shown and playback is paused.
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

    /**
     * Installed on the landscape controller, which queries it for share and GIF visibility and
     * routes share clicks back into this adapter.
     */
    private DemandLandscapeController.ShareController mShareActionCallback = new DemandLandscapeController.ShareController() {

        @Override
        public boolean isShareVisible() {
            return getPlayerParams() != null;
        }

        @Override
        public boolean isGifRecordable() {
            // GIF recording needs the global config switch, the user setting, and a video key
            // other than "qq".
            if (!PlayerRouting.PlayerConfig.isGifEnabled()) {
                return false;
            }
            boolean qq = false;
            PlayerParams params = getPlayerParams();
            if (params != null && params.videoParams != null) {
                qq = TextUtils.equals(params.videoParams.getKey(), "qq");
            }
            return PlayerSettings.PlaybackSettings.isGifScreenshot(getContext()) && !qq &&
                    true;
        }

        @Override
        public boolean canShowGifShare() {
            return mInterceptHide;
        }

        @Override
        public boolean isScreenshotEnabled() {
            return mGifTipsWindow != null && mGifTipsWindow.isPopupShowing();
        }

        @Override
        public boolean setShareEnabled(boolean enable) {
            // Returns true when there is no GIF window or enable is false, and false disables the
            // share. With enable true, the window's onActionUp decides from the status code; if it
            // refuses, playback is paused, with a pause report only if it was playing.
            boolean shouldAllowShare = true;
            if (mGifTipsWindow != null) {
                if (!enable) {
                    mGifTipsWindow.dismissPopup();
                } else {
                    if (mPlayerController != null) {
                        shouldAllowShare = mGifTipsWindow.onActionUp(mPlayerController.getPlayerStatusCode());
                        if (shouldAllowShare) {
                            mGifTipsWindow.dismissPopup();
                        } else {
                            //添加打点
                            if (isPlaying()) {
                                postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.PauseEvent.INSTANCE);
                            }
                            pause();
                        }
                    }
                }
            }
            return shouldAllowShare;
        }

        @Override
        public boolean isScreenshotReady() {
            // True only when the GIF screenshot setting is on and the controller reports no video
            // playing, or no controller exists.
            boolean isPlayingVideo = false;
            if (mPlayerController != null) {
                isPlayingVideo = mPlayerController.isPlayingVideo();
            }
            return PlayerSettings.PlaybackSettings.isGifScreenshot(getContext()) && !isPlayingVideo;
        }

        // flag: 1 = video share, 2 = screenshot, 3 = gif
        @Override
        public void onShareClick(View clickedView, ViewGroup view, int flag) {
            if (flag == 1) {
                performVideoShare();
            } else if (flag == 2) {
                // Screenshot and GIF clicks each post two reports that differ only in shots_type:
                // "1" for a screenshot, "2" for a GIF.
                performImageShare(clickedView);
                postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                        "vplayer_shots_click", "click", "1","");
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots.0.player"
                        , "shots_type", "1"));
            } else if (flag == 3) {
                performGifShare();
                postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                        "vplayer_shots_click", "click", "2","");
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots.0.player"
                        , "shots_type", "2"));
            }
        }

        @Override
        public void showShareTips(String content) {
            if (mGifTipsWindow != null) {
                mGifTipsWindow.showTips((TextView) findViewById(PlayerResources.id.gif_tips), content);
            } else {
                // Without a GIF window, the tips view is shown directly and made invisible again
                // after 2000 ms.
                final TextView gifTips = (TextView) findViewById(PlayerResources.id.gif_tips);
                gifTips.setVisibility(View.VISIBLE);
                gifTips.setText(content);
                postDelay(new Runnable() {

                    @Override
                    public void run() {
                        gifTips.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }
        }

        @Override
        public void dismissShareTips() {
            ConfigReader configReader = getPrefAccessor();
            if (configReader != null) {
                configReader.hasBoolean(BiliContext.getApplication(), "bpalyer_show_side_bar_recommend", false);
            }
        }

        @Override
        public boolean isRecordingGif() {
            // Without a preference accessor this reports false; otherwise the stored flag,
            // defaulting to true.
            ConfigReader configReader = getPrefAccessor();
            if (configReader == null) {
                return false;
            }
            return configReader.getBoolean(BiliContext.getApplication(), "bpalyer_show_side_bar_recommend", true);
        }
    };


    public boolean isDanmakuVisible() {
        return mPlayerController != null && mPlayerController.isDanmakuShowing();
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);

        // Only these two controller types get share callbacks; any other controller is left
        // without one.
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController)newController).setShareController(mShareActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView)newController).setShareHandler(getVerticalShareCb());
        }
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        // Hiding the controllers also closes the screenshot popup.
        if (mShotSharePopWindow != null) {
            mShotSharePopWindow.dismiss();
        }
    }

    private PlayerControllerView.ShareHandler getVerticalShareCb() {
        // Created once and reused, so every vertical controller receives the same handler
        // instance.
        if (mVerticalShareCb == null) {
            mVerticalShareCb = (view, event) -> performVideoShare();
        }
        return mVerticalShareCb;
    }

    private void performVideoShare () {
        mIsPlaying = isPlaying();
        showShareVideoWindow();
        postEvent("BasePlayerEventPopupWindow");
    }

    private void performImageShare(View clickedView) {
        // Nothing happens before the player is prepared. A pause report is posted when playback is
        // running, before the screenshot is captured.
        if (isPrepared()) {
            mIsPlaying = isPlaying();
            if (mIsPlaying) {
                postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.PauseEvent.INSTANCE);
            }
            showShareShotDialog(clickedView);
            postEvent("BasePlayerEventPopupWindow");
        }
    }


    private void performGifShare() {
        // GIF recording is not started before preparation or while buffering.
        if (!isPrepared() || isVideoBuffering()) {
            return;
        }
        // Forced true so that dismissing the GIF popup resumes playback unless it has finished.
        mIsPlaying = true;
        showGifWindow();
        postEvent("BasePlayerEventPopupWindow");
    }

    private void showGifWindow() {
        Activity activity = getActivity();
        if (activity == null || mPlayerController == null) {
            return;
        }
        PlayerParams params = getPlayerParams();
        if (params == null || params.videoParams == null || params.videoParams.getMediaResource() == null) {
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        // The window is created once; params and controller are passed to its constructor only at
        // that point.
        if (mGifTipsWindow == null) {
            mGifTipsWindow = new GifRecordPopWindow((FragmentActivity) activity, this, params, mPlayerController);
            mGifTipsWindow.setScreenshotCallback(mSharingCallback);
        }
        // The flag is raised before the controllers hide and playback resumes. If startRecording
        // returns false, both the flag and the controllers are restored.
        mInterceptHide = true;
        hideMediaControllers();
        resume();
        if (!mGifTipsWindow.startRecording((TextView) findViewById(PlayerResources.id.gif_tips), getRootView(), mDanmakuView, mPlayerController.getPlayerStatusCode(), mPlayerController.getCurrentPosition())) {
            mInterceptHide = false;
            showMediaControllers();
        }
    }

    private void showShareShotDialog(View clickedView) {
        Activity activity = getActivity();

        if (!(activity instanceof FragmentActivity) || getPlayerParams() == null) {
            return;
        }

        PlayerParams params = getPlayerParams();
        ResolveResourceParams pageParams = params.videoParams.getResolveParams();
        String title = getSharingTitle(activity, params);

        if (mShotSharePopWindow == null) {
            mShotSharePopWindow = new ScreenshotSharePopup((FragmentActivity) activity, this);
            mShotSharePopWindow.setListener(mSharingCallback);
        }

        // Parameters are rebound on each call before capturing the frame at the current position
        // together with the total duration.
        mShotSharePopWindow.bindPlayerParams(String.valueOf(pageParams.mAvid), pageParams.mCid, pageParams.mPage, getCurrentPosition(), title, params);
        mShotSharePopWindow.captureScreen(getRootView(), mDanmakuView, clickedView, getCurrentPosition(), getDuration());
        showMediaControllers();
    }

    @NonNull
    private String getSharingTitle(Activity activity, PlayerParams params) {
        // Builds the screenshot title. With title "T" and a non-episode page title "P", the result
        // is "T-P"; if "T" already contains "P", it stays "T". Episodes append the formatted index
        // (when numeric) and " P". An empty result falls back to the default share title.
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        String title = "";
        if (!TextUtils.isEmpty(bundle.getValue("bundle_key_player_params_title", ""))) {
            title += bundle.getValue("bundle_key_player_params_title", "");
        }

        ResolveResourceParams pageParams = params.videoParams.getResolveParams();
        if (params.isEpisode()) {
            String pageIndexStr = StringUtils.isNumeric(pageParams.mPageIndex) ? title + String.format(Locale.US, getContext().getString(PlayerResources.string.player_page_index_fmt), pageParams.mPageIndex) : title + pageParams.mPageIndex;
            title = pageIndexStr + (TextUtils.isEmpty(pageParams.mPageTitle) ? "" : " " + pageParams.mPageTitle);
        } else if (!TextUtils.isEmpty(pageParams.mPageTitle) && !title.contains(pageParams.mPageTitle)) {
            if (!TextUtils.isEmpty(title)) {
                title += "-";
            }
            title += pageParams.mPageTitle;
        }
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(PlayerResources.string.share_title_bili);
        }
        return title;
    }


    private void showShareVideoWindow() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        PlayerParams params = getPlayerParams();
        if (params == null) {
            return;
        }
        // Builds the video-share title, which differs from getSharingTitle. A non-empty title "T"
        // becomes "T-" first. A non-episode "P" gives "T-P", an episode gives "T-" plus the index
        // plus "-P", and an empty page title leaves the trailing "-".
        ResolveResourceParams pageParams = params.videoParams.getResolveParams();
        String pageTitle = (String)ParamsBundle.fromParams(params).getValue("bundle_key_player_params_title", "");
        String videoTitle = "";
        if (!TextUtils.isEmpty(pageTitle)) {
            videoTitle += pageTitle + "-";
        }

        if (params.isEpisode()) {
            String pageIndexStr = StringUtils.isNumeric(pageParams.mPageIndex) ? videoTitle + String.format(Locale.US, getContext().getString(PlayerResources.string.player_page_index_fmt), pageParams.mPageIndex) : videoTitle + pageParams.mPageIndex;
            videoTitle = pageIndexStr + (TextUtils.isEmpty(pageParams.mPageTitle) ? "" : "-" + pageParams.mPageTitle);
        } else if (!TextUtils.isEmpty(pageParams.mPageTitle) && !videoTitle.contains(pageParams.mPageTitle)) {
            videoTitle += pageParams.mPageTitle;
        }

        String title = TextUtils.isEmpty(videoTitle) ? activity.getString(PlayerResources.string.share_title_bili) : videoTitle;


        // The activity type is checked only after the title is built; any other activity returns
        // without showing anything.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        if (mVideoSharePopWindow == null) {
            mVideoSharePopWindow = new BangumiVideoSharePopWindow(this, (FragmentActivity)activity, this);
            mVideoSharePopWindow.setScreenshotListener(mSharingCallback);
        }

        hideMediaControllers();
        // The system bars are hidden before the popup is shown over the root view.
        ActivityHelper.getInstance(getActivity()).hide();
        // Parameters are pushed on every show, so a reused popup shares the current position and
        // title.
        mVideoSharePopWindow.updateParams(String.valueOf(pageParams.mAvid), pageParams.mCid, pageParams.mPage, getCurrentPosition(), title, params);
        mVideoSharePopWindow.show(getRootView());
    }

    @Override
    public void onActivityDestroy() {
        // Popups are closed, GIF recording is paused and the image cache is cleared before the
        // superclass tears down.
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
        // On resume, share popups stay open only in landscape mode with no vertical playback.
        if (getCurrentScreenMode() != PlayerScreenMode.LANDSCAPE || isVerticalPlaying()) {
            dismissShareWindow();
        }
    }

    private void dismissShareWindow() {
        if (mVideoSharePopWindow != null) {
            mVideoSharePopWindow.dismiss();
        }

        if (mShotSharePopWindow != null) {
            mShotSharePopWindow.dismissShareMenu();
        }
        if (mGifTipsWindow != null) {
            mGifTipsWindow.dismissPopup();
        }
    }

    /**
     * 为二级打点实现
     */
    private int targerConvertId(String shareName) {
        // The table is filled on first use; unknown names return -1, and so does null, since
        // HashMap.get(null) finds no key here.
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
        Integer id = mMapSocial.get(shareName);
        return id != null ? id : -1;
    }
}
