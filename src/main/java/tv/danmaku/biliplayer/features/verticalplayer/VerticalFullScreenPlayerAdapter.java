/*
 * Tracks each video's orientation (0 unknown, 1 taller than wide, 2 otherwise) and uses it to move
 * the player between portrait, landscape and vertical-fullscreen layouts. Size reports arrive
 * through onVideoSizeChanged, which caches the orientation per cid and may post a layout request.
 * The vertical-fullscreen request is handled in onEvent, which locks portrait and enlarges the
 * video container. getVideoOrientation is the single read path: a remote override first, then the
 * per-cid cache, then resolution from player info or params. After prepare, a delayed check
 * replays the size if no orientation is known yet.
 */
package tv.danmaku.biliplayer.features.verticalplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.util.LongSparseArray;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper2;
import app.player.VideoInfo2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VerticalFullScreenPlayerAdapter extends BaseSwitchScreenPlayerAdapter {
    private static final String TAG = "VerticalFullScreenPlayerAdapter";

    /**
     * Set only when auto fullscreen actually proceeds, so any early exit leaves it false and lets
     * a later call try again.
     */
    private boolean mAutoFullscreenChecked = false;
    /**
     * Per-cid orientation cache holding 0, 1 or 2; only positive cids are ever stored.
     */
    protected LongSparseArray<Integer> mVideoScreenModes = new LongSparseArray<>();

    /**
     * When nonzero, getVideoOrientation returns this value before looking at the cache or the
     * player.
     */
    private int mRemoteOrientation = 0;

    public VerticalFullScreenPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The registration is needed for onEvent to handle vertical-fullscreen requests.
        registerEvent(this, "BasePlayerEventRequestVerticalFullscreenPlaying");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        PageSelector pageSelector = getPlayerParamsHolder();
        boolean bangumiInteractive = false;
        if (pageSelector != null) {
            bangumiInteractive = ((boolean) ParamsBundle.fromParams(pageSelector.params).getValue("bundle_key_bangumi_has_interaction_ep", false));
        }
        int videoWidth = width;
        int videoHeight = height;

        // When the params report a video or the interaction flag is set, width and height are
        // swapped so that width is at least height. Example: 1080x1920 with SAR 1:1 becomes
        // 1920x1080, giving ratio 0.5625 and orientation 2.
        if (pageSelector != null && (pageSelector.params.hasVideo() || bangumiInteractive)) {
            if (videoWidth < videoHeight) {
                videoWidth = height;
                videoHeight = width;
            }
        }

        int[] streamRes = {videoWidth, videoHeight, sarNum, sarDen};
        int orientation = VideoScreenModeHelper.getOrientationFromResolution(streamRes);
        PlayerUgcVideoViewModel.selectPage(getActivity(), orientation);
        saveVideoOrientation(orientation);

        OverlayController mediaController = getMediaController();

        boolean shouldShowPanel = false;
        PlayerScreenMode screenMode = getCurrentScreenMode();
        BLog.i(TAG, "video size changed," + getCid() + ": " + videoWidth + ", " + videoHeight + ", " + sarNum + ", " + sarDen + ", " + screenMode + ", " + mediaController);
        // A request is posted when there is no controller yet, or when the current mode
        // contradicts the video: a wide video (2) in vertical fullscreen, or a tall one (1) in
        // landscape. A background switch during a seek, checked below, also triggers it.
        if (mediaController == null ||
                (2 == orientation && PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode)) ||
                        (1 == orientation && PlayerScreenMode.LANDSCAPE.equals(screenMode))) {
            shouldShowPanel = true;
        }
        if (shouldShowPanel || checkBackgroundSwitchVideoMode(orientation)) {
            // If the vertical player is enabled, the request is always for portrait. Otherwise a
            // tall video asks for vertical fullscreen and any other orientation asks for
            // landscape.
            if (isEnableVerticalPlayer()) {
                postEvent("BasePlayerEventRequestPortraitPlaying", Boolean.TRUE);
            } else if (orientation == 1) {
                postEvent("BasePlayerEventRequestVerticalFullscreenPlaying", Boolean.TRUE);
            } else {
                postEvent("BasePlayerEventRequestLandscapePlaying", Boolean.TRUE);
            }
        }
        // Runs on every size change, because auto fullscreen needs a known orientation and may
        // have returned early before one existed.
        checkAutoFullscreen();
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        super.onPrepared(player);
        // 500 ms after prepare, recovers the orientation if no size change has supplied it yet.
        postDelay(this::checkVideoInfoIfLost, 500);
    }

    @Override
    protected boolean canSwitchToLandscape() {
        // Only a wide video (2) may go to landscape, and only if the base conditions also allow
        // it.
        return 2 == getVideoOrientation() && super.canSwitchToLandscape();
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventRequestVerticalFullscreenPlaying".equals(event)) {
            // Forcing happens only when the first argument is exactly Boolean.TRUE. Outside
            // vertical fullscreen, the switch is reported, portrait is locked and the layout is
            // switched. When already in vertical fullscreen, the layout is re-applied only if
            // forced; otherwise nothing happens.
            boolean forceToFullscreen = args.length > 0 && Boolean.TRUE.equals(args[0]);

            Activity activity = getActivity();
            if (activity != null) {
                if (!isInVerticalFullScreenMode()) {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.HALF_FULL_SCREEN));
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchToVerticalFullScreenMode();
                } else if (forceToFullscreen) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchToVerticalFullScreenMode();
                }
            }
        }
    }

    @Override
    protected void onConfigurationChangedToVertical() {
        // Back in portrait configuration, a tall video goes to vertical fullscreen unless the
        // vertical player is enabled; every other case gets the normal portrait layout.
        if (getVideoOrientation() == 1 && !isEnableVerticalPlayer()) {
            switchToVerticalFullScreenMode();
        } else {
            switchToPortraitMode();
        }
    }

    @Override
    protected void checkAutoFullscreen() {
        // Nothing happens while orientation is 0. If params forbid auto fullscreen, a pending flag
        // is set for later. If the container is still null, it returns without marking the check
        // done. A tall video requests vertical fullscreen, and a wide one defers to the base
        // check.
        if (!mAutoFullscreenChecked && !isEnableVerticalPlayer()) {
            int orientation = getVideoOrientation();
            if (orientation != 0) {
                if (!PlayerParamsHelper2.canAutoFullscreen(getPlayerParams())) {
                    mPendingFullscreenCheck = true;
                } else {
                    if (mOriginVideoViewGroup == null) {
                        return;
                    }

                    mAutoFullscreenChecked = true;
                    if (isInMultiWindowMode()) {
                        switchToMultiWindowMode();
                    } else if (orientation == 1) {
                        postEvent("BasePlayerEventRequestVerticalFullscreenPlaying", Boolean.TRUE);
                    } else if (orientation == 2) {
                        super.checkAutoFullscreen();
                    }
                }
            }
        }
    }

    protected final long getCid() {
        PlayerParams params = getPlayerParams();
        // Returns -1 when there are no params; saveVideoOrientation never caches under that value.
        return params == null ? -1 : params.getCid();
    }

    /**
     * Replays the player-reported size through onVideoSizeChanged, so the cache, the page
     * selection and any layout request follow the normal path.
     */
    protected final void checkVideoInfoIfLost() {
        int orientation = getVideoOrientation();
        if (orientation == 0) {
            BLog.i(TAG, "video info lost when prepared.");
            if (mPlayerController != null) {
                VideoInfo2 videoInfo = mPlayerController.getPlayerInfo();
                if (videoInfo != null) {
                    onVideoSizeChanged(videoInfo.videoWidth, videoInfo.videoHeight, videoInfo.sarNum, videoInfo.sarDen);
                }
            }
        }
    }

    /**
     * A cid of zero or less is not cached, so getVideoOrientation resolves it afresh on every
     * call.
     */
    protected void saveVideoOrientation(int orientation) {
        long cid = getCid();
        if (cid > 0) {
            mVideoScreenModes.put(cid, orientation);
        }
    }

    /**
     * With no player controller the result is 0, even if a value is cached. A cached 0 is resolved
     * from params and player info, and that result is not stored.
     */
    protected final int getVideoOrientation() {
        if (mRemoteOrientation != 0) {
            return mRemoteOrientation;
        }
        long cid = getCid();
        int screenMode = mVideoScreenModes.get(cid, 0);
        if (mPlayerController == null) {
            screenMode = 0;
        } else {
            PlayerParams params = getPlayerParams();
            if (screenMode == 0) {
                screenMode = VideoScreenModeHelper.resolveOrientation(params, mPlayerController.getPlayerInfo());
            }
        }
        return screenMode;
    }

    /**
     * Does nothing, leaving the mode unchanged, unless the activity, root view and video container
     * all exist. It records portrait configuration, sets the fullscreen window flag, stretches the
     * container to MATCH_PARENT and fits system windows before announcing the new mode and hiding
     * controllers.
     */
    private void switchToVerticalFullScreenMode() {
        Activity activity = getActivity();
        ViewGroup rootView = getRootView();
        if (activity == null || rootView == null || mOriginVideoViewGroup == null) {
            return;
        }

        mCurrentConfigurationOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toggleViews(true);

        Context context = activity.getApplicationContext();
        ViewGroup.LayoutParams params = mOriginVideoViewGroup.getLayoutParams();
        if (params != null) {
            // The video container fills the screen.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mOriginVideoViewGroup.requestLayout();
        fitSystemWindow(true);
        fitEmuiNavigationBar();

        updatePlayerScreenMode(PlayerScreenMode.VERTICAL_FULLSCREEN);
        hideMediaControllers();
    }

    private boolean checkBackgroundSwitchVideoMode(int newScreenMode) {
        boolean switchBackground = false;
        // Reports a background switch only while seeking, and only when the last stored
        // orientation and the new one are both known and differ. Example: last 2 and new 1 gives
        // true; last 0 gives false.
        if (mPlayerController != null && mPlayerController.isVideoSeeking()) {
            int lastVideoOrientationIndex = PlayerUgcVideoViewModel.getLastPage(getActivity());
            if (lastVideoOrientationIndex != 0 && newScreenMode != 0 && lastVideoOrientationIndex != newScreenMode) {
                switchBackground = true;
            }
        }
        return switchBackground;
    }
}
