/*
 * Switches a clip player between a portrait thumbnail, a landscape full-screen and a multi-window
 * layout by resizing the parent of the player's root view and telling the player controller the
 * new surface and video sizes. The portrait layout params of that parent are saved once after the
 * view is created, so they can be put back later. The root view size is captured on the first
 * switch to landscape, so portrait mode can restore it. Configuration, multi-window, back-press
 * and destroy callbacks all go through the same switch methods, and
 * mCurrentConfigurationOrientation records which layout was last applied.
 */
package com.bilibili.bplus.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.player.PlayerContext2;
import app.player.ScreenUtils2;
import app.player.SystemUiHelper;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

public class ClipSwitchScreenPlayerAdapter extends PlayerAdapter {
    /**
     * Sentinel meaning the portrait layout params have not been read yet; it is not a valid
     * LayoutParams size, since MATCH_PARENT and WRAP_CONTENT are -1 and -2.
     */
    private static final int NOT_SAVED = -1024;
    /**
     * Root view size in portrait, captured on the first landscape switch when the value is still 0
     * or less; portrait restore is skipped until the height is positive.
     */
    protected int mVerticalViewWidth;
    protected int mVerticalViewHeight;
    @Nullable
    protected ViewGroup mOriginVideoViewGroup;

    /**
     * Layout params of mOriginVideoViewGroup in portrait, restored on every switch back to
     * portrait.
     */
    private int mVerticalParamsWidth = NOT_SAVED;
    private int mVerticalParamsHeight = NOT_SAVED;

    /**
     * Cached landscape screen size, kept with width as the longer side.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * Starts as portrait, so a first configuration change that reports portrait does nothing.
     */
    private int mCurrentConfigurationOrientation = Configuration.ORIENTATION_PORTRAIT;

