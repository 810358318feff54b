/*
 * Links an inline autoplay video in a feed ad card to progress reporting and a timed
 * download-button animation. bindItem resets the per-card state and builds a
 * VideoProgressReporter. Player callbacks then arrive through onReceivedPlayerEvent, which records
 * progress, forwards numbered events to the reporter and may animate the button. A local broadcast
 * receiver, registered once per holder, keeps the bound video's last play position, and that
 * position is handed to an AdVideoFragment when event 104 arrives. bindItem must run before any
 * player event, since the reporter it creates is used without a null check.
 */
package com.bilibili.ad.adview.feed.inline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.AdCardProvider;
import app.player.AdVideoFragment;
import app.BizParams;
import app.player.IdGenerator;
import app.R;
import app.player.VideoProgressReporter;

import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.VideoBean;
import com.bilibili.adcommon.widget.AdDownloadActionButton;

public abstract class CommonAutoPlayerHolder extends FeedAdSectionViewHolder implements
    PlayerEventListener {

    /**
     * Last fragment passed with a player event; subclasses read its progress when a click happens.
     */
    @Nullable protected Fragment fragment;
    protected ViewGroup playerContainer;
    /**
     * Copied from the video on each bind; when false the button is never animated by event 102.
     */
    protected boolean canBtnDyc = true;
    /**
     * Progress threshold for the button animation; zero or less turns event 102 handling off.
     */
    protected int btnDycTime;
    @Nullable
    protected VideoBean video;
    protected int playProgress;
    protected AdDownloadActionButton downloadButton;

    private BroadcastReceiver positionReceiver;
    private boolean hasAutoPlayed;
    private VideoProgressReporter adTracker;
    private String adCb;
    private String videoUrl;
    /**
     * Filled from the position broadcast and handed to AdVideoFragment on event 104.
     */
    private int playPosition = 0;// 保存播放进度
    /**
     * Keeps onPlayStart to at most one call per binding.
     */
    private boolean playerReported;

    public CommonAutoPlayerHolder(View view) {
        super(view);
        Context context = view.getContext();
        // Uses a literal tag when the view has no context.
        String containerTag =
            context != null ? context.getResources().getString(R.string.list_play_container_tag)
                : "list_player_container";
        playerContainer = view.findViewWithTag(containerTag);

        // Replaces the layout's id with one from IdGenerator.nextId().
        playerContainer.setId(IdGenerator.nextId());
    }

    @CallSuper
    @Override
    protected void bindItem(FeedAdInfo adInfo, int position) {
        // Returns before any reset, so video, the counters and the reporter from the previous card
        // stay as they were.
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) {
            return;
        }

        Card card = adInfo.extra.card;
        video = card.video;

        if (video != null) {
            canBtnDyc = video.isCanBtnDyc();
            btnDycTime = video.getBtnDycTime();
        }

        // Reset so a recycled holder reports the start again and may animate the button again for
        // the new card.
        playerReported = false;
        hasAutoPlayed = false;
        playProgress = 0;
        playPosition = 0;

        registerPositionReceiver();

        adCb = adInfo.getAdCb();
        if (video != null) videoUrl = video.getUrl();

        // 初始化上报工具
        adTracker = new VideoProgressReporter(adInfo);
    }

    // 接收当前视频的播放位置广播
    private void registerPositionReceiver() {
        // The null check stops repeated binds from registering a second receiver.
        if (positionReceiver == null) {
            IntentFilter filter = new IntentFilter("action_position");
            LocalBroadcastManager.getInstance(itemView.getContext())
                .registerReceiver(positionReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent != null && TextUtils.equals(intent.getAction(), "action_position")) {
                            int position = intent.getIntExtra("position", 0);
                            int bizid = intent.getIntExtra("bizid", 0);
                            // Drops broadcasts for other videos and any with bizid 0, which is
                            // also the default when the extra is absent.
                            if (video == null || video.getBizid() != bizid || bizid == 0) return;
                            playPosition = position;
                            AdEventReporter.reportVideoUpdate(adCallback);
                        }
                    }
                }, filter);
        }
    }

    @Override public AdCardProvider.AdClickSource getClickSource() {
        AdCardProvider.AdClickSource playerParams = super.getClickSource();
        // The anonymous BizParams reads video and playProgress when asked, not when built, so it
        // sees later updates.
        playerParams.setBizParams(new BizParams() {
            @Override public String getBizId() {
                return video != null ? String.valueOf(video.bizid) : "";
            }

            @Override public int getPlayProgress() {
                return playProgress;
            }
        });
        return playerParams;
    }

    @Override public void onReceivedPlayerEvent(@Nullable Fragment fragment, int event,
        @Nullable Object[] data) {
        this.fragment = fragment;

        switch (event) {
            case 101:
                if (data != null && data.length > 0) {
                    int playProgress = (int) data[0];
                    // Negative progress is clamped, so -1 becomes 0.
                    this.playProgress = playProgress < 0 ? 0 : playProgress;
                }

                // A subclass onClick may overwrite playProgress with the fragment's own progress.
                onClick(itemView);
                break;

            case 104:
                if(fragment instanceof AdVideoFragment){
                    ((AdVideoFragment) fragment).setPlayPosition(playPosition);
                }

                if(!playerReported){
                    adTracker.onPlayStart(adCb, videoUrl);
                    playerReported = true;
                }
                break;

            // Events 105 and 112 to 116 each map to one reporter callback; unlisted codes fall
            // through to default and do nothing.
            case 105:
                adTracker.onProcess4(adCb, videoUrl);
                break;

            case 112:
                adTracker.onPlay5s(adCb, videoUrl);
                break;

            case 113:
                adTracker.onPlay3s(adCb, videoUrl);
                break;

            case 114:
                adTracker.onProcess3(adCb, videoUrl);
                break;

            case 115:
                adTracker.onProcess2(adCb, videoUrl);
                break;

            case 116:
                adTracker.onProcess1(adCb, videoUrl);
                break;

            case 102:
                // Skipped once the button has animated for this binding; data must hold a
                // visibility flag then an integer progress.
                if (btnDycTime > 0 && !hasAutoPlayed && data != null && data.length > 1) {
                    autoPlayIfVisible((Boolean) data[0], (Integer) data[1]);
                }
                break;

            default:
                break;
        }
    }

    private void autoPlayIfVisible(boolean visible, int playProgress) {
        // With btnDycTime 5, progress 4 does nothing, while progress 5 or more on a visible card
        // animates the button once.
        if (btnDycTime > 0 && canBtnDyc && visible && playProgress >= btnDycTime) {
            downloadButton.animateState();
            hasAutoPlayed = true;
        }
    }
}
