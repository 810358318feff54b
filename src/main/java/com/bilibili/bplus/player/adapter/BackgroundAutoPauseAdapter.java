/*
 * Pauses playback once the hosting activity is paused, unless the player is in multi-window mode
 * or its context is being shared while the activity still exists. onActivityPause starts a check
 * that reruns every CHECK_PAUSE_DELAY_TIME ms, and onActivityResume and onActivityDestroy cancel
 * it. The check reads mIsActivityPaused and mSharingPlayerContext, which the lifecycle callbacks
 * and onEvent keep current. Playing-state events are also relayed to the current overlay
 * controller when that controller implements PlayingStateCallback.
 */
package com.bilibili.bplus.player.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * <p>
 * 视频后台播放时，视图回到空闲界面自动暂停
 * 也有例外，详见当前代码
 *
 */
public class BackgroundAutoPauseAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Set only from the sharing-state event; an argument that is missing or not a Boolean sets it
     * to false.
     */
    protected boolean mSharingPlayerContext = false;//是否正在分享playercontext

    public interface PlayingStateCallback {
        void onPlayingStateChanged(int state);
    }

    @Nullable
    private PlayingStateCallback mIPlayingStateCallback;
    /**
     * True between onActivityPause and onActivityResume; the repeating check pauses only while it
     * is set.
     */
    private boolean mIsActivityPaused;


    public BackgroundAutoPauseAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this
                , "ClipPlayerEventPlayingStateChanged"
                , "BasePlayerEventPlayerContextSharingStateChanged"
        );
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        mIsActivityPaused = true;
        if (!isInMultiWindowMode()) {//非多窗口模式
            // Removing first keeps a second pause from queuing a second copy of the repeating
            // check.
            removeCallbacks(mCheckPausePlaying);
            postDelay(mCheckPausePlaying, CHECK_PAUSE_DELAY_TIME);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        mIsActivityPaused = false;
        removeCallbacks(mCheckPausePlaying);
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController preController, OverlayController newController) {
        super.onMediaControllerChanged(preController, newController);
        if (newController instanceof PlayingStateCallback) {
            mIPlayingStateCallback = (PlayingStateCallback) newController;
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("ClipPlayerEventPlayingStateChanged".equals(event)) {
            if (mIPlayingStateCallback != null) {
                // The first argument must be an Integer, since it is cast and unboxed to int.
                int playingState = (int) args[0];
                mIPlayingStateCallback.onPlayingStateChanged(playingState);
            }
        }

        if ("BasePlayerEventPlayerContextSharingStateChanged".equals(event)) {
            mSharingPlayerContext = (args != null && args.length > 0 && args[0] instanceof Boolean) && (boolean) args[0];
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        removeCallbacks(mCheckPausePlaying);
        mIPlayingStateCallback = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 后台播放支持
    ///////////////////////////////////////////////////////////////////////////
    private static final long CHECK_PAUSE_DELAY_TIME = 100;//100ms检查一次

    /**
     * Reposts itself after each run, so it keeps polling every 100 ms until removeCallbacks stops
     * it on resume or destroy; playback started again while the activity is still paused is paused
     * on the next tick.
     */
    private Runnable mCheckPausePlaying = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (mIsActivityPaused) {//后台自动暂停播放
                    pauseOrKeepInBackground();
                }
            }
            postDelay(this, CHECK_PAUSE_DELAY_TIME);
        }
    };

    // 正在分享playercontext且Activity存在时保持播放，否则暂停
    private void pauseOrKeepInBackground() {
        if (getActivity() != null && mSharingPlayerContext) {
            return;
        }
        pause();
    }
}
