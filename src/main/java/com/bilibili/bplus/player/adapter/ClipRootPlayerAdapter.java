/*
 * Root adapter for the clip players, connecting whichever overlay controller is active to player
 * actions. onMediaControllerChanged installs one of five callback objects, chosen by the
 * controller's type; each callback delegates queries and actions (state, position, duration,
 * replay, seek, toggle) to this adapter. Player lifecycle hooks feed numbered extra events: first
 * frame, seek progress, replay and completion. They also update the mini and end views on play and
 * completion. On prepare, the video and surface are sized to the root view's width, keeping the
 * video's aspect ratio. replay() restarts playback from the beginning and posts the replay event
 * that the play-count adapter listens for.
 */
package com.bilibili.bplus.player.adapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import app.player.ClipBrowserController;
import app.player.ClipControllerLayer;
import app.player.ClipDetailController;
import app.player.ClipDetailControllerLayer;
import app.player.ClipEndController;
import app.player.ClipMiniController;
import app.player.ClipPlayerFreeData;
import app.player.AspectRatioAware;
import app.player.PlayerDelegateMarker;
import app.player.EndCardController;
import app.player.PlayerContext2;
import app.player.OverlayController;
import app.player.VideoInfo2;

import com.bilibili.lib.router.Router;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class ClipRootPlayerAdapter extends ClipBasicRootPlayerAdapter {
    public ClipRootPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Registration is needed for onEvent to receive these two events alongside those
        // registered by the superclass.
        registerEvent(this, "ClipPlayerEventBeforeRelease");
        registerEvent(this, "BasePlayerEventPlayPauseToggle");
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle bundle) {
        switch (what) {
            case 3:
                //首帧上报埋点
                feedExtraEvent(1033, bundle != null ? bundle.getLong("timestamp") : 0L);
                break;
        }
        return super.onInfo(mp, what, extra, bundle);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // After release, the mini controller's controls are hidden so they don't stay on screen
        // over a stopped player.
        if (getMediaController() instanceof ClipMiniController) {
            ((ClipMiniController) getMediaController()).hideControls();
        }
    }

    /**
     * Installed on a ClipControllerLayer; every method reads live state from this adapter, so no
     * values are cached here.
     */
    private ClipControllerLayer.ClipControllerCallback mBasicActionCallback = new ClipControllerLayer.ClipControllerCallback() {
        @Override
        public boolean isPlaying() {
            return ClipRootPlayerAdapter.this.isPlaying();
        }

        @Override
        public String getTitle() {
            ParamsBundle defaultPlayerParams = ParamsBundle.fromParams(getPlayerParams());
            // An absent title yields an empty string rather than null.
            return (String) defaultPlayerParams.getValue("bundle_key_player_params_clip_video_title", "");
        }

        @Override
        public int getDuration() {
            return ClipRootPlayerAdapter.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return ClipRootPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public void onTogglePlay() {
            togglePlay();
        }

        @Override
        public void onGoToClipVideo() {
            if (getPlayerParams() != null) {
                // Event 11 is fed first; the router then opens the clip page with the id and
                // cover, defaulting to 0 and "".
                feedExtraEvent(11);
                ParamsBundle defaultPlayerParams = ParamsBundle.fromParams(getPlayerParams());
                Router.getGlobal().withContext(getActivity()).withExtra("videoId", (long) defaultPlayerParams.getValue("bundle_key_player_params_clip_video_id", 0L))
                        .withExtra("cover", (String) defaultPlayerParams.getValue("bundle_key_player_params_clip_video_cover", ""))
                        .getInstance("activity://clip/go-to-clip-video");
            }
        }
    };

    /**
     * Installed on a ClipMiniController; its status click replays the clip, and its root click
     * only reports event 11.
     */
    private ClipMiniController.ClipMiniCallback mBasicActionCallback2 = new ClipMiniController.ClipMiniCallback() {
        @Override
        public boolean isPlaying() {
            return ClipRootPlayerAdapter.this.isPlaying();
        }

        @Override
        public int getDuration() {
            return ClipRootPlayerAdapter.this.getDuration();
        }

        @Override
        public int getPosition() {
            return ClipRootPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public void onStatueClick() {
            // After a replay, the controls are hidden and loading is shown until playback resumes.
            replay();
            if (getMediaController() != null && getMediaController() instanceof ClipMiniController) {
                ((ClipMiniController) getMediaController()).hideControls();
                ((ClipMiniController) getMediaController()).showLoading();
            }
        }

        @Override
        public void onRootClick() {
            if (getPlayerParams() != null) {
                ParamsBundle defaultPlayerParams = ParamsBundle.fromParams(getPlayerParams());
                // This event 11 carries the clip id, unlike the one fed by the layer callback's
                // onGoToClipVideo.
                feedExtraEvent(11,
                        defaultPlayerParams.getValue("bundle_key_player_params_clip_video_id", 0L));
            }
        }
    };

    /**
     * Installed on a ClipDetailControllerLayer; replay also hides the layer and marks the play as
     * clicked.
     */
    private ClipDetailControllerLayer.ClipDetailControllerCallback mBasicActionCallback3 = new ClipDetailControllerLayer.ClipDetailControllerCallback() {
        @Override
        public boolean isPlayingComplete() {
            return ClipRootPlayerAdapter.this.isPlayingComplete();
        }

        @Override
        public int getDuration() {
            return ClipRootPlayerAdapter.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return ClipRootPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public void onReplay() {
            replay();
            if (getMediaController() != null && getMediaController() instanceof ClipDetailControllerLayer) {
                ((ClipDetailControllerLayer) getMediaController()).hideController();
                ((ClipDetailControllerLayer) getMediaController()).onPlayClicked();
            }
        }

        @Override
        public void onTogglePlay() {
            togglePlay();
            // Event 20 is fed after every toggle, in either direction.
            feedExtraEvent(20);
        }

        @Override
        public void onSeekStop(final int progress, final int max) {
            // The progress and max captured at seek stop are fed as event 13 after 100 ms, on the
            // adapter's delayed runner.
            postDelay(new Runnable() {
                @Override
                public void run() {
                    feedExtraEvent(13, progress, max);
                }
            }, 100);
        }

        @Override
        public void onResume() {
            resume();
        }

        @Override
        public void onEnterFullscreen() {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public boolean canResume() {
            // Resume is offered only mid-clip: a position of 0 or a finished clip gives false.
            return getCurrentPosition() > 0 && !ClipRootPlayerAdapter.this.isPlayingComplete();
        }

        @Override
        public int getState() {
            return ClipRootPlayerAdapter.this.getState();
        }

        @Override
        public boolean isPlayNext() {
            ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParamsHolder().params);
            // The play-next flag defaults to false when the bundle lacks it.
            return (boolean) bundle.getValue("bundle_key_player_params_clip_video_play_next", false);
        }
    };

    /**
     * Installed on a ClipDetailController; its back click returns the activity to portrait.
     */
    private ClipDetailController.ClipControllerCallback mBasicActionCallback4 = new ClipDetailController.ClipControllerCallback() {
        @Override
        public boolean isPlaying() {
            return ClipRootPlayerAdapter.this.isPlaying();
        }

        @Override
        public boolean isFinished() {
            return ClipRootPlayerAdapter.this.isPlayingComplete();
        }

        @Override
        public void onBackClick() {
            Activity activity = getActivity();
            if (activity != null) {
                // Without an activity the orientation request is skipped.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public int getCurrentPosition() {
            return ClipRootPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return ClipRootPlayerAdapter.this.getDuration();
        }

        @Override
        public void replay() {
            ClipRootPlayerAdapter.this.replay();
            // After restarting, the controller's status is hidden and its progress reset so it
            // starts again from zero.
            if (getMediaController() != null && getMediaController() instanceof ClipDetailController) {
                ((ClipDetailController) getMediaController()).hideStatus();
                ((ClipDetailController) getMediaController()).resetProgress();
            }
        }

        @Override
        public void pause() {
            ClipRootPlayerAdapter.this.pause();
        }

        @Override
        public void play() {
            resume();
        }

        @Override
        public void seekTo(int i) {
            seek(i);
        }

        @Override
        public int getPlayerState() {
            return ClipRootPlayerAdapter.this.getState();
        }

        @Override
        public void updateProgress(final int progress, final int max) {
            postDelay(new Runnable() {
                @Override
                public void run() {
                    feedExtraEvent(13, progress, max);
                }
            }, 100);
        }
    };

    /**
     * Installed on a ClipBrowserController; progress updates are reported as event 13 with a 100
     * ms delay, as in the detail callbacks.
     */
    private ClipBrowserController.ClipBrowserCallback mBrowserActionCallback = new ClipBrowserController.ClipBrowserCallback() {
        @Override
        public boolean isPlaying() {
            return ClipRootPlayerAdapter.this.isPlayingComplete();
        }

        @Override
        public int getDuration() {
            return ClipRootPlayerAdapter.this.getDuration();
        }

        @Override
        public int getPosition() {
            return ClipRootPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public void updateProgress(final int progress, final int max) {
            postDelay(new Runnable() {
                @Override
                public void run() {
                    feedExtraEvent(13, progress, max);
                }
            }, 100);
        }

        @Override
        public int getState() {
            return ClipRootPlayerAdapter.this.getState();
        }
    };

    @Override
    public void onEvent(String event, Object... args) {
        // The superclass handles the event first; the cases below only add clip-specific
        // reactions.
        super.onEvent(event, args);
        switch (event) {
            case "ClipPlayerEventBeforeRelease":
                // The event's arguments are forwarded unchanged as event 28.
                feedExtraEvent(28, args);
                break;
            case "BasePlayerEventPlayPauseToggle":
                // args[0] is unboxed as a boolean; true means playback started, which unhides the
                // mini controller and hides the end view.
                if ((boolean) args[0]) {
                    if (getMediaController() != null && getMediaController() instanceof ClipMiniController) {
                        ((ClipMiniController) getMediaController()).setForceHidden(false);
                    }
                    if (getMediaController() != null && getMediaController() instanceof ClipEndController) {
                        ((ClipEndController) getMediaController()).setEndVisible(false);
                    }
                }
                break;

        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        PlayerDelegateHolder.Delegate delegate = getPlayerDelegate();
        // The root turns black only when the delegate is neither ClipPlayerFreeData nor a
        // PlayerDelegateMarker.
        if (delegate != null && !(getPlayerDelegate() instanceof ClipPlayerFreeData)) {
            if (!(delegate instanceof PlayerDelegateMarker)) {
                getRootView().setBackgroundColor(Color.BLACK);
            }
        }

        // Sizing is applied when the delegate is not AspectRatioAware, or when it asks to fit the
        // video size.
        if (delegate != null && (!(delegate instanceof AspectRatioAware) || ((AspectRatioAware) delegate).shouldFitVideoSize())) {
            if (mPlayerController == null) {
                return;
            }

            VideoInfo2 videoInfo = mPlayerController.getPlayerInfo();
            if (videoInfo == null) {
                return;
            }

            View rootView = getRootView();
            AspectRatio aspectRatio = AspectRatio.RATIO_ADJUST_SCREEN;
            int videoWidth = videoInfo.videoWidth;
            int videoHeight = videoInfo.videoHeight;
            // A zero width returns early, since it is the divisor in the height calculation below.
            if (videoWidth == 0) {
                return;
            }

            // Height is scaled to the root width, keeping the video ratio: a root width of 1080
            // and a 1920x1080 video give 1080*1080/1920 = 607 after integer division.
            mPlayerController.setVideoSize(rootView.getWidth(), rootView.getWidth() * videoHeight / videoWidth);
            mPlayerController.setAspectRatio(aspectRatio);
            // The surface gets the same computed size, with the flag set to true.
            mPlayerController.setSurfaceSizeWithFlag(rootView.getWidth(), rootView.getWidth() * videoHeight / videoWidth, true);

        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // On completion, the mini controller shows its controls, and the end controller shows its
        // end view and feeds event 27 with the duration.
        if (getMediaController() != null && getMediaController() instanceof ClipMiniController) {
            ((ClipMiniController) getMediaController()).showControls(true);
        }
        if (getMediaController() != null && getMediaController() instanceof ClipEndController) {
            ((ClipEndController) getMediaController()).setEndVisible(true);
            feedExtraEvent(27, getDuration());
        }
        if (getMediaController() != null && getMediaController() instanceof EndCardController) {
            // An EndCardController also feeds event 27 with the duration, without any view change
            // made here.
            feedExtraEvent(27, getDuration());
        }
        // Event 14 is fed 100 ms after each completion, whatever the controller type.
        postDelay(new Runnable() {
            @Override
            public void run() {
                feedExtraEvent(14);
            }
        }, 100);
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);

        // Only the first matching type receives a callback; a controller of none of these types
        // gets none here.
        if (getMediaController() != null) {
            if (getMediaController() instanceof ClipControllerLayer) {
                ((ClipControllerLayer) getMediaController()).setCallback(mBasicActionCallback);
            } else if (getMediaController() instanceof ClipDetailControllerLayer) {
                ((ClipDetailControllerLayer) getMediaController()).setCallback(mBasicActionCallback3);
            } else if (getMediaController() instanceof ClipMiniController) {
                ((ClipMiniController) getMediaController()).setCallback(mBasicActionCallback2);
            } else if (getMediaController() instanceof ClipDetailController) {
                ((ClipDetailController) getMediaController()).setCallback(mBasicActionCallback4);
            } else if (getMediaController() instanceof ClipBrowserController) {
                ((ClipBrowserController) getMediaController()).setCallback(mBrowserActionCallback);
            } else if (getMediaController() instanceof ClipBrowserController) {
                ((ClipBrowserController) getMediaController()).setCallback(mBrowserActionCallback);
            }
        }
    }

    /**
     * Does nothing without a player controller. Otherwise it sets a playback range of (0, 0),
     * starts playback if ready, and feeds event 19. The replay event it posts is the one
     * ClipPlayerReportPlayAdapter counts as a play.
     */
    public void replay() {
        if (mPlayerController != null) {
            mPlayerController.setPlaybackRange(0, 0);
            mPlayerController.startPlaybackIfReady();
            feedExtraEvent(19);
            postEvent("ClipPlayerEventStartReplayClip");
        }
    }
}
