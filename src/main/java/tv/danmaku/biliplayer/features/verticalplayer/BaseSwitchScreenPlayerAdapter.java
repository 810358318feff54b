/*
 * Keeps the player's layout in step with device orientation, switching the video container among a
 * portrait thumbnail, a landscape fullscreen and a multi-window layout. Sensor angles from an
 * OrientationEventListener request an activity orientation, and the resulting configuration change
 * picks the matching layout. Events from the event hub (portrait or landscape requests, lock,
 * screen guessing) drive the same switch methods. Shared flags gate which switches are allowed and
 * which switch type is reported: the lock state, the auto-rotate setting, the last requested
 * orientation and the last configuration orientation. The sensor listener and rotation observer
 * are created in initAdapter, enabled only once the player is prepared and the window has focus,
 * and torn down in onActivityDestroy.
 */
package tv.danmaku.biliplayer.features.verticalplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import app.player.AutoRotateObserver;
import app.player.EventHub;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper2;
import app.player.PlayerSettings;
import app.player.ScreenUtils2;
import app.player.StatusBarUtils;
import app.player.SystemProperties;
import app.player.SystemUiHelper;

import com.bilibili.base.BiliContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.helper.VideoDetailPreferences;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player adapter that owns the orientation sensor and the screen-mode layout switches, and handles
 * the orientation-related hub events listed in onAttached.
 */
