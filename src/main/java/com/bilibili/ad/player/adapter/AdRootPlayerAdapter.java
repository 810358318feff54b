/*
 * Connects the ad control views to the player and keeps an ad video looping. Once the view is
 * created, the controller gets the callback that matches its concrete type. Through it the
 * controller reads duration, position and state, and asks to resume, mute, toggle or restart. For
 * feed controllers, a landscape video is resized to fill the root view's width once prepared. Each
 * completion schedules a replay 100 ms later, which restarts playback and posts the replay event
 * that AdReporterPlayerAdapter uses to mark later reports as repeats.
 */
package com.bilibili.ad.player.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import app.player.AdFeedControlView;
import app.player.AdHalfControlView;
import app.player.AdImaxControlView;
import app.player.PlayerContext2;
import app.player.VideoInfo2;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class AdRootPlayerAdapter extends AdBasicRootPlayerAdapter {

    public AdRootPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getMediaController() != null) {
            // Only the first matching controller type gets a callback; other controller types get
            // none.
            if (getMediaController() instanceof AdImaxControlView) {
                ((AdImaxControlView) getMediaController()).setCallback(mIMaxFullActionCallback);
            } else if (getMediaController() instanceof AdHalfControlView) {
                ((AdHalfControlView) getMediaController()).setCallback(mIMaxHalfActionCallback);
            } else if (getMediaController() instanceof AdFeedControlView) {
                ((AdFeedControlView) getMediaController()).setCallback(mFeedActionCallback);
            }
            switchController(-1);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);

        if (getMediaController() instanceof AdFeedControlView) {
            View anchorView = getRootView();
            if (anchorView != null) {
                VideoInfo2 info = mPlayerController.getPlayerInfo();
                if (info != null) {
                    int videoWidth = info.videoWidth;
                    int videoHeight = info.videoHeight;
                    // Only landscape or square videos with known sizes are resized; portrait
                    // videos and zero sizes keep the default layout.
                    if (videoHeight != 0 && videoWidth != 0 && videoHeight <= videoWidth) {
                        AspectRatio currentAspectRatio = AspectRatio.RATIO_ADJUST_SCREEN;
                        // The height keeps the video's ratio at the anchor width. A 1280x720 video
                        // in a 1080 px wide view gives 720 * 1080 / 1280 = 607 px after integer
                        // division. Multiplying before dividing keeps the fraction from being lost
                        // early.
                        mPlayerController.setVideoSize(anchorView.getWidth(), videoHeight * anchorView.getWidth() / videoWidth);
                        mPlayerController.setAspectRatio(currentAspectRatio);
                        mPlayerController.setSurfaceSizeWithFlag(anchorView.getWidth(), videoHeight * anchorView.getWidth() / videoWidth, true);
                    }
                }
            }
        }
    }

    private AdImaxControlView.PlaybackControl mIMaxFullActionCallback = new AdImaxControlView.PlaybackControl() {

        @Override
        public boolean isSeekable() {
            // Seeking is allowed only once playback has completed.
            return isPlayingComplete();
        }

        @Override
        public int getDuration() {
            return AdRootPlayerAdapter.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return AdRootPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public int getPlayState() {
            return AdRootPlayerAdapter.this.getState();
        }

        @Override
        public void seekTo(int progress, int length) {
            // No seek is made; the given progress and length are posted as a progressing event
            // after 100 ms.
            postDelay(() -> postEvent("AdPlayerEventPLAYER_PROGRESSING", progress, length), 100);
        }

        @Override
        public void resumePlay() {
            resume();
        }

        @Override
        public void setMuted(boolean enable) {
            feedExtraEvent(111, enable);
        }

        @Override
        public void pausePlay() {
            // 停止播放并重新执行解析任务
            stopPlayback();
            executeResolverTask(getContext(), null);
        }

        @Override
        public boolean isPlaying() {
            // Reports playing whenever the position is past zero, regardless of the player state.
            return getCurrentPosition() > 0;
        }

        @Override
        public void togglePlay() {
            AdRootPlayerAdapter.this.togglePlay();
        }
    };

    private AdHalfControlView.PlaybackControl mIMaxHalfActionCallback = new AdHalfControlView.PlaybackControl() {

        // Behaves the same as the full-screen callback above.
        @Override
        public boolean isSeekable() {
            return isPlayingComplete();
        }

        @Override
        public int getDuration() {
            return AdRootPlayerAdapter.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return AdRootPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public int getPlayState() {
            return AdRootPlayerAdapter.this.getState();
        }

        @Override
        public void seekTo(int progress, int length) {
            postDelay(() -> postEvent("AdPlayerEventPLAYER_PROGRESSING", progress, length), 100);
        }

        @Override
        public void resumePlay() {
            resume();
        }

        @Override
        public void setMuted(boolean enable) {
            feedExtraEvent(111, enable);
        }

        @Override
        public void pausePlay() {
            // 停止播放并重新执行解析任务
            stopPlayback();
            executeResolverTask(getContext(), null);
        }

        @Override
        public boolean isPlaying() {
            return getCurrentPosition() > 0;
        }

        @Override
        public void togglePlay() {
            AdRootPlayerAdapter.this.togglePlay();
        }
    };

    private AdFeedControlView.PlaybackCallback mFeedActionCallback = new AdFeedControlView.PlaybackCallback() {
        @Override
        public int getPlayerState() {
            // getPlayerState answers with the current position, and getTargetState answers with
            // the player state. setPlayerState only forwards the state as extra event 101.
            return getCurrentPosition();
        }

        @Override
        public int getTargetState() {
            return getState();
        }

        @Override
        public void setPlayerState(int state) {
            feedExtraEvent(101, state);
        }
    };

    private void replay() {
        // Does nothing unless playback is still complete, so a state change during the 100 ms
        // delay cancels the replay.
        if (mPlayerController == null || !isPlayingComplete()) {
            return;
        }
        mPlayerController.setPlaybackRange(0L, 0L);
        mPlayerController.startPlaybackIfReady();
        feedExtraEvent(106);
        // Posting the replay event after the restart lets the reporter mark its following reports
        // as not first play.
        postEvent("AdPlayerEventPLAYER_REPLAY");
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // The replay waits 100 ms and then checks completion itself before restarting.
        postDelay(() -> replay(), 100);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Reports the position at destruction as extra event 109.
        feedExtraEvent(109, getCurrentPosition());
    }
}
