/*
 * Connects the player to two kinds of controller. It hands a vertical or landscape callback object
 * to whichever overlay controller gets installed. Those callbacks answer queries for play state,
 * position, duration, buffer and title, and route seek, toggle and next-episode actions back into
 * the adapter. Two interaction-episode flags are read from the params bundle when the activity is
 * created, and they override the normal next-episode rules in enablePlayerNext, hasNextEpisode and
 * playNext. mSwitchingPage is set when playNext starts a resource switch and is cleared by the
 * next onPrepared, so repeated next taps in between are ignored.
 */
package com.bilibili.bangumi.player.basic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.VideoPlayDirector;

import com.bilibili.lib.account.BiliAccount;

import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.DemandVerticalController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BangumiBaseBasicPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    private static final String TAG = "DefaultBasicPlayerAdapter";

    /**
     * True from a playNext that switched resources until the next onPrepared; while it is true,
     * playNext returns at once.
     */
    private boolean mSwitchingPage = false;
    /**
     * Cached result of hasNextEpisode, refreshed in onPrepared and on page-change or video-update
     * events.
     */
    private boolean mMoreEp;
    /**
     * Both interaction flags are filled only by readFromPlayParam and stay false when the bundle
     * lacks their keys.
     */
    private boolean mHasInteracton = false;
    private boolean mIsLastInteractionEp = false;


    public BangumiBaseBasicPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // These are the two events that onEvent uses to refresh mMoreEp.
        registerEvent(this,
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventOnVideoUpdate"
        );

    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // Prepared media means any page switch started by playNext has finished, so next is
        // accepted again.
        this.mSwitchingPage = false;
        mMoreEp = hasNextEpisode();

    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The flags are read once here, so later changes to the bundle are not picked up.
        readFromPlayParam();
    }

    private void readFromPlayParam() {
        PlayerParams params = getPlayerParams();
        if (params != null) {
            ParamsBundle bundle = getParamsAccessor();
            // The default false keeps the Boolean cast from unboxing null when the key is absent.
            mHasInteracton = (Boolean) bundle.getValue("bundle_key_bangumi_has_interaction_ep", false);
            mIsLastInteractionEp = (Boolean) bundle.getValue("bundle_key_bangumi_is_interaction_last_ep", false);
        }
    }

    public ParamsBundle getParamsAccessor() {
        return ParamsBundle.fromParams(getPlayerParams());
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        // DemandLandscapeController and PlayerControllerView both receive the landscape callback.
        // The callbacks are attached before the superclass handles the change.
        if (newController instanceof DemandVerticalController) {
            ((DemandVerticalController) newController).setCallback(mVerticalPlayerController);
        } else if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setPlayerCallback(mLandscapeController);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setPlayerCallback(mLandscapeController);
        }
        super.onMediaControllerChanged(oldController, newController);
    }

    /**
     * On an interaction episode, next is enabled unless this is the last interaction episode.
     * Otherwise the director decides, with the page list as a fallback, and completion mode 4
     * enables next in both cases.
     */
    protected boolean enablePlayerNext() {
        if (mHasInteracton) {
            return !mIsLastInteractionEp;
        } else {
            VideoPlayDirector director = mPlayerController.getDirector();
                    /* 当播放完成的时候存在下一页或播放顺序为列表循环的时候，下一集为启用状态 */
            if (director != null) {
                return director.isPlayable() || isCompleteActionLoop();
            } else {
                return hasNextEpisode() || isCompleteActionLoop();
            }
        }
    }

    private boolean isLogin() {
        return BiliAccount.getInstance(getContext()).isLoggedIn();
    }

    /**
     * The buffered fraction is the async position divided by the duration, for example 30000 /
     * 120000 = 0.25. A non-positive position returns 0 without dividing.
     */
    protected float getBufferedPercentage() {
        float bufferedPercent = 0;
        if (mPlayerController != null) {
            int percent = mPlayerController.getOrDefault("GetAsyncPos", 0);
            if (percent > 0) {
                bufferedPercent = percent / (float) getDuration();
            }
        }
        return bufferedPercent;
    }

    /**
     * Starts from the bundle title, which defaults to "". Outside page mode 1, an episode replaces
     * it with the show index and appends " - page title" when one exists, so index "3" with title
     * "Foo" gives "3 - Foo". With no selector or params, the result is null.
     */
    protected String getTitle() {
        String result = null;
        PageSelector selector = getPlayerParamsHolder();
        if (selector != null) {
            PlayerParams params = selector.params;
            if (params != null) {
                ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
                result = (String) ParamsBundle.fromParams(params).getValue("bundle_key_player_params_title", "");
                if (getPageMode() != 1) {
                    if (params.isEpisode()) {
                        if (!TextUtils.isEmpty(resolveParams.mPageShowIndex)) {
                            result = resolveParams.mPageShowIndex;
                            if (!TextUtils.isEmpty(resolveParams.mPageTitle)) {
                                result = String.format(Locale.US, "%s - %s", result, resolveParams.mPageTitle);
                            }
                        }
                    }


                }

            }
        }
        return result;
    }

    /**
     * Defaults to 2 when the bundle has no page mode, so the default takes the episode-title path
     * in getTitle.
     */
    private int getPageMode() {
        return (Integer) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_page_mode", 2);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventPlayingPageChanged".equals(event) || "BasePlayerEventOnVideoUpdate".equals(event)) {
            mMoreEp = hasNextEpisode();
        }
    }

    /**
     * Returns false without a params holder and always true on an interaction episode. Otherwise
     * it returns true when the selected index is before the last page: with 5 pages, index 3 gives
     * true and index 4 gives false.
     */
    private boolean hasNextEpisode() {
        if (getPlayerParamsHolder() == null) {
            return false;
        }
        if (mHasInteracton) {
            return true;
        }
        int index = getPlayerParamsHolder().getSelectedIndex();
        ResolveResourceParams[] pageList = getPlayerParamsHolder().params.videoParams.getResolveParamsArray();
        return pageList != null && pageList.length > 0 && index < (pageList.length - 1);
    }

    /**
     * Callback for the vertical controller; each method delegates to this adapter.
     */
    protected DemandVerticalController.PlayerControlCallback mVerticalPlayerController = new DemandVerticalController.PlayerControlCallback() {
        @Override
        public boolean isPlaying() {
            return BangumiBaseBasicPlayerAdapter.this.isPlaying();
        }

        @Override
        public int getCurrentPosition() {
            return BangumiBaseBasicPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return BangumiBaseBasicPlayerAdapter.this.getDuration();
        }

        @Override
        public float getBufferedPercent() {
            return BangumiBaseBasicPlayerAdapter.this.getBufferedPercentage();
        }

        @Override
        public void reportEvent(String event, Object... args) {
            postEvent(event, args);
        }

        @Override
        public void seekTo(int position) {
            BLog.i(TAG, "DemandMediaController: seek from gesture " + position);
            // Gesture seeks are logged before seeking so they can be told apart in the log.
            seek(position);
        }

        @Override
        public void togglePlayPause() {
            handleTogglePlay();
        }

    };


    /**
     * Callback for landscape-style controllers, adding title, back press and next-episode
     * handling.
     */
    private DemandLandscapeController.PlayerCallback mLandscapeController = new DemandLandscapeController.PlayerCallback() {
        @Override
        public void onBackPressed() {
            performBackPressed();
        }

        @Override
        public CharSequence getTitle() {
            return BangumiBaseBasicPlayerAdapter.this.getTitle();
        }

        @Override
        public boolean isPlaying() {
            return BangumiBaseBasicPlayerAdapter.this.isPlaying();
        }

        @Override
        public int getCurrentPosition() {
            return BangumiBaseBasicPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return BangumiBaseBasicPlayerAdapter.this.getDuration();
        }

        @Override
        public float getBufferPercent() {
            return BangumiBaseBasicPlayerAdapter.this.getBufferedPercentage();
        }

        @Override
        public void sendEvent(String event, Object... args) {
            postEvent(event, args);
        }

        @Override
        public void onSeekProgress(int progress) {
            BLog.i(TAG, "DemandLandscapeMediaController: seek from gesture " + progress);
            seek(progress);
        }

        @Override
        public void togglePlay() {
            handleTogglePlay();
        }

        @Override
        public void playNext() {
            // Ignores next while a switch is already in progress or no controller exists.
            if (mSwitchingPage || mPlayerController == null) {
                return;
            }

            if (mHasInteracton) {
                // Interaction episodes request the next episode through an extra event instead of
                // switching here.
                feedExtraEvent(50007);
            } else {
                VideoPlayDirector director = mPlayerController.getDirector();
                if (director != null) {
                    // The director advances unless the current video's page index is 3, and it is
                    // told whether loop completion is on.
                    if (director.getCurrentVideo() == null || director.getCurrentVideo().getPageIndex() != 3) {
                        director.playNext(isCompleteActionLoop());
                    }
                } else {
                    // A negative return means no switch happened, so the switching flag stays
                    // false.
                    int nextPage = mPlayerController.switchToNextResource(false);
                    if (nextPage >= 0) {
                        mSwitchingPage = true;
                        ResolveResourceParams[] pageList = mPlayerController.getPlayerContext().params.videoParams.getResolveParamsArray();
                        // The buffering view is shown only for pages after the first. When the
                        // index runs past the end in loop mode, playback restarts at page 0: with
                        // 4 pages, nextPage 4 calls startPlaybackAt(0).
                        if (pageList != null && nextPage > 0) {
                            showBufferingView();
                            if (nextPage >= pageList.length && isCompleteActionLoop()) {
                                mPlayerController.startPlaybackAt(0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean hasNext() {
            return enablePlayerNext();
        }

    };

    /**
     * Loop completion means completionMode equals 4; without params it is false.
     */
    private boolean isCompleteActionLoop() {
        PlayerParams pm = getPlayerParams();
        return pm != null && pm.videoParams.completionMode == 4;
    }

    private void handleTogglePlay() {
        // The event carries the playing state from before the toggle, so listeners see the state
        // at the moment of the click.
        postEvent("BasePlayerEventOnPlayerButtonClick", isPlaying());
        togglePlay();
    }
}
