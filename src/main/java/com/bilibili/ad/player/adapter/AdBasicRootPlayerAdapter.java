/*
 * Bridges the ad video player's callbacks and the ad event bus. It listens for its own seek,
 * resize and aspect-ratio events plus three base-player events, republishes playback state as
 * AdPlayerEvent posts, and forwards numeric extra events through feedExtraEvent. onViewCreated
 * captures the buffering view and preload-cover layer from an AdPlayerLayer and wraps the player
 * params. Later callbacks use those fields, so before that step, or with another view provider,
 * the show and hide helpers do nothing. Render start hides the buffering view and cover and posts
 * the start event, while buffering info toggles the controller icons.
 */
package com.bilibili.ad.player.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.EventHub;
import app.player.PlayerContext2;
import app.player.AdFeedControlView;
import app.player.AdDismissListener;
import app.player.AdPlayerLayer;
import app.player.PreloadCoverView;
import app.player.AdPlayerDelegate;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public abstract class AdBasicRootPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Event names this adapter uses on the bus: the first three are received and handled in
     * onEvent, the rest are only posted outward.
     */
    public static final String POSTEVENT_SEEK_POSITION       = "AdPlayerEventSEEK_POSITION";
    public static final String POSTEVENT_RESET_VIEW_SIZE     = "AdPlayerEventRESET_VIDEO_SIZE";
    public static final String POSTEVENT_SET_ASPECT_RATIO    = "AdPlayerEventSET_ASPECT_RATIO";
    public static final String POSTEVENT_PLAYER_TOGGLE       = "AdPlayerEventPLAYER_TOGGLE";
    public static final String POSTEVENT_PLAYER_BUFFERING_START = "AdPlayerEventPLAYER_BUFFERING_START";
    public static final String POSTEVENT_PLAYER_BUFFERING_END   = "AdPlayerEventPLAYER_BUFFERING_END";
    public static final String POSTEVENT_PLAYER_COMPLETE     = "AdPlayerEventPLAYER_COMPLETE";
    public static final String POSTEVENT_PLAYER_START        = "AdPlayerEventPLAYER_START";

    /**
     * Wraps the player params for key lookups. It is set only in onViewCreated when a params
     * holder exists, so showPreloadingCover does nothing while it is null.
     */
    @Nullable
    private ParamsBundle mParamsAccessor;
    @Nullable
    private BufferingIndicator mBufferingViewHolder;
    @Nullable
    private PreloadCoverView mPreloadingCoverViewHolder;


    public AdBasicRootPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Registers for the three inbound AdPlayerEvent names plus the base-player play/pause and
        // buffering-view events; onEvent dispatches on these same strings.
        registerEvent(this,
                POSTEVENT_SEEK_POSITION,
                POSTEVENT_RESET_VIEW_SIZE,
                POSTEVENT_SET_ASPECT_RATIO,
                "BasePlayerEventPlayPauseToggle",
                "DemandPlayerEventOnBufferingViewShown",
                "DemandPlayerEventOnBufferingViewHide"
        );
    }

    @Override
    public void initAdapter() {
        // Only an AdPlayerDelegate gets the buffering view at start, but the screen mode is set to
        // VERTICAL_THUMB for every delegate.
        if (getPlayerDelegate() instanceof AdPlayerDelegate) {
            showBufferingView();
        }
        updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With any provider other than AdPlayerLayer the holders stay null and the method goes
        // straight to showing the controllers.
        if (getViewProvider() != null && getViewProvider() instanceof AdPlayerLayer) {
            mBufferingViewHolder = getViewProvider().getBufferingView();
            mPreloadingCoverViewHolder = ((AdPlayerLayer) getViewProvider()).getPreloadCoverLayer();

            // Without params there is no cover URL to read, and this early return also skips
            // showMediaControllersAlways.
            if (getPlayerParamsHolder() == null) {
                showPreloadingView();
                return;
            } else {
                mParamsAccessor = ParamsBundle.fromParams(getPlayerParamsHolder().params);
                // The cover is shown here only when the controller implements AdDismissListener.
                if (getMediaController() instanceof AdDismissListener) {
                    showPreloadingCover();
                }
            }
        }

        showMediaControllersAlways();
    }

    private void showPreloadingView() {
        if (mBufferingViewHolder != null) {
            mBufferingViewHolder.hide();
        }
    }

    private void hidePreloadingView() {
    }

    private void showPreloadingCover() {
        if (mParamsAccessor != null) {
            // Read with null as the fallback argument and passed to the cover view without a
            // check.
            String coverUrl = (String) mParamsAccessor.getValue("bundle_key_player_params_ad_video_cover", null);
            if (mPreloadingCoverViewHolder != null) {
                mPreloadingCoverViewHolder.setCoverUrl(coverUrl);
                mPreloadingCoverViewHolder.show();
            }
        }
    }

    private void hideProloadingCover() {
        if (mPreloadingCoverViewHolder != null) {
            mPreloadingCoverViewHolder.hide();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        feedExtraEvent(103);
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        postEvent(POSTEVENT_PLAYER_COMPLETE);
    }

    //override of playeradapter
    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        feedExtraEvent(1029,newMode);
    }

    @Override
    public void onEvent(String event, Object... args) {
        // Payloads are cast straight from args, so a poster must send the types used here
        // (Boolean, Integer, AspectRatio) and enough arguments, or the cast or index throws.
        switch (event) {
            case "BasePlayerEventPlayPauseToggle":
                boolean isPause = (boolean)args[0];
                feedExtraEvent(107,isPause);
                // Reposts the toggle with the same pause flag, so ad listeners receive it under an
                // AdPlayerEvent name.
                postEvent(POSTEVENT_PLAYER_TOGGLE,isPause);
                break;
            case POSTEVENT_SEEK_POSITION:
                int position = (int) args[0];
                seek(position);
                break;
            case POSTEVENT_RESET_VIEW_SIZE:
                // Events that arrive before a player controller exists are dropped, not queued.
                if (mPlayerController!=null){
                    mPlayerController.setSurfaceSize((int) args[0], (int) args[1]);
                    mPlayerController.setVideoSize(-1, -1);
                }
                break;
            case POSTEVENT_SET_ASPECT_RATIO:
                if (mPlayerController!=null){
                    mPlayerController.setAspectRatio((AspectRatio)args[0]);
                }
                break;
            case "DemandPlayerEventOnBufferingViewShown":
                postEvent(POSTEVENT_PLAYER_BUFFERING_START);
                feedExtraEvent(117);
                break;
            case "DemandPlayerEventOnBufferingViewHide":
                postEvent(POSTEVENT_PLAYER_BUFFERING_END);
                feedExtraEvent(118);
                break;
            default:
                break;
        }
    }


    @Override
    public void onMediaControllersShow() {
        feedExtraEvent(1025);
    }

    @Override
    public void onMediaControllersHide() {
        feedExtraEvent(1026);
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra, Bundle info) {
        // Codes 701 and 702 adjust the buffering view and the controller icons. Any other code
        // except 3 goes straight to super, which also runs after every branch.
        switch (what) {
            case 701: // 开始缓冲
                if (isNeedShow()) {
                    showBufferingView();
                }
                if (getMediaController() instanceof AdFeedControlView) {
                    ((AdFeedControlView) getMediaController()).setIconVisible(false);
                }
                if (getMediaController() instanceof AdDismissListener){
                    ((AdDismissListener) getMediaController()).setPlayIconVisible(false);
                }
                break;
            case 702: // 缓冲结束
                if (isNeedShow()) {
                    hideBufferingView();
                }
                if (getMediaController() instanceof AdFeedControlView) {
                    ((AdFeedControlView) getMediaController()).setIconVisible(true);
                }
                if (getMediaController() instanceof AdDismissListener){
                    ((AdDismissListener) getMediaController()).setPlayIconVisible(false);
                }
                break;
            case 3: // 视频开始渲染
                // Rendering has begun, so the buffering view and cover are cleared before the
                // start event is posted.
                hidePreloadingView();
                hideBufferingView();
                hideProloadingCover();
                postEvent(POSTEVENT_PLAYER_START);
                break;
        }
        return super.onInfo(iMediaPlayer, what, extra, info);
    }

    private boolean isNeedShow() {
        return true;
    }

    @Override
    public void onExtraInfo(int what, Object... extraData) {
        // For these three extra codes, event 109 is fed and the cover is shown again unless it is
        // already visible. super.onExtraInfo runs for every code.
        if (what == 65568 ||
                what == 65570 ||
                what == 65571) {
            feedExtraEvent(109);
            if (mPreloadingCoverViewHolder !=null && mPreloadingCoverViewHolder.isShowing()){
                //do nothing  no show twice durning opening
            }else {
                showPreloadingCover();
            }
        }
        super.onExtraInfo(what, extraData);
    }
}