    public ClipSwitchScreenPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        if (isVerticalPlaying()) {
            toggleViews(false);
            updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);
        } else {
            updatePlayerScreenMode(PlayerScreenMode.LANDSCAPE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent of the root view, not the root view, is the group that gets resized.
        mOriginVideoViewGroup = (ViewGroup) getRootView().getParent();
        saveVerticalSize();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try {
            handleConfigurationChanged(configuration);
        } catch (Throwable t) {
            //failures while switching layout are ignored
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode) {
            switchToPortraitMode();
            switchToMultiWindowMode();
        } else {
            Activity activity = getActivity();
            if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switchToLandscapeMode();
            } else {
                switchToPortraitMode();
            }
        }
        showMediaControllers();
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onActivityDestroy() {
        if (isLandScape()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                switchToPortraitMode();
            }
        }
        super.onActivityDestroy();
    }

    private void saveVerticalSize() {
        if (mOriginVideoViewGroup != null && mVerticalParamsHeight == NOT_SAVED) {
            // Posted so the params are read from the view's message queue rather than during view
            // creation; the NOT_SAVED check makes only the first call record them.
            mOriginVideoViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    if (mOriginVideoViewGroup != null) {
                        ViewGroup.LayoutParams params = mOriginVideoViewGroup.getLayoutParams();
                        if (params != null) {
                            mVerticalParamsHeight = params.height;
                            mVerticalParamsWidth = params.width;
                        }
                    }
                }
            });
        }
    }

    private void handleConfigurationChanged(Configuration newConfig) {
        // Multi-window layout wins over orientation, even when the orientation also changed.
        if (isInMultiWindowMode()) {
            switchToMultiWindowMode();
        } else if (mCurrentConfigurationOrientation != newConfig.orientation) {
            /**
             * 屏幕方向与当前记录的不同时，需要调整 View 大小及全屏状态
             */
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switchToLandscapeMode();
            } else {
                switchToPortraitMode();
            }
        }
    }

    private void switchToMultiWindowMode() {
        Activity activity = getActivity();
        ViewGroup rootView = getRootView();
        if (activity == null || rootView == null) {
            return;
        }

        // Multi-window reuses the portrait views and events, but sizes the group to the current
        // display.
        toggleViews(false);
        //update video view size
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (mOriginVideoViewGroup != null) {
            ViewGroup.LayoutParams params = mOriginVideoViewGroup.getLayoutParams();
            if (params != null) {
                params.width = metrics.widthPixels;
                // Width fills the display, and height is capped by it; for example, a saved height
                // of 600 on a 1920 pixel tall display stays 600.
                if (mVerticalParamsHeight != 0) {
                    params.height = Math.min(mVerticalParamsHeight, metrics.heightPixels);
                }
            }
            mOriginVideoViewGroup.requestLayout();
            if (mPlayerController != null) {
                mPlayerController.setSurfaceSize(metrics.widthPixels, metrics.heightPixels);
                mPlayerController.setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);
        }
    }

    private void switchToLandscapeMode() {
        Activity activity = getActivity();
        ViewGroup rootView = getRootView();
        if (activity == null || rootView == null) {
            return;
        }
        // Recorded before any size work, so isLandScape() is true even if the group is missing.
        mCurrentConfigurationOrientation = Configuration.ORIENTATION_LANDSCAPE;
        //change controller visibility
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toggleViews(true);
        //update video view size
        Context context = activity.getApplicationContext();
        // The size is fetched again when it is unset or stored the wrong way round; for example,
        // 1080x1920 from getScreenSize becomes width 1920 and height 1080.
        if (mScreenHeight <= 0 || mScreenWidth <= 0 || mScreenWidth < mScreenHeight) {
            Point point = ScreenUtils2.getScreenSize(context);
            mScreenHeight = point.y;
            mScreenWidth = point.x;
            if (mScreenWidth < mScreenHeight) {
                int swap = mScreenWidth;
                mScreenWidth = mScreenHeight;
                mScreenHeight = swap;
            }
        }
        if (mOriginVideoViewGroup != null) {
            ViewGroup.LayoutParams params = mOriginVideoViewGroup.getLayoutParams();
            if (params != null) {
                // These are read before the params change, while the root view still has its
                // portrait size.
                if (mVerticalViewWidth <= 0) {
                    mVerticalViewWidth = rootView.getWidth();
                }
                if (mVerticalViewHeight <= 0) {
                    mVerticalViewHeight = rootView.getHeight();
                }
                params.height = mScreenHeight;
                params.width = mScreenWidth;
            }
            // Turns off clipping up the parent chain, so the enlarged group can draw beyond its
            // ancestors' bounds.
            fitSystemWindow(true);
            mOriginVideoViewGroup.requestLayout();
            if (mPlayerController != null) {
                mPlayerController.setSurfaceSize(mScreenWidth, mScreenHeight);
                mPlayerController.setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            updatePlayerScreenMode(PlayerScreenMode.LANDSCAPE);
        }
    }

    private void switchToPortraitMode() {
        ViewGroup rootView = getRootView();
        Activity activity = getActivity();
        if (rootView == null || activity == null) {
            return;
        }
        mCurrentConfigurationOrientation = Configuration.ORIENTATION_PORTRAIT;
        //change controller visibility.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Undoes the full-screen flag set in landscape, along with any hidden system UI.
        SystemUiHelper.showSystemUi(getActivity());

        toggleViews(false);
        //update video view size
        if (mOriginVideoViewGroup != null && mVerticalViewHeight > 0) {
            mOriginVideoViewGroup.getLayoutParams().height = mVerticalParamsHeight;
            mOriginVideoViewGroup.getLayoutParams().width = mVerticalParamsWidth;
            fitSystemWindow(false);
            mOriginVideoViewGroup.requestLayout();
            if (mPlayerController != null) {
                mPlayerController.setSurfaceSize(mVerticalViewWidth, mVerticalViewHeight);
                mPlayerController.setVideoSize(mVerticalViewWidth, mVerticalViewHeight);
            }
            updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);
        }
    }

    protected void toggleViews(boolean isLandscape) {
        if (isLandscape) {
            // Landscape posts the full-screen event; portrait forces a media-controller refresh;
            // both then post the mode event.
            postEvent("BasePlayerEventFullScreen");
        } else {
            forceRefreshMediaController();
        }
        postEvent(isLandscape ? "BasePlayerEventLandscapePlayingMode" : "BasePlayerEventPortraitPlayingMode");
    }

    protected void fitSystemWindow(boolean needSetClip) {
        View view = mOriginVideoViewGroup;
        // Walks from the resized group up to, but not including, the activity content view; the
        // argument true disables clipping and false turns it back on.
        while (view != null && view.getId() != android.R.id.content) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToPadding(!needSetClip);
                ((ViewGroup) view).setClipChildren(!needSetClip);
            }
            view = (View) view.getParent();
        }
    }

    @Override
    public boolean onBackPressed() {
        // In multi-window the press closes the activity and is consumed; otherwise portrait is
        // requested and false is returned.
        if (isInMultiWindowMode()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return true;
        }else if (getActivity() != null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return false;
    }

    final protected boolean isLandScape() {
        return mCurrentConfigurationOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
