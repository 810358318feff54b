/*
 * Connects the player's on-demand controller views to playback. Two callback objects forward
 * position, duration, buffering, seek, toggle and event calls to this adapter, and
 * onMediaControllerChanged hands the matching one to each new controller. The landscape callback
 * also drives next-page playback: it prefers a VideoPlayDirector and otherwise steps through the
 * resolved resource array. mSwitchingPage blocks further next requests from the moment a switch
 * starts until onPrepared clears it. Titles are built from the params bundle and the current
 * page's index and title.
 */
package tv.danmaku.biliplayer.demand;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.account.BiliAccount;

import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import common.R;
import com.bilibili.commons.StringUtils;
import app.player.VideoPlayDirector;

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
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BaseBasicPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    private static final String TAG = "DefaultBasicPlayerAdapter";
    private boolean mSwitchingPage = false;
    /**
     * Vertical controller callback in which every method delegates to the adapter; seeks are
     * logged before they run.
     */
    protected DemandVerticalController.PlayerControlCallback mVerticalPlayerController = new DemandVerticalController.PlayerControlCallback() {
        @Override
        public boolean isPlaying() {
            return BaseBasicPlayerAdapter.this.isPlaying();
        }

        @Override
        public int getCurrentPosition() {
            return BaseBasicPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return BaseBasicPlayerAdapter.this.getDuration();
        }

        @Override
        public float getBufferedPercent() {
            return BaseBasicPlayerAdapter.this.getBufferedPercentage();
        }

        @Override
        public void reportEvent(String event, Object... args) {
            BaseBasicPlayerAdapter.this.postEvent(event, args);
        }

        @Override
        public void seekTo(int msec) {
            BLog.i(TAG, "DemandMediaController: seek from gesture " + msec);
            BaseBasicPlayerAdapter.this.seek(msec);
        }

        @Override
        public void togglePlayPause() {
            BaseBasicPlayerAdapter.this.handleTogglePlay();
        }
    };

    public BaseBasicPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // These two events make onEvent refresh mMoreEp.
        registerEvent(this, "BasePlayerEventPlayingPageChanged", "BasePlayerEventOnVideoUpdate");
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // Preparing a new item ends any page switch that playNext started, so next requests are
        // accepted again.
        mSwitchingPage = false;
        mMoreEp = hasNextEpisode();
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldCtr, OverlayController newCtr) {
        // The types are checked in order and the first match wins. Vertical controllers get the
        // vertical callback, while landscape controllers and PlayerControllerView share the
        // landscape one. Any other type gets no callback.
        if (newCtr instanceof DemandVerticalController) {
            ((DemandVerticalController) newCtr).setCallback(mVerticalPlayerController);
        } else if (newCtr instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newCtr).setPlayerCallback(mLandscapeController);
        } else if (newCtr instanceof PlayerControllerView) {
            ((PlayerControllerView) newCtr).setPlayerCallback(mLandscapeController);
        }
        super.onMediaControllerChanged(oldCtr, newCtr);
    }

    private DemandLandscapeController.PlayerCallback mLandscapeController = new DemandLandscapeController.PlayerCallback() {
        @Override
        public void onBackPressed() {
            performBackPressed();
        }

        @Override
        public CharSequence getTitle() {
            return BaseBasicPlayerAdapter.this.getTitle();
        }

        @Override
        public boolean isPlaying() {
            return BaseBasicPlayerAdapter.this.isPlaying();
        }

        @Override
        public int getCurrentPosition() {
            return BaseBasicPlayerAdapter.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return BaseBasicPlayerAdapter.this.getDuration();
        }

        @Override
        public float getBufferPercent() {
            return BaseBasicPlayerAdapter.this.getBufferedPercentage();
        }

        @Override
        public void sendEvent(String event, Object... args) {
            BaseBasicPlayerAdapter.this.postEvent(event, args);
        }

        @Override
        public void onSeekProgress(int msec) {
            BLog.i(TAG, "DemandLandscapeMediaController: seek from gesture " + msec);
            seek(msec);
        }

        @Override
        public void togglePlay() {
            handleTogglePlay();
        }

        @Override
        public void playNext() {
            // Ignored while an earlier switch has not yet reached onPrepared, or when there is no
            // controller.
            if (mSwitchingPage || mPlayerController == null) {
                return;
            }
            VideoPlayDirector pd = mPlayerController.getDirector();
            if (pd != null) {
                // When a director exists, it alone chooses the next item and receives the loop
                // flag. The one exception is a current video at page index 3, which stops here.
                if (pd.getCurrentVideo() != null && pd.getCurrentVideo().getPageIndex() == 3) {
                    return;
                }
                pd.playNext(isCompleteActionLoop());
                return;
            }
            // Without a director, the controller steps to the next resource, and a negative index
            // means nothing switched. The flag is set for any non-negative index, before the
            // checks below run.
            int currentIndex = mPlayerController.switchToNextResource(false);
            if (currentIndex >= 0) {
                mSwitchingPage = true;
                ResolveResourceParams[] resources = mPlayerController.getPlayerContext().params.videoParams.getResolveParamsArray();
                if (resources != null && currentIndex > 0) {
                    showBufferingView();
                    // An index at or beyond the array length restarts from page 0 only in
                    // completion mode 4. For example, with 3 resources, index 3 goes back to page
                    // 0.
                    if (currentIndex >= resources.length) {
                        if (isCompleteActionLoop()) {
                            //loop all pages if needed.
                            mPlayerController.startPlaybackAt(0);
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
     * With a director, next is offered when the director reports playable. Without one, next is
     * offered when a later page exists. Completion mode 4 enables it in both cases.
     * mPlayerController is expected to be set.
     */
    protected boolean enablePlayerNext() {
        VideoPlayDirector pd = mPlayerController.getDirector();
        if (pd != null) {
            return pd.isPlayable() || isCompleteActionLoop();
        }
        return hasNextEpisode() || isCompleteActionLoop();
    }

    /**
     * Cached result of hasNextEpisode, refreshed on prepare and on the page-change and
     * video-update events.
     */
    private boolean mMoreEp;

    private boolean isLogin() {
        return BiliAccount.get(getContext()).isLoggedIn();
    }

    protected float getBufferedPercentage() {
        float percentage = 0;
        if (mPlayerController != null) {
            // A positive async position gives the fraction of the duration, e.g. 30000 of 120000
            // ms is 0.25. Otherwise it stays 0.
            int asyncPos = mPlayerController.getOrDefault("GetAsyncPos", 0);
            if (asyncPos > 0) {
                percentage = (float) asyncPos / getDuration();
            }
        }
        return percentage;
    }

    /**
     * Returns null when there is no holder or params. Otherwise it starts from the bundle title,
     * which defaults to an empty string.
     */
    protected String getTitle() {
        String title = null;
        PageSelector holder = getPlayerParamsHolder();
        if (holder != null && holder.params != null) {
            PlayerParams pp = holder.params;
            ResolveResourceParams rrp = pp.videoParams.getResolveParams();
            ParamsBundle bundle = ParamsBundle.fromParams(pp);
            title = (String) bundle.getValue("bundle_key_player_params_title", (Object) "");
            // Episodes use the page index instead of the bundle title. A numeric index such as 2
            // is formatted with player_page_index_fmt, any other index is used as it is, and a
            // non-empty page title is appended after " - ". An empty index keeps the bundle title.
            if (pp.isEpisode()) {
                if (!TextUtils.isEmpty(rrp.mPageIndex)) {
                    title = rrp.mPageIndex;
                    if (StringUtils.isNumeric(rrp.mPageIndex)) {
                        title = getContext().getString(R.string.player_page_index_fmt, rrp.mPageIndex);
                    }
                    if (!TextUtils.isEmpty(rrp.mPageTitle)) {
                        title = String.format(Locale.US, "%s - %s", title, rrp.mPageTitle);
                    }
                }
            } else {
                // With season episodes, an empty title is looked up again under the same bundle
                // key. An expanded view shows only the page title. Otherwise the page title is put
                // in front, so P1 and Movie give P1-Movie.
                if (PlayerUgcVideoViewModel.hasSeasonEpisodes(getActivity())) {
                    if (title == null || title.isEmpty()) {
                        title = (String) bundle.getValue("bundle_key_player_params_title", (Object) "");
                    }
                } else if (PlayerUgcVideoViewModel.isExpanded(getActivity())) {
                    title = holder.params.videoParams.getResolveParams().mPageTitle;
                } else {
                    if (rrp != null && rrp.mPageTitle != null) {
                        title = holder.params.videoParams.getResolveParams().mPageTitle + "-" + title;
                    }
                }
            }
        }
        return title;
    }

    @Override
    public void onEvent(String eventId, Object... args) {
        if ("BasePlayerEventPlayingPageChanged".equals(eventId) || "BasePlayerEventOnVideoUpdate".equals(eventId)) {
            mMoreEp = hasNextEpisode();
        }
    }

    /**
     * True when the selected index comes before the last resolved page. For example, with 4 pages,
     * index 2 gives true and index 3 gives false. A null or empty array gives false.
     */
    private boolean hasNextEpisode() {
        boolean hasNext = false;
        PageSelector holder = getPlayerParamsHolder();
        if (holder != null) {
            int pos = getPlayerParamsHolder().getSelectedIndex();
            ResolveResourceParams[] resourceParams = getPlayerParamsHolder().params.videoParams.getResolveParamsArray();
            if (resourceParams != null && resourceParams.length > 0) {
                hasNext = pos < resourceParams.length - 1;
            }
        }
        return hasNext;
    }

    /**
     * True only for non-null params whose completion mode equals 4. playNext and enablePlayerNext
     * use it to allow wrapping back to the first page.
     */
    private boolean isCompleteActionLoop() {
        PlayerParams params = getPlayerParams();
        return params != null && params.videoParams.completionMode == 4;
    }

    private void handleTogglePlay() {
        // The event carries the playing state from before the toggle.
        postEvent("BasePlayerEventOnPlayerButtonClick", isPlaying());
        togglePlay();
    }
}
