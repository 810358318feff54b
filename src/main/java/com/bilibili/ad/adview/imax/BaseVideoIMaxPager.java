/*
 * Base for the video IMax pagers; it connects the fragment lifecycle to the shared video player
 * and reports playback events. onViewCreated reads the video and both bizids that
 * AdIMaxService.createPager stored in the arguments. onActivityCreated releases the list player,
 * then attaches a player through AdVideoFocusManager, using the container and factory that the
 * subclass supplies. Player events arrive through onEvent and become tracking reports. When the
 * view is destroyed, the pager broadcasts its progress if it was playing the feed's own video.
 */
package com.bilibili.ad.adview.imax;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.AdFragmentFactory;
import app.player.AdVideoFocusManager;
import app.player.ListPlayerManager;
import app.player.PlayerEventListener2;

import com.bilibili.adcommon.basic.model.VideoBean;
import com.bilibili.adcommon.event.UiEvents;

import org.jetbrains.annotations.NotNull;

public abstract class BaseVideoIMaxPager extends BaseIMaxPager implements View.OnClickListener, PlayerEventListener2 {
    private int feedBizId;
    private int imaxBizId;


    protected VideoBean mVideoBean;

    /**
     * Supplies the container the player is attached into; it is called once, from
     * onActivityCreated.
     */
    @NonNull
    public abstract ViewGroup initHelpers();

    @NonNull
    public abstract AdFragmentFactory createPresenter();


    @Override public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments leave mVideoBean null, and both bizids stay 0.
            mVideoBean = getArguments().getParcelable("key_video_params");
            feedBizId = getArguments().getInt("key_video_feed_bizid");
            imaxBizId = getArguments().getInt("key_video_imax_bizid");
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list player is released before this pager's player is attached through the focus
        // manager.
        ListPlayerManager.getInstance().release();
        AdVideoFocusManager.getInstance().attachFragment(getChildFragmentManager(), initHelpers(), createPresenter());
    }


    @Override public void onDestroyView() {
        super.onDestroyView();
        // Only broadcasts when the ad video is the feed's video; a bizid of 0 also means the
        // arguments were absent, because getInt returns 0 for a missing key.
        if (feedBizId == imaxBizId && feedBizId != 0) {
            if (null != getActivity()) {
                // A local broadcast carries the current progress and the bizid, so a receiver can
                // match it to the right feed item.
                Intent intent = new Intent("action_position");
                intent.putExtra("position", AdVideoFocusManager.getInstance().getPlayerProgress());
                intent.putExtra("bizid", imaxBizId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Playback pauses whenever the pager leaves the foreground.
        AdVideoFocusManager.getInstance().pausePlayer();
    }

    @Override
    public void onEvent(int i, Object... objects) {
        // Maps player event codes to reports: 103 means prepared, 104 means start plus an optional
        // seek, 105 means complete, and 106 means start only.
        switch (i) {
            case 103:
                configureAspectRatio();
                break;
            case 104:
                trackStartPlay();
                // The saved position is the one createPager set from the feed position; a position
                // of 0 starts from the beginning and sends no seek report.
                int position = mVideoBean.getPosition();
                if (position > 0) {
                    AdVideoFocusManager.getInstance().setPlayerProgress(position);
                    trackSeekPlay();
                }
                break;
            case 105:
                trackPlayComplete();
                break;
            case 106:
                trackStartPlay();
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses that override one of these hooks must call super, or the report is lost.
     */
    @CallSuper protected void trackStartPlay() {
        UiEvents.reportEventWithUrl("imax_video_start_play", getAdCallback(), getVideoUrl());
    }

    @CallSuper protected void trackSeekPlay() {
        UiEvents.reportEventWithUrl("imax_seek_to_play", getAdCallback(), getVideoUrl());
    }

    @CallSuper protected void configureAspectRatio() {
        UiEvents.reportEventWithUrl("imax_video_player_prepared", getAdCallback(), getVideoUrl());
    }

    @CallSuper protected void trackPlayComplete() {
        UiEvents.reportEventWithUrl("imax_video_play_complete", getAdCallback(), getVideoUrl());
    }

    protected String getAdCallback() {
        return adBean != null ? adBean.getAdCb() : "";
    }

    /**
     * Uses the first config's video url, falls back to its cid as a string when the url is empty,
     * and returns an empty string when there is no first config.
     */
    protected String getVideoUrl() {
        return adBean != null && adBean.configs != null && adBean.configs.size() > 0
                && adBean.configs.get(0) != null
                ? (!TextUtils.isEmpty(adBean.configs.get(0).video.url) ? adBean.configs.get(0).video.url : String.valueOf(adBean.configs.get(0).video.cid)) : "";
    }
}
