/*
 * Watches playback stalls and, when the network looks too slow, offers a one-tap switch to the
 * quality entry just before the current one in the resource's quality list. Buffering starts that
 * arrive through events are timestamped in a list. A 6 s timer after each start, or a burst of ten
 * starts, can trigger the tip. Seeks, a fresh prepare and buffering-end signals clear that history
 * or cancel the pending timer. The tip is skipped in vertical play, in audio-only play and before
 * prepare, and is shown at most twice, five minutes apart.
 */
package tv.danmaku.biliplayer.features.quality;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.AppResources14;
import app.player.NeuronsEventReporter;
import app.player.PlayerContext2;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 记录卡顿
 */
public class BufferingRecordPlayerAdapter extends QualitySwitchablePlayerAdapter {
    /**
     * Five minutes in milliseconds (300000), the least gap between the first and the second tip.
     */
    private static final int FIVE_MINUTE = 5 * 60 * 1000;
    /**
     * Number of recorded buffering starts that triggers the burst check in recordBuffering; also
     * used as the list's initial capacity.
     */
    private static final int BAD_NETWORK_BUFFERING_COUNT = 10;

    /**
     * Times (elapsedRealtime) at which a tip was shown. Entries are only added, so this caps tips
     * at two per adapter, and the second needs five minutes after the first.
     */
    private List<Long> mShowCount = new ArrayList<>();
    /**
     * Start times of recent buffering spells, created on the first one. It is cleared on prepare,
     * on seek, when the 6 s check fires and when a burst tip is shown, so only stalls from the
     * current stretch of playback add up.
     */
    private List<Long> mBufferingTimes;
    /**
     * True from a buffering start until a buffering end; the delayed check reads it to see whether
     * the stall is still going.
     */
    private boolean mIsBuffering;
    /**
     * Set from the audio-switch event; while true no tip is shown, and a visible one is dismissed
     * when it turns true.
     */
    private boolean mIsAudioPlaying = false;
    private String mBadNetworkQualityStr;
    private PlayerToast mPlayerToast = null;

