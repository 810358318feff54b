/*
 * Base adapter for clip players that drives the buffering indicator and the preloaded cover, turns
 * player callbacks into numbered extra events, and handles seek and resize events from the event
 * hub. Views are looked up in onViewCreated only when the view provider is a PlayerViewLayer. The
 * cover URL comes from a ParamsBundle built there from the params holder, so later calls to
 * showPreloadingCover do nothing without it. Errors mark the play state failed in the params
 * extras and are reported as handled. Rendering start hides the loading views and posts
 * ClipPlayerEventStartPlayClip.
 */
package com.bilibili.bplus.player.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.ActivityCallback;
import app.player.ClipBrowserController;
import app.player.ClipDetailController;
import app.player.ClipDetailControllerLayer;
import app.player.ClipPlayerNoFreeData;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerViewLayer;
import app.player.PreloadCover;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * clip播放器中用来管理基本的播放器事件
 */
public abstract class ClipBasicRootPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    private static final String TAG = "ClipBasicRootPlayerAdapter";
    /**
     * Both view holders stay null unless the view provider is a PlayerViewLayer, so every use
     * checks for null.
     */
    @Nullable
    private BufferingIndicator mBufferingViewHolder;

    @Nullable
    private PreloadCover mPreloadingCoverViewHolder;

    /**
     * Built only in onViewCreated when a params holder exists; it supplies the cover URL.
     */
    private @Nullable ParamsBundle mParamsAccessor;

    public ClipBasicRootPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "ClipPlayerEventOnPlayUrlIsInvalid");
        registerEvent(this, "ClipPlayerEventSeekPosition");
        registerEvent(this, "ClipPlayerEventResetVideoSize");
        registerEvent(this, "BasePlayerEventPlayPauseToggle");
    }

    @Override
    public void initAdapter() {
        PlayerDelegateHolder.Delegate delegate = getPlayerDelegate();
        // The buffering view is shown at start only for these two delegate kinds.
        if (delegate instanceof ClipPlayerNoFreeData || delegate instanceof ActivityCallback) {
            showBufferingView();// 最开始显示Buffering View
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The vertical thumbnail mode is used only when the enable-vertical preference is true; it
        // defaults to false, which gives landscape.
        updatePlayerScreenMode(isEnableVerticalPlayer() ? PlayerScreenMode.VERTICAL_THUMB : PlayerScreenMode.LANDSCAPE);
        super.onViewCreated(view, savedInstanceState);
        //预加载封面和加载等待画面互斥
        if (getViewProvider() != null && getViewProvider() instanceof PlayerViewLayer) {
            mBufferingViewHolder = getViewProvider().getBufferingView();
            mPreloadingCoverViewHolder = ((PlayerViewLayer) getViewProvider()).getPreloadingCoverLayer();
            // With no params there is no cover URL, so only the buffering view is hidden.
            if (getPlayerParamsHolder() == null) { //没有参数时不设置封面
                showPreloadingView();
            } else {
                mParamsAccessor = ParamsBundle.fromParams(getPlayerParamsHolder().params);
                showPreloadingCover();
            }
        }
    }

    /**
     * 显示封面
     */
    private void showPreloadingCover() {
        // The URL defaults to null when the key is absent, and that null is still passed to
        // setCoverUrl.
        if (mParamsAccessor != null) {
            //设置预加载封面
            String videoCoverUrl = (String) mParamsAccessor.getValue(
                    "bundle_key_player_params_clip_video_cover", null);
            if (mPreloadingCoverViewHolder != null) {
                mPreloadingCoverViewHolder.setCoverUrl(videoCoverUrl);
                mPreloadingCoverViewHolder.show();
            }

            if (mBufferingViewHolder != null) {
                mBufferingViewHolder.hide();
            }
        }
    }

    private void hideProloadingCover() {
        if (mPreloadingCoverViewHolder != null) {
            mPreloadingCoverViewHolder.hide();
        }
    }

    private void showPreloadingView() {
        if (mBufferingViewHolder != null) {
            mBufferingViewHolder.hide();
        }
    }

    private void hidePreloadingView() {

    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Extra event 1030 is fed before the superclass handles preparation.
        feedExtraEvent(1030);
        super.onPrepared(mp);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        PlayerParams params = getPlayerParams();
        if (params != null) {
            // ClipBasicBackupPlayerUrlAdapter reads this state to decide whether to retry from the
            // stored URL list.
            params.extras.putString("bundle_key_player_params_clip_play_state", "bundle_key_player_params_player_state_failed");
        }
        // Returning true reports the error as handled whether or not params existed.
        return true;
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode previousScreenMode, PlayerScreenMode currentScreenMode) {
        feedExtraEvent(1029, currentScreenMode);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("ClipPlayerEventSeekPosition")) {
            // The first argument must be an Integer position; it is unboxed and passed to seek.
            seek((Integer) args[0]);
        } else if (event.equals("ClipPlayerEventResetVideoSize")) {

            if (mPlayerController != null) {
                mPlayerController.setSurfaceSize((Integer) args[0], (Integer) args[1]);
                // The surface takes the new width and height from the two Integer arguments, while
                // the video size is reset to -1 by -1.
                mPlayerController.setVideoSize(-1, -1);
            }

        }
    }

    @Override
    public void onMediaControllersShow() {
        super.onMediaControllersShow();
        feedExtraEvent(1025);
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        feedExtraEvent(1026);
    }

    private boolean isEnableVerticalPlayer() {
        PlayerParams params = getPlayerParams();
        Object object = ParamsBundle.fromParams(params).getValue("pref_key_player_enable_vertical_player", false);
        return (boolean) object;
    }



    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle mediaInfoExtra) {
        // Every info code returns true; only the three listed codes feed events, and all others
        // pass with no action.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                hidePreloadingView();
                hideBufferingView();
                hideProloadingCover();
                feedExtraEvent(17);
                //这里即真正开始播放了
                postEvent("ClipPlayerEventStartPlayClip");
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                feedExtraEvent(15);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                feedExtraEvent(16);
                break;
        }
        return true;
    }

    @Override
    public void onExtraInfo(int what, Object... args) {
        // Any of these three codes feeds event 22 and brings the cover back, which also hides the
        // buffering view when the params accessor exists.
        if (what == 65568 || what == 65570 || what == 65571) {
            feedExtraEvent(22);
            showPreloadingCover();
        }
    }

    private boolean isNeedShow() {
        OverlayController controller = getMediaController();
        return controller == null || !((controller instanceof ClipDetailControllerLayer) || (controller instanceof ClipDetailController) || (controller instanceof ClipBrowserController));
    }
}
