/*
 * Measures how long a clip is actually watched and reports it through ClipWatchReporter.
 * Play/pause toggle events open and close timing spans: mStartTime is set at the first play,
 * mRestartTime at each resume, and each closed span is added to mPlayTime. Message 10201 loads the
 * play type, source and video id from the params bundle, or clears the start time when the player
 * params are incomplete. Completion and activity destruction each trigger a report, which then
 * resets only the timing fields, so a replay of the same video can be reported again.
 */
package com.bilibili.bplus.player.adapter;

import android.os.Message;
import android.support.annotation.NonNull;

import app.player.ClipWatchReporter;
import app.player.EventHub;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ClipPlayDurationReportAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Zero means "unset" for the timestamps and is also compared against mVideoId.
     */
    private static final long INVALIDATE_TIME = 0l;

    /**
     * Wall-clock ms of the first play since the last reset; while zero, reportWatchDuration sends
     * nothing.
     */
    private long mStartTime;
    /**
     * Sum in ms of every closed resume-to-pause span; sent in whole seconds.
     */
    private long mPlayTime;
    /**
     * Wall-clock ms of the latest resume, the start of the span still open while mIsPlaying is
     * true.
     */
    private long mRestartTime;
    private long mEndTime;

    private int mPlayType;
    private int mFrom;
    private long mVideoId;

    private boolean mIsPlaying = false;
    /**
     * Set only after the completion report, so that report keeps the bundle's play type and later
     * reports send 2.
     */
    private boolean mHasBeenCompleted = false;

    public ClipPlayDurationReportAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "BasePlayerEventPlayPauseToggle");
    }

    @Override
    public void onEvent(String event, Object... args) {
        // 记录播放状态
        if ("BasePlayerEventPlayPauseToggle".equals(event) && args != null && args.length >= 1) {
            if (args[0] != null && args[0] instanceof Boolean) {
                // The previous state is kept so that a pause arriving while already paused adds no
                // time.
                boolean wasPlaying = mIsPlaying;
                mIsPlaying = (Boolean) args[0];
                if (mIsPlaying) {
                    mPlayType = (int) ParamsBundle.fromParams(getPlayerParamsHolder().params).getValue("bundle_key_player_params_clip_video_autoplay", 1);
                    // Example: play at 1000, pause at 4000 gives mPlayTime 3000; play at 10000
                    // keeps mStartTime at 1000, and pause at 12000 gives mPlayTime 5000 and
                    // mEndTime 12000.
                    if (mStartTime == INVALIDATE_TIME) {
                        mStartTime = System.currentTimeMillis();
                    }
                    mRestartTime = System.currentTimeMillis();
                } else if (wasPlaying && mRestartTime != INVALIDATE_TIME) {
                    mPlayTime += System.currentTimeMillis() - mRestartTime;
                    mEndTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // If resolve params or the media resource are missing, the session is dropped from
        // reporting until a later play sets the start time again.
        if (msg.what == 10201) {
            PlayerParams playerParams = getPlayerParams();
            if (getContext() != null && playerParams != null && playerParams.videoParams.getResolveParams() != null
                    && playerParams.videoParams.getMediaResource() != null) {
                ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParamsHolder().params);
                mPlayType = (int) bundle.getValue("bundle_key_player_params_clip_video_autoplay", 1);
                mFrom = (int) bundle.getValue("bundle_key_player_params_clip_video_from", 0);
                mVideoId = (long) bundle.getValue("bundle_key_player_params_clip_video_id", 0L);

            } else {
                mStartTime = INVALIDATE_TIME;
            }
        }
        return super.onHandleMessage(msg);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // Reporting before setting the flag means this report is sent with the play type read from
        // the bundle.
        reportWatchDuration();
        mHasBeenCompleted = true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Closes the open span at the error time, so the time after the error is not counted by a
        // later report.
        if (mIsPlaying) {
            mEndTime = System.currentTimeMillis();
            mPlayTime += (System.currentTimeMillis() - mRestartTime);
            mIsPlaying = false;
        }
        return super.onError(mp, what, extra);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        reportWatchDuration();
    }

    private void reportWatchDuration() {
        // Sends only when a session has started and a nonzero video id has been captured from the
        // bundle.
        if (mStartTime != INVALIDATE_TIME && mVideoId != INVALIDATE_TIME) {
            if (mIsPlaying) {
                mEndTime = System.currentTimeMillis();
                // A report during playback (for example on destroy) first closes the open span.
                mPlayTime += (System.currentTimeMillis() - mRestartTime);
                mIsPlaying = false;
            }
            if (mHasBeenCompleted) {
                mPlayType = 2;
            }
            // The play time is sent with integer division, so 5999 ms becomes "5".
            ClipWatchReporter.report(getContext(),
                    String.valueOf(mStartTime),
                    String.valueOf(mEndTime),
                    String.valueOf(mPlayTime / 1000),
                    String.valueOf(mVideoId),
                    String.valueOf(mPlayType),
                    String.valueOf(mFrom));
            // Only the times are cleared; the video id, source and play type stay for a following
            // replay.
            resetTime();

        } else {
            resetTime();
        }
    }

    private void resetTime() {
        mPlayTime = INVALIDATE_TIME;
        mRestartTime = INVALIDATE_TIME;
        mStartTime = INVALIDATE_TIME;
        mEndTime = INVALIDATE_TIME;
    }

    private void resetVideoDes() {
        mVideoId = INVALIDATE_TIME;
        mFrom = 0;
        mPlayType = 0;

    }
}