public class BaseSwitchScreenPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    protected static final String TAG = "BaseSwitchScreenPlayerAdapter";
    /**
     * Sentinel meaning the vertical size has not been captured yet; it differs from MATCH_PARENT
     * (-1) and WRAP_CONTENT (-2), so those can be stored as real values.
     */
    private static final int NOT_SAVED = -1024;
    /**
     * Width and height of the container's layout params as first laid out, captured by
     * saveVerticalSize and reused by switchToMultiWindowMode.
     */
    protected int mVerticalParamsWidth = NOT_SAVED;
    protected int mVerticalParamsHeight = NOT_SAVED;
    /**
     * Mirrors the system auto-rotate setting, read in initAdapter and kept current by
     * mStateChangedListener. When false, sensor angles never request portrait or reverse portrait,
     * and vertical playback ignores the sensor entirely.
     */
    protected boolean mIsEnableAutoRotation;
    /**
     * True when rotation is disabled in playback settings at prepare time or after the lock event;
     * while set, every sensor callback returns early.
     */
    protected boolean mIsLockOrientation;
    protected boolean mIsPreparedWhenLock;
    /**
     * Last orientation this adapter requested from the activity. It is compared before each
     * request, so a held angle does not call setRequestedOrientation again and again.
     */
    protected int mCurrentOrientation;
    /**
     * Guards the posted runnable in onPrepared, so the enable/disable choice made there happens at
     * most once.
     */
    protected boolean mOrientationInited = false;
    /**
     * Orientation from the last Configuration seen, starting as portrait. The sensor code reports
     * a full-to-half or half-to-full switch only when the screen actually changes shape.
     */
    protected int mCurrentConfigurationOrientation = Configuration.ORIENTATION_PORTRAIT;

    protected OrientationEventListener mOrientationEventListener;
    /**
     * Parent of the player root view; its layout params, not the root's, are resized for each
     * screen mode.
     */
    protected ViewGroup mOriginVideoViewGroup;
    protected boolean mIsPrepared;
    /**
     * Set when checkAutoFullscreen ran before the player params were valid; the next play/pause
     * toggle event with a true argument retries the check.
     */
    protected boolean mPendingFullscreenCheck = false;

    public BaseSwitchScreenPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        super.onPrepared(iMediaPlayer);
        // The lock state is recomputed on each prepare from the playback setting, which clears a
        // lock set earlier by the lock event if rotation is enabled.
        mIsLockOrientation = !isRotatable();
        if (!mIsLockOrientation) {
            // Posted to the root view's queue, so the focus check happens on a later main-thread
            // turn. Without focus the listener stays disabled until onWindowFocusChanged enables
            // it.
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (mOrientationInited) return;
                    if (mOrientationEventListener != null) {
                        if (activity.hasWindowFocus()) {
                            mOrientationEventListener.enable();
                        } else {
                            mOrientationEventListener.disable();
                        }
                    }
                    mOrientationInited = true;
                }
            });
        }
        // Set after the post, so onWindowFocusChanged and initAdapter may enable the listener from
        // now on.
        mIsPrepared = true;
    }

    private boolean isRotatable() {
        return PlayerSettings.PlaybackSettings.isRotateEnabled(getContext());
    }

    @Override
    public void initAdapter() {
        final Activity activity = getActivity();
        // A null activity counts as auto-rotate off, so only the landscape bands can fire.
        mIsEnableAutoRotation = activity != null && AutoRotateObserver.isAutoRotateEnabled(activity);
        if (activity != null) {
            mCurrentOrientation = activity.getRequestedOrientation();
        }
        // Sensor listener at the UI delay rate that maps the device angle in degrees to a
        // requested orientation using narrow bands. Angles between the bands keep the current
        // orientation.
        mOrientationEventListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(final int orientation) {
                // OrientationEventListener reports -1 when the device lies flat and the angle is
                // unknown.
                if (orientation <= -1) {
                    return;
                }

                // 锁定旋转，不作处理
                if (mIsLockOrientation) {
                    return;
                }

                // In vertical playback with system auto-rotate off, the sensor is ignored
                // entirely, including the landscape bands.
                if (isVerticalAndDisableRotate()) {
                    return;
                }

                // 切到竖屏
                if (canSwitchToVertical()
                        && mIsEnableAutoRotation
                        && (orientation > 355 || orientation < 5)) {
                    // The band 356-359 or 0-4 degrees asks for portrait. The full-to-half report
                    // fires only if the last configuration was landscape, so a
                    // portrait-to-portrait request sends none. The gravity-rotate count event is
                    // posted on every request made here.
                    if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (mCurrentConfigurationOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.FULL_HALF_SCREEN));
                        }
                        mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gravity_rotate_screen_times", "times", "", "");
                    }
                    // 切到反方向竖屏
                } else if (canSwitchToVertical()
                        && mIsEnableAutoRotation
                        && (orientation > 175 && orientation < 185)) {
                    // The band 176-184 degrees maps to reverse portrait, with the same reporting
                    // rule as the portrait band.
                    if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (mCurrentConfigurationOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.FULL_HALF_SCREEN));
                        }
                        mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gravity_rotate_screen_times", "times", "", "");
                    }
                    // 切到横屏
                } else if (canSwitchToLandscape()
                        && (orientation > 85 && orientation < 95)) {
                    // Landscape bands need only canSwitchToLandscape, not system auto-rotate. A
                    // device angle of 86-94 degrees maps to reverse landscape and 266-274 to
                    // landscape. The half-to-full report fires only if the last configuration was
                    // portrait.
                    if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (mCurrentConfigurationOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.HALF_FULL_SCREEN));
                        }
                        mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gravity_rotate_screen_times", "times", "", "");
                    }
                } else if (canSwitchToLandscape()
                        && (orientation > 265 && orientation < 275)) {
                    if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (mCurrentConfigurationOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.HALF_FULL_SCREEN));
                        }
                        mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gravity_rotate_screen_times", "times", "", "");
                    }
                }
            }
        };
        // The rotation observer is created here but registered only in onActivityCreate, so
        // initAdapter must run before onActivityCreate or the auto-rotate setting is not tracked.
        if (activity != null) {
            mCurrentOrientation = activity.getRequestedOrientation();
            mRotationObserver = new AutoRotateObserver(activity, new Handler());
            mRotationObserver.setListener(mStateChangedListener);
            // Before prepare the sensor stays off; onPrepared later decides based on window focus.
            if (mIsPrepared) {
                mOrientationEventListener.enable();
            } else {
                mOrientationEventListener.disable();
            }
        }

        // Starts in portrait thumbnail mode; checkAutoFullscreen may then request landscape once
        // layout settles.
        updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);

        checkAutoFullscreen();
    }

    private boolean isVerticalAndDisableRotate() {
        // True only when vertical playback is active and the system auto-rotate setting is off.
        return isVerticalPlaying() && !mIsEnableAutoRotation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewGroup rootView = getRootView();

        // The container resized for each mode is the root's parent, captured here.
        mOriginVideoViewGroup = (ViewGroup) rootView.getParent();

        // One-shot listener that removes itself on the first global layout, when measured sizes
        // exist, so guessScreenMode runs once per view creation from here.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                guessScreenMode();
            }
        });
        // Must follow the assignment of mOriginVideoViewGroup, since saveVerticalSize returns
        // early on null.
        saveVerticalSize();
    }

    /**
     * Opening posts the fullscreen event for other listeners; closing only refreshes the media
     * controller.
     */
    protected void toggleViews(boolean isOpen) {
        if (isOpen) {
            postEvent("BasePlayerEventFullScreen");
        } else {
            forceRefreshMediaController();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Ignored before prepare, so an early focus gain does not start the sensor. After prepare,
        // focus toggles it, which also restores it after onActivityPause disabled it.
        if (mOrientationEventListener != null && mIsPrepared) {
            if (hasFocus) {
                mOrientationEventListener.enable();
            } else {
                mOrientationEventListener.disable();
            }
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (mOrientationEventListener != null) {
            // Stops sensor callbacks while paused. onActivityResume does not re-enable the
            // listener; a focus gain or switchToPortraitMode does.
            mOrientationEventListener.disable();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any Throwable from the layout switch is dropped, so super.onConfigurationChanged still
        // runs.
        try {
            handleConfigurationChanged(newConfig);
        } catch (final Throwable ignore) {
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Entering multi-window first applies the portrait setup (window flag, listener,
        // fitSystemWindow(false)) and then overrides the container size with the multi-window one.
        if (isInMultiWindowMode) {
            switchToPortraitMode();
            switchToMultiWindowMode();
        } else {
            final Activity activity = getActivity();
            // Leaving multi-window reads the current configuration, so a landscape window goes
            // fullscreen and anything else returns to the portrait thumbnail.
            if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switchToLandscapeMode();
            } else {
                switchToPortraitMode();
            }
        }

        showMediaControllers();

        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Registered for system auto-rotate changes in onActivityCreate and unregistered in
     * onActivityDestroy.
     */
    private AutoRotateObserver mRotationObserver;
    /**
     * Width/height ratio of the last configuration in dp. It starts at 0, so the first
     * configuration with a positive height always counts as a size change.
     */
    private float mLastScreenRatio;

    /**
     * Multi-window wins first. Otherwise an orientation change, or a portrait configuration while
     * still in landscape screen mode, switches modes; with the orientation unchanged, only a
     * changed width/height ratio re-fits the container. Example: 411x731 dp then 731x411 dp
     * changes orientation and goes landscape, while 411x731 to 411x600 keeps portrait and changes
     * the ratio, so controllers are hidden and layout is requested.
     */
    private void handleConfigurationChanged(final Configuration newConfig) {
        final int lastConfigurationOrientation = mCurrentConfigurationOrientation;
        mCurrentConfigurationOrientation = newConfig.orientation;
        boolean screenSizeChanged = false;
        // With a zero screenHeightDp no ratio is computed, the last ratio is kept and no size
        // change is detected.
        if (newConfig.screenHeightDp > 0) {
            float screenRatio = (float) newConfig.screenWidthDp / newConfig.screenHeightDp;
            screenSizeChanged = mLastScreenRatio != screenRatio;
            mLastScreenRatio = screenRatio;
        }
        if (isInMultiWindowMode()) {
            switchToMultiWindowMode();
        } else if (lastConfigurationOrientation != newConfig.orientation
                || (isInLandscapeScreenMode() && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switchToLandscapeMode();
            } else {
                onConfigurationChangedToVertical();
            }
        } else {
            if (screenSizeChanged) {
                // Only non-portrait layouts get the navigation bar fit.
                if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    fitEmuiNavigationBar();
                }
                hideMediaControllers();
                mOriginVideoViewGroup.requestLayout();
            }
        }
    }

    /**
     * Subclasses can override this for a different vertical layout; the default returns to the
     * portrait thumbnail.
     */
    protected void onConfigurationChangedToVertical() {
        switchToPortraitMode();
    }

    private void saveVerticalSize() {
        if (mOriginVideoViewGroup == null) return;
        // Captures only while unsaved. The read is posted, so the parent's layout params are taken
        // after the current layout work rather than at onViewCreated time.
        if (mVerticalParamsHeight == NOT_SAVED) {
            mOriginVideoViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup.LayoutParams lp = mOriginVideoViewGroup.getLayoutParams();
                    if (lp != null) {
                        mVerticalParamsHeight = lp.height;
                        mVerticalParamsWidth = lp.width;
                    }
                }
            });
        }
    }

    protected void switchToMultiWindowMode() {
        Activity activity = getActivity();
        final ViewGroup rootView = getRootView();
        // Without an activity, root view and container, nothing changes, not even the events.
        if (activity == null || rootView == null || mOriginVideoViewGroup == null) return;

        toggleViews(false);
        postEvent("BasePlayerEventPortraitPlayingMode");

        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final ViewGroup.LayoutParams originVideoLayoutParams = mOriginVideoViewGroup.getLayoutParams();
        if (originVideoLayoutParams != null) {
            originVideoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Restores the height captured by saveVerticalSize, capped by the display height from
            // DisplayMetrics. For example, a saved 600 with a 500-pixel-tall window gives 500; a
            // saved height of 0 leaves the current height.
            if (mVerticalParamsHeight != 0) {
                originVideoLayoutParams.height = Math.min(mVerticalParamsHeight, dm.heightPixels);
            }
        }
        mOriginVideoViewGroup.requestLayout();

        updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);

        hideMediaControllers();
    }

    protected void switchToLandscapeMode() {
        final Activity activity = getActivity();
        ViewGroup rootView = getRootView();
        if (activity == null || rootView == null || mOriginVideoViewGroup == null) return;
        // Hides the status bar for landscape; switchToPortraitMode clears the same flag.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toggleViews(true);

        postEvent("BasePlayerEventLandscapePlayingMode");
        activity.getApplicationContext();

        // Black backdrop behind the video; the first-start-after-prepared event later makes it
        // transparent.
        mOriginVideoViewGroup.setBackgroundColor(Color.BLACK);
        final ViewGroup.LayoutParams lp = mOriginVideoViewGroup.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Reassigns the params so the view picks up the full-size values.
        mOriginVideoViewGroup.setLayoutParams(lp);

        // Turns off clipping up the parent chain, so the fullscreen container is not clipped by
        // ancestors' padding or bounds.
        fitSystemWindow(true);
        fitEmuiNavigationBar();

        updatePlayerScreenMode(PlayerScreenMode.LANDSCAPE);

        hideMediaControllers();

        mOriginVideoViewGroup.requestLayout();
    }

    protected void switchToPortraitMode() {
        final ViewGroup rootView = getRootView();
        final Activity activity = getActivity();
        // A missing root view aborts before any window or event change; a missing container aborts
        // only after the flag and events.
        if (rootView == null) return;
        // Portrait always re-enables the sensor, even after pause or the lock event; the lock flag
        // still makes its callbacks return early.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        toggleViews(false);
        postEvent("BasePlayerEventPortraitPlayingMode");
        if (mOriginVideoViewGroup == null) {
            return;
        }
        final Point point = StatusBarUtils.getScreenSize(BiliContext.getApplication());
        // In multi-window on API 24 and up, the ScreenUtils2 values replace the status-bar
        // helper's size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            point.x = ScreenUtils2.getScreenWidth(BiliContext.getApplication());
            point.y = ScreenUtils2.getScreenHeight(BiliContext.getApplication());
        }

        // Height is scale times the short side, where scale is the short/long ratio clamped to
        // 0.5625..0.625 (ratios up to 0.6251 pass through). For example, 1080x2400 gives ratio
        // 0.45, scale 0.5625 and height 607; 1200x1600 gives 0.75, scale 0.625 and height 750. If
        // either size is not positive, scale stays 0 and the height becomes 0.
        double scale = 0.0;
        if (point.x > 0 && point.y > 0) {
            final int screenWidth = Math.max(point.x, point.y);
            float sw = ((float) Math.min(point.x, point.y)) / screenWidth;
            if (sw > 0.6251F) {
                scale = 0.625;
            } else {
                scale = Math.max(sw, 0.5625F);
            }
        }
        final int videoHeight = (int) (scale * Math.min(point.x, point.y));
        mOriginVideoViewGroup.getLayoutParams().height = videoHeight;
        mOriginVideoViewGroup.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        fitSystemWindow(false);
        mOriginVideoViewGroup.requestLayout();

        updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);

        hideMediaControllers();

    }

    /**
     * EMUI 系统上，布局变化后把非竖屏模式下的视频区域高度限制在屏幕尺寸内
     */
    protected void fitEmuiNavigationBar() {
        // Skipped when the hide-navigation option is on, or when that system property is empty or
        // missing.
        if (hideNavigationEnabled()) return;
        if (mOriginVideoViewGroup == null
                || TextUtils.isEmpty(SystemProperties.getProperty("ro.build.version.emui"))) {
            return;
        }
        // Created once and reused; it detaches itself on the first layout change, so each call
        // fits the container at most once.
        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mOriginVideoViewGroup == null) return;
                    mOriginVideoViewGroup.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                    // Portrait thumbnail sizing is left to switchToPortraitMode.
                    if (isInVerticalScreenMode()) return;
                    Context context = mOriginVideoViewGroup.getContext();
                    Point portraitSize = ScreenUtils2.getDisplaySize(context);
                    int videoHeight = portraitSize.y;
                    int videoWidth = portraitSize.x;
                    int fullHeight = ScreenUtils2.getScreenHeight(context);
                    int fullWidth = ScreenUtils2.getScreenWidth(context);
                    // Takes the smaller of display size and full screen size for each side; e.g.
                    // display height 2200 and screen height 2340 give 2200. Only the height is
                    // applied; the width is set to MATCH_PARENT whenever either side differs.
                    int height = Math.min(videoHeight, fullHeight);
                    int width = Math.min(fullWidth, videoWidth);
                    ViewGroup.LayoutParams params = mOriginVideoViewGroup.getLayoutParams();
                    if (params != null) {
                        if (params.height != height || params.width != width) {
                            params.height = height;
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            // requestLayout is posted because this runs inside a layout pass.
                            mOriginVideoViewGroup.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOriginVideoViewGroup != null) mOriginVideoViewGroup.requestLayout();
                                }
                            });
                        }
                    }
                }
            };
        }
        mOriginVideoViewGroup.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    private View.OnLayoutChangeListener mOnLayoutChangeListener;

    /**
     * Walks from the container up to, but not including, android.R.id.content, switching clipping
     * of padding and children off for fullscreen and back on otherwise.
     */
    protected void fitSystemWindow(boolean isFullscreen) {
        View parent = mOriginVideoViewGroup;
        while (parent != null && parent.getId() != android.R.id.content) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setClipToPadding(!isFullscreen);
                ((ViewGroup) parent).setClipChildren(!isFullscreen);
            }
            parent = (View) parent.getParent();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Subscribes to the hub events handled in onEvent; other event names reaching onEvent fall
        // through every branch.
        registerEvent(this,
                "BasePlayerEventRequestPortraitPlaying",
                "BasePlayerEventLockOrientation",
                "BasePlayerEventRequestLandscapePlaying",
                "DemandPlayerEventGuessScreenMode",
                "BasePlayerEventPlayPauseToggle",
                "DemandPlayerEventFirstStartAfterPrepared"
        );
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        if (mRotationObserver != null) {
            mRotationObserver.registerObserver();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Nulling the listener makes the later null checks in the focus, pause and portrait code
        // skip it.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
        if (mRotationObserver != null) {
            mRotationObserver.unregisterObserver();
        }
        super.onActivityDestroy();
    }

    @Override
    public void onEvent(String eventName, Object... args) {
        if (eventName.equals("BasePlayerEventRequestPortraitPlaying")) {
            // A first argument of Boolean.TRUE marks a user request; a missing or other value
            // counts as not from the user.
            boolean fromUser = args.length > 0 && Boolean.TRUE.equals(args[0]);
            boolean isInVerticalThumbScreenMode = isInVerticalThumbScreenMode();
            final Activity activity = getActivity();
            if (activity != null) {
                // Outside portrait thumbnail mode the request always switches and reports
                // full-to-half. Already in thumbnail mode, it re-applies the portrait layout only
                // when the user asked.
                if (!isInVerticalThumbScreenMode) {
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.FULL_HALF_SCREEN));
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchToPortraitMode();
                } else if (fromUser) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchToPortraitMode();
                }
            }
        } else if (eventName.equals("BasePlayerEventLockOrientation")) {
            if (mOrientationEventListener != null) {
                mOrientationEventListener.disable();
            }
            mIsLockOrientation = true;
            mIsPreparedWhenLock = mIsPrepared;
        } else if (eventName.equals("BasePlayerEventRequestLandscapePlaying")) {
            boolean fromUser = args.length > 0 && Boolean.TRUE.equals(args[0]);
            // Honoured while vertical playing or when the request comes from the user. The
            // activity must be alive, with isDestroyed checked only on API 17 and up.
            if (isVerticalPlaying() || fromUser) {
                final Activity activity = getActivity();
                boolean isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && (activity == null || activity.isDestroyed());
                if (activity != null && !isDestroyed && !activity.isFinishing()) {
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    // Display rotation 270 requests reverse landscape; any other rotation requests
                    // normal landscape.
                    int orientation = windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270
                            ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    // The half-to-full report is sent only when leaving vertical playback.
                    if (isVerticalPlaying()) {
                        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.HALF_FULL_SCREEN));
                    }
                    activity.setRequestedOrientation(orientation);
                    switchToLandscapeMode();
                }
            }
        } else if (eventName.equals("DemandPlayerEventGuessScreenMode")) {
            guessScreenMode();
        } else if ("BasePlayerEventPlayPauseToggle".equals(eventName)) {
            // Retries the deferred auto-fullscreen check once, on a toggle whose first argument is
            // true.
            if (mPendingFullscreenCheck && args.length > 0 && Boolean.TRUE.equals(args[0])) {
                mPendingFullscreenCheck = false;
                checkAutoFullscreen();
            }
        } else if ("DemandPlayerEventFirstStartAfterPrepared".equals(eventName)) {
            if (mOriginVideoViewGroup != null) {
                mOriginVideoViewGroup.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Landscape is refused while the params carry video and the stored guide flag is true;
     * otherwise it depends only on the params being valid.
     */
    protected boolean canSwitchToLandscape() {
        final PlayerParams params = getPlayerParams();
        if (params != null && params.hasVideo()) {
            Boolean enable = VideoDetailPreferences.getValue("Player_Interact_Guide_Showing", Boolean.valueOf(false));
            if (enable) {
                return false;
            }
        }
        return PlayerParamsHelper2.isValid(params);
    }

    protected boolean canSwitchToVertical() {
        return isEnableVerticalPlayer()
                && PlayerParamsHelper2.isValid(getPlayerParams());
    }

    /**
     * Reads the option from the params bundle, defaulting to false when absent.
     */
    protected final boolean isEnableVerticalPlayer() {
        return (Boolean) ParamsBundle.fromParams(getPlayerParams()).getValue("pref_key_player_enable_vertical_player", (Object) Boolean.valueOf(false));
    }

    /**
     * Same lookup for the hide-navigation option, which changes how full-screen size is measured
     * and turns off the navigation bar fit.
     */
    protected final boolean hideNavigationEnabled() {
        return (Boolean) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_options_hide_navigation", (Object) Boolean.valueOf(false));
    }

    /**
     * 自动切换全屏
     */
    protected void checkAutoFullscreen() {
        // Invalid params defer the check through mPendingFullscreenCheck. With the vertical player
        // option off, the next global layout posts a user landscape request so playback opens
        // fullscreen; with it on, nothing happens.
        final PlayerParams params = getPlayerParams();
        if (!PlayerParamsHelper2.isValid(params)) {
            mPendingFullscreenCheck = true;
            return;
        }
        final boolean enableVerticalPlayer = isEnableVerticalPlayer();
        if (enableVerticalPlayer) {
            return;
        }
        // The listener removes itself, so one landscape request is posted per call.
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                postEvent("BasePlayerEventRequestLandscapePlaying", true);
            }
        });
        feedExtraEvent(1026);
    }

    /**
     * Size a full-screen root view is expected to match in guessScreenMode. With navigation hidden
     * it is the usable size from SystemUiHelper (or the display size without an activity);
     * otherwise it is the screen width and height.
     */
    @NonNull
    protected Point getExpectedFullScreenSize(Context context) {
        Point point;
        if (hideNavigationEnabled()) {
            final Activity activity = getActivity();
            if (activity != null) {
                point = SystemUiHelper.getUsableScreenSize(activity);
            } else {
                point = ScreenUtils2.getDisplaySize(context);
            }
        } else {
            point = new Point(
                    ScreenUtils2.getScreenWidth(context),
                    ScreenUtils2.getScreenHeight(context)
            );
        }
        return point;
    }

    /**
     * Infers the screen mode from the measured root size, counting a side as matching the expected
     * full-screen size when it is within 230. Example: root 1080x600 against 1080x2160 is wider
     * than tall, its width matches and 600 is under 1080, so portrait is requested. Root 2160x1080
     * against 2160x1080 matches both sides and requests landscape, and a taller-than-wide root
     * matching both requests vertical fullscreen.
     */
    private void guessScreenMode() {
        BLog.i(TAG, "guess screen mode.");
        final ViewGroup rootView = getRootView();
        // Also skipped in multi-window mode; the warning logged names only the root view.
        if (rootView == null || isInMultiWindowMode()) {
            BLog.w(TAG, "error, rootView: " + rootView);
            return;
        }
        final Context context = rootView.getContext();
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();
        BLog.i(TAG, "rootView size: " + width + ", " + height);
        // Before the first measure both sizes are 0 and nothing is posted.
        if (height > 0 && width > 0) {
            Point point = getExpectedFullScreenSize(context);
            BLog.i(TAG, "window size: " + point);
            boolean nearlyWindowWidth = Math.abs(width - point.x) < 230;
            boolean nearlyWindowHeight = Math.abs(height - point.y) < 230;
            if (width > height) {
                // 是否横屏
                if (nearlyWindowWidth
                        && height < point.y / 2) {
                    // 切换到竖屏播放
                    postEvent("BasePlayerEventRequestPortraitPlaying", true);
                } else if (nearlyWindowWidth && nearlyWindowHeight) {
                    // 切换到横屏
                    // landscape
                    postEvent("BasePlayerEventRequestLandscapePlaying", true);
                    // Sets landscape mode right away besides posting the request.
                    updatePlayerScreenMode(PlayerScreenMode.LANDSCAPE);
                }
            } else {
                if (nearlyWindowWidth && nearlyWindowHeight) {
                    postEvent("BasePlayerEventRequestVerticalFullscreenPlaying", true);
                }
            }
        }
    }

    /**
     * Keeps mIsEnableAutoRotation in step with the system setting while the observer is
     * registered.
     */
    private AutoRotateObserver.AutoRotateListener mStateChangedListener = new AutoRotateObserver.AutoRotateListener() {

        @Override
        public void onAutoRotateOn() {
            mIsEnableAutoRotation = true;
        }

        @Override
        public void onAutoRotateOff() {
            mIsEnableAutoRotation = false;
        }
    };
}
