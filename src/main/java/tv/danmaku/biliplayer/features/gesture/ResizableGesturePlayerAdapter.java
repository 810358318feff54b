/*
 * Lets the user scale, move and rotate the video root layout, and enables those abilities only
 * when settings, lock state, audio-only playback and screen mode allow it. Lock and audio state
 * arrive through events registered in onAttached and are kept in two flags. Touch, prepare and
 * screen-mode callbacks then recompute resizability from those flags. A reset button is shown
 * while the layout is transformed and the controls are visible. The surface's horizontal flip is
 * re-synced with its preference after prepare, mode changes and reset animations. Subclasses
 * supply the reset button's bottom margin.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;

import app.player.AppResources14.Ids;
import app.player.EventHub;
import app.player.PlayerContext2;
import app.player.PlayerSettings;

import java.util.Map;

import tv.danmaku.bili.resizablelayout.ResizableLayout;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class ResizableGesturePlayerAdapter extends BaseGesturePlayerAdapter implements EventHub.EventListener {

    /**
     * Set from the root view. onPrepared may clear it, which turns every resize and reset-button
     * call into a no-op until it is set again.
     */
    protected ResizableLayout mResizableParent = null;
    /**
     * Found or inflated on first use in updateResetView.
     */
    private View mResetView;

    private boolean mPlayerLocked = false;
    private boolean mAudioPlaying = false;

    public ResizableGesturePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // Both events are handled in onEvent.
        registerEvent(this,
                "BasePlayerEventLockPlayerControllerChanged",
                "DemandPlayerEventAudioPlaySwitch");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup rootView = getRootView();
        if (mResizableParent == null && rootView != null)
            mResizableParent = (ResizableLayout) rootView;
        // Resizing starts off; onPrepared and later touch events turn it on when allowed.
        setResizable(false);
    }

    @Override
    public boolean onSingleTapConfirmed() {
        return false;
    }

    @Override
    public boolean onDoubleTap() {
        return false;
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Up or cancel with three pointers is counted as a rotate gesture and only
                // reported.
                if (event.getPointerCount() == 3) {
                    postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                            "vplayer_three_finger_rotate_screen_times", "times", "", "");
                    postEvent("BasePlayerEventNeuronsReportEvent",
                            new NeuronsEvents.NeuronsEvent("player.player.gesture.rotate.player"));
                }
                break;
            }
            // Every other touch action recomputes resizability. The four inputs are the app
            // preference, the gesture flag in the player params (true when absent), resizeEnabled,
            // and whether audio-only playback is on.
            default: {
                PlayerParams params = getPlayerParams();
                if (params != null) {
                    ParamsBundle bundle = ParamsBundle.fromParams(params);
                    boolean enableResize =
                            PlayerSettings.PlaybackSettings.isResizeEnabled(getContext());

                    boolean enableGesture = (Boolean) bundle.getValue("bundle_key_player_params_controller_enable_gesture", true);
                    setResizable(enableResize && enableGesture && resizeEnabled() && ! mAudioPlaying);
                }
                break;
            }
        }
    }

    @Override
    public void onMediaControllersShow() {
        if (mResizableParent != null) {
            // The reset button is offered only while a transform is applied, and not in vertical
            // thumb mode or audio playback.
            if (mResizableParent.isTransformed()) {
                updateResetView(!isInVerticalThumbScreenMode() && ! mAudioPlaying);
            } else {
                setResetViewGone();
            }
        }
        super.onMediaControllersShow();
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        if (mResizableParent != null) {
            if (mResizableParent.isTransformed()) {
                updateResetView(false);
            } else {
                setResetViewGone();
            }
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldScreenMode,
                                          PlayerScreenMode newScreenMode) {
        super.onPlayerScreenModeChanged(oldScreenMode, newScreenMode);
        // Entering vertical thumb mode animates any transform back to the default. The flip check
        // and the end event run only after the animation finishes.
        if (newScreenMode == PlayerScreenMode.VERTICAL_THUMB) {
            if (mResizableParent != null) {
                if(mResizableParent.isTransformed()) {
                    mResizableParent.animateReset(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            initFlipVideo();
                            postEvent("DemandPlayerEventRenderViewResizableEnd");
                        }
                    });
                }
            }

            setResetViewGone();
        } else {
            if (mResizableParent != null) {
                // In other modes, restoring the saved transform and the flip is posted to the
                // layout's message queue, so it runs after this callback returns.
                mResizableParent.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mResizableParent != null && resizeEnabled()) {
                            mResizableParent.restoreState();
                        }
                        initFlipVideo();
                    }
                });

                if (!mResizableParent.isTransformed()) {
                    setResetViewGone();
                }
            }
        }
    }

    private void initFlipVideo() {
        if (mPlayerController != null) {
            View surfaceView;
            if ((surfaceView = mPlayerController.getSurfaceView()) != null) {
                ParamsBundle paramsBundle = ParamsBundle.fromParams(getPlayerParams());
                float scaleX = surfaceView.getScaleX();
                boolean enableFlipVideo = (Boolean) paramsBundle.getValue(
                        "pref_key_player_enable_flip_video", false);
                // A flip is needed when the preference and the sign of scaleX disagree, e.g.
                // preference on with scaleX 1 gives -1.00001.
                if ((enableFlipVideo && scaleX > 0.0F) || (!enableFlipVideo && scaleX < 0.0F)) { //为真则表明需要需要做翻转
                    // X is negated and Y is multiplied by the same magnitude, so only the
                    // horizontal sign changes and the aspect ratio stays the same.
                    surfaceView.setScaleX(-1.00001F * surfaceView.getScaleX());
                    surfaceView.setScaleY(1.00001F * surfaceView.getScaleY());
                }
            }
        }
    }

    @Override
    public void onVideoDefnChanged(Map<String, String> params) {
        super.onVideoDefnChanged(params);
        // After a quality change the saved transform is reapplied if resizing is allowed.
        if (mResizableParent != null && resizeEnabled()) {
            mResizableParent.restoreState();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        ViewGroup rootView = getRootView();
        if (rootView != null && rootView instanceof ResizableLayout) {
            if (mResizableParent == null) {
                mResizableParent = (ResizableLayout) rootView;
            }
            if (mPlayerController != null) {
                mResizableParent.setHitRectAvailable(false);
            }
            // First enable from the lock and audio flags. Then disable and drop the layout if
            // there is no controller, isPlayingVideo returns true, or an ad is playing.
            setResizable(!mPlayerLocked && !mAudioPlaying);
            if (mPlayerController == null || mPlayerController.isPlayingVideo() || PlayerHelperKt.isAdPlaying(this)) {
                setResizable(false);
                mResizableParent = null;
            }

            if (mResizableParent != null && resizeEnabled()) {
                mResizableParent.restoreState();
            }

            initFlipVideo();
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("BasePlayerEventLockPlayerControllerChanged")) {
            if (args != null && args.length >= 1) {
                // The cast assumes args[0] is a Boolean. Locking turns off scaling, moving and
                // rotating together.
                mPlayerLocked = ((Boolean) args[0]).booleanValue();
                setResizable(! mPlayerLocked);
            }
        } else if (event.equals("DemandPlayerEventAudioPlaySwitch")) {
            // Non-Boolean arguments are ignored, leaving the audio flag unchanged.
            if (args != null && args.length >= 1 && args[0] instanceof Boolean) {
                mAudioPlaying = (Boolean) args[0];
                setResizable(!mAudioPlaying);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus while the controls are shown refreshes the reset button.
        if (hasFocus && resizeEnabled() && isMediaControllersShown()) {
            updateResetView(!isInVerticalThumbScreenMode());
        }
    }

    private void updateResetView(boolean show) {
        if (mResizableParent == null || getActivity() == null) {
            return;
        }
        if (mResizableParent != null) {
            if (mResetView == null) {
                // The button may already be inflated under this id. Otherwise the stub is
                // inflated, which is only possible while it still has a parent, since inflating
                // removes the stub from its parent.
                mResetView = mResizableParent.findViewById(Ids.stub_id_reset_resize);
                if (mResetView == null) {
                    ViewStub viewStub = (ViewStub) mResizableParent.findViewById(Ids.reset_resize);
                    if (viewStub != null && viewStub.getParent() instanceof ViewGroup) {
                        mResetView = viewStub.inflate();
                    }
                }

                if (mResetView == null) {
                    return;
                }

                // Clearing the saved state keeps later restoreState calls from bringing the undone
                // transform back.
                mResetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mResizableParent != null) {
                            mResizableParent.reset();
                            mResizableParent.clearSavedState();
                            updateResetView(false);

                            postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                                    "vplayer_three_finger_rotate_screen_undo_click", "click", "", "");
                            postEvent("BasePlayerEventNeuronsReportEvent",
                                    new NeuronsEvents.NeuronsEvent("player.player.gesture.unrotate.player"));
                        }

                    }
                });
            }

            // Assumes the button sits in a FrameLayout, since the layout params are cast to
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mResetView.getLayoutParams();
            layoutParams.bottomMargin = getResetViewBottomMargin();

            // Bottom-left in vertical full screen, bottom-centre otherwise.
            if (isInVerticalFullScreenMode()) {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            } else {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            mResetView.setLayoutParams(layoutParams);

            // Shown only when asked for and the layout is still transformed.
            mResetView.setVisibility(show && mResizableParent.isTransformed() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scaling, moving and rotating are always switched together.
     */
    private void setResizable(boolean v) {
        if (mResizableParent != null) {
            mResizableParent.setScalable(v);
            mResizableParent.setMovable(v);
            mResizableParent.setRotatable(v);
        }
    }

    private void setResetViewGone() {
        if (mResetView != null) {
            mResetView.setVisibility(View.GONE);
        }
    }

    protected abstract int getResetViewBottomMargin();

    protected boolean resizeEnabled() {
        // Resizing is allowed for non-vertical videos, or for vertical ones in vertical full
        // screen.
        return ! isVerticalPlaying() || isInVerticalFullScreenMode();
    }

    /**
     * Returns -1 for a null activity and 0 when the decor's visible bottom equals the display
     * height.
     */
    public static int getBottomNavigationBarHeight(Activity activity) {
        if (activity == null)
            return -1;

        // Visible area of the decor view
        Rect rect = new Rect();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.getGlobalVisibleRect(rect);

        Resources resources = activity.getResources();
        DisplayMetrics realMetrics = resources.getDisplayMetrics();

        // detect navigation bar
        boolean hasNavController = realMetrics.heightPixels == rect.bottom;
        if (! hasNavController) {
            // Otherwise returns the difference, e.g. visible bottom 2040 on a 1920-pixel display
            // gives 120.
            return rect.bottom - realMetrics.heightPixels;
        }

        return 0;
    }
}