    public BufferingRecordPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);

    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "DemandPlayerEventMediaProgressSeeked",
                "BasePlayerEventVideoBuffering",
                "BasePlayerEventVideoBufferingEnd",
                "DemandPlayerEventAudioPlaySwitch");
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // A newly prepared source starts with no buffering history, so earlier stalls cannot add
        // up with new ones.
        super.onPrepared(mp);
        if (mBufferingTimes != null) {
            mBufferingTimes.clear();
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("DemandPlayerEventMediaProgressSeeked".equals(event)) {
            // Buffering right after a seek is expected, so the history is dropped rather than
            // counted as network trouble.
            if (mBufferingTimes != null) {
                mBufferingTimes.clear();
            }
        } else if (event.equals("BasePlayerEventVideoBuffering")) {
            // Stalls before prepare, such as initial loading, are not recorded.
            if (isPrepared()) {
                recordBuffering();
            }
        } else if (event.equals("BasePlayerEventVideoBufferingEnd")) {
            if (isPrepared()) {
                mIsBuffering = false;
                // Cancels the pending 6 s check, so a stall that ended in time shows nothing.
                removeCallbacks(mRecordBufferTime);
            }
        } else if ("DemandPlayerEventAudioPlaySwitch".equals(event) && args.length > 0 && args[0] instanceof Boolean) {
            mIsAudioPlaying = (Boolean) args[0];
            if (mIsAudioPlaying) {
                PlayerToastFactory.postDismiss(this, mPlayerToast);
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle bundle) {
        boolean ret = super.onInfo(mp, what, extra, bundle);
        // Same stop as the buffering-end event, for the end reported by the player itself; either
        // path may arrive, and repeating it does no harm.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mIsBuffering = false;
            removeCallbacks(mRecordBufferTime);
        }
        return ret;
    }

    /**
     * Runs 6 s after the latest buffering start. If buffering is still on, that single long stall
     * is enough for a tip. The history is cleared first so these starts do not also count toward
     * the ten-start burst.
     */
    private Runnable mRecordBufferTime = new Runnable() {
        @Override
        public void run() {
            if (mIsBuffering == true) {
                if (mBufferingTimes != null) {
                    mBufferingTimes.clear();
                }
                showBadNetworkTips();
            }
        }
    };

    /**
     * Hides the quality list and controllers, then, if the current quality has an entry before it
     * in the list, shows an action toast offering that entry.
     */
    private void showBadNetworkTips() {
        if (isVerticalPlaying() || !isPrepared() || isActionAutoClicked() || mIsAudioPlaying) {
            return;
        }

        // This runs before the checks below, so the panels are hidden even when no tip follows.
        hideMediaQualityItems();
        hideMediaControllers();
        Activity activity = getActivity();
        VideoViewParams videoParams;
        PageSelector playerParamsHolder = getPlayerParamsHolder();
        if (activity == null || playerParamsHolder == null || playerParamsHolder.params == null || playerParamsHolder.params.videoParams == null) {
            return;
        }

        videoParams = playerParamsHolder.params.videoParams;
        MediaResource resource = videoParams.getMediaResource();
        if (resource == null || resource.getCurrentPlayIndex() == null) {
            return;
        }

        playerParamsHolder = getPlayerParamsHolder();
        if (playerParamsHolder == null) {
            return;
        }
        videoParams = playerParamsHolder.params.videoParams;
        resource = videoParams.getMediaResource();
        if (resource == null || resource.vodIndex == null) {
            return;
        }

        List<PlayIndex> indexList = resource.vodIndex.videoList;
        PlayIndex currentPlayIndex = resource.getCurrentPlayIndex();
        if (indexList == null || indexList.size() == 0 || currentPlayIndex == null) {
            return;
        }

        // Position of the current quality in the list, matched by typeTag; with several matches
        // the last wins, and -1 means no match.
        int backtoPosition = -1;
        int size = indexList.size();
        for (int i = 0; i < size; i++) {
            PlayIndex playIndex = indexList.get(i);
            if (TextUtils.equals(currentPlayIndex.typeTag, playIndex.typeTag)) {
                backtoPosition = i;
            }
        }
        // -1 (not found) or 0 (already the first entry) leaves nothing one step before, so no tip.
        // For example, with four entries and the current one at 2, the tip offers entry 1.
        if (backtoPosition <= 0) {
            return;
        }

        // Rate limit: with the first tip at 0 ms, a second is allowed only from 300000 ms on, and
        // none after that.
        if (mShowCount.size() == 1) {
            long preShowCountTime = mShowCount.get(0);
            long currentTime = SystemClock.elapsedRealtime();
            if ((currentTime - preShowCountTime) < FIVE_MINUTE) {
                return;
            }
        } else if (mShowCount.size() >= 2) {
            return;
        }

        // Recorded before the toast is built, so the limit counts a tip whether or not it is
        // tapped.
        mShowCount.add(SystemClock.elapsedRealtime());

        // Kept as finals for the listener below, which switches to exactly this entry when tapped.
        final int lowerQuality = backtoPosition - 1;
        final PlayIndex lowerQualityPlayInfo = indexList.get(lowerQuality);
        mBadNetworkQualityStr = lowerQualityPlayInfo.description;
        mPlayerToast = PlayerToastFactory.createActionToast(
                BiliContext.getApplication().getString(AppResources14.Strings.quality_switch_bad_network) + mBadNetworkQualityStr,
                getContext().getString(AppResources14.Strings.player_switch_now),
                new PlayerToast.ToastActionListener() {

                    @Override
                    public void onAction(int action) {
                        // Click reports use "2" in landscape and "4" otherwise; dismiss reports
                        // use "1" and "3", and the shown report uses "1" and "2".
                        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_networkslow_quality_click", "click",
                                isInLandscapeScreenMode() ? "2" : "4", "");
                        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.toast-networkslow.click.player", "interaction", "2"));
                        // Calls the parent's quality switch directly with the entry's position and
                        // info, then confirms with a short toast naming that entry.
                        BufferingRecordPlayerAdapter.super.onQualityItemSelected(lowerQuality, lowerQualityPlayInfo);
                        PlayerToastFactory.postShow(BufferingRecordPlayerAdapter.this, PlayerToastFactory.createLeftToast(
                                BiliContext.getApplication().getString(AppResources14.Strings.quality_switch_now) + mBadNetworkQualityStr));

                    }

                    @Override
                    public void onDismiss() {
                        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_networkslow_quality_click", "click",
                                isInLandscapeScreenMode() ? "1" : "3", "");
                        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.toast-networkslow.click.player", "interaction", "1"));
                    }
                });
        PlayerToastFactory.postShow(this, mPlayerToast);
        // The shown reports go out once per posted tip, after the toast is queued.
        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_networkslow_quality_show", "show", isInLandscapeScreenMode() ? "1" : "2", "");
        NeuronsEventReporter.reportNetworkSlowToast();
    }


    /**
     * Marks a stall as ongoing and logs its start time.
     */
    private void recordBuffering() {
        mIsBuffering = true;
        if (mBufferingTimes == null) {
            mBufferingTimes = new ArrayList<>(BAD_NETWORK_BUFFERING_COUNT);
        }
        long currentTime = SystemClock.elapsedRealtime();
        mBufferingTimes.add(currentTime);

        // Once ten starts are recorded, a span of 60 s or more from the oldest drops that oldest
        // entry and shows nothing. A span under 60 s shows the tip and clears the list. For
        // example, ten starts over 40 s give a tip, ten over 70 s do not. No 6 s check is
        // scheduled on this path.
        if (mBufferingTimes.size() >= BAD_NETWORK_BUFFERING_COUNT) {
            long startBufferingTime = mBufferingTimes.get(0);
            int totalBufferRecordTime = 60 * 1000;
            if (SystemClock.elapsedRealtime() - startBufferingTime >= totalBufferRecordTime) {
                mBufferingTimes.remove(0);
            } else {
                showBadNetworkTips();
                mBufferingTimes.clear();
            }
        } else {
            // Removing first keeps at most one pending check, so each new start pushes the
            // deadline to 6 s after it.
            removeCallbacks(mRecordBufferTime);
            postDelay(mRecordBufferTime, 6000);
        }
    }
}
