/*
 * Feeds live-room watch-time recording from player events: after attaching, it subscribes to
 * play/pause and background-play events and routes them through an internal WatchTimeListener to
 * LiveWatchTimeController. A playing flag shared with the listener means a recording is started
 * and stopped at most once per transition. onDestroy stops any recording still running, and the
 * background flag becomes the record type passed on each call.
 */
package com.bilibili.norraria.videoliveplayer.watchtime;

import app.player.BasePlayerAdapter2;
import app.player.LiveLog;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;

import org.jetbrains.annotations.NotNull;

public class LiveListAutoPlayerWatchTimeAdapter extends BasePlayerAdapter2 {

    private boolean backgroundPlay = false;
    private boolean playing = false;

    @Override
    public void onAttach() {
        super.onAttach();
        forwardEvent(this, new String[]{"BasePlayerEventPlayPauseToggle", "BasePlayerEventIsBackgroundPlay"});
    }

    @Override
    public void onEvent(String type, Object... args) {
        super.onEvent(type, args);
        if ("BasePlayerEventPlayPauseToggle".equals(type)) {
            // Play/pause toggles are ignored when the resolve params' source is "vupload".
            if (isVupload()) {
                LiveLog.logInfo("LiveListAutoPlayerWatchTimeAdapter", () -> "isRoundStatus return");
                return;
            }
            boolean isPlaying = (Boolean) args[0];
            // args[0] is the new playing state: true starts a recording through onProgress, false
            // stops it through onStart.
            if (isPlaying) {
                watchTimeCallback.onProgress(2, getBackgroundPlayState());
            } else {
                watchTimeCallback.onStart(2, getBackgroundPlayState());
            }
            LiveLog.logInfo("LiveListAutoPlayerWatchTimeAdapter", () -> "BasePlayerEventPlayPauseToggle, mIsPlaying = " + isPlaying);
        } else if ("BasePlayerEventIsBackgroundPlay".equals(type)) {
            // The flag is stored first so that getBackgroundPlayState reports the new value; both
            // branches end in updatePlayType on the controller.
            backgroundPlay = (Boolean) args[0];
            if (backgroundPlay) {
                watchTimeCallback.onPause(2, getBackgroundPlayState());
            } else {
                watchTimeCallback.onStop(2, getBackgroundPlayState());
            }
            LiveLog.logInfo("LiveListAutoPlayerWatchTimeAdapter", () -> "BasePlayerEventPlayPauseToggle, isBackgroundPlay = " + backgroundPlay);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the recording if one is active, so none outlives the adapter.
        watchTimeCallback.onStart(2, getBackgroundPlayState());
        LiveLog.logInfo("LiveListAutoPlayerWatchTimeAdapter", () -> "onActivityDestroy2");
        super.onDestroy();

    }

    private WatchTimeListener watchTimeCallback = new WatchTimeListener() {
        @Override
        public void onStart(int playerType,  int recordType) {
            // Stops the current recording; when nothing is playing it only logs and returns, so a
            // repeated stop does nothing.
            if (!playing) {
                LiveLog.logInfo("LiveListAutoPlayerWatchTimeAdapter", () -> "onStop, lastPlayState is stop ,so return");
                return;
            }
            playing = false;
            LiveWatchTimeController.INSTANCE.stopRecord();
        }

        @Override
        public void onProgress(int playerType,  int recordType) {
            // Starts a recording only on the transition from not playing, building the request
            // body from the params, player type, record type and screen mode.
            if (playing) {
                LiveLog.logInfo("LiveListAutoPlayerWatchTimeAdapter", () -> "onPlaying, lastPlayState is playing ,so return");
                return;
            }
            playing = true;
            ParamsAccessor accessor = ParamsAccessor.create(getPlayerParams());
            LiveWatchTimeController.INSTANCE.startRecord(accessor,
                    LiveWatchTimeController.INSTANCE.buildBody(accessor, playerType, recordType, getScreenModeType()));
        }

        @Override
        public void onPause(int playerType,  int recordType) {
            LiveWatchTimeController.INSTANCE.updatePlayType(playerType, recordType);
        }

        @Override
        public void onStop(int playerType,  int recordType) {
            LiveWatchTimeController.INSTANCE.updatePlayType(playerType, recordType);
        }

        @Override
        public void onError(@NotNull String errorMessage) {
            // errors are ignored here
        }

    };

    private int getBackgroundPlayState() {
        // Background playback maps to 3 and foreground to 0; this is the recordType passed with
        // each play, pause and stop callback in this class.
        return backgroundPlay ? 3 : 0;
    }

    private Boolean isVupload() {
        PlayerParams mPlayerParams = getPlayerParams();
        if (mPlayerParams == null) {
            return false;
        }
        return "vupload".equals(mPlayerParams.videoParams.getResolveParams().mFrom);
    }


    private int getScreenModeType() {
        // The vertical-full flag in the params overrides the screen mode and gives 2; otherwise
        // LANDSCAPE gives 3, VERTICAL_FULLSCREEN 2 and anything else 1.
        boolean isVertical = (Boolean) ParamsAccessor.create(getPlayerParams())
                .getParam("bundle_key_player_params_live_is_vertical_full", false);
        if (isVertical) {
            return 2;
        }

        switch (getScreenMode()) {
            case LANDSCAPE:
                return 3;
            case VERTICAL_FULLSCREEN:
                return 2;
            default:
                return 1;
        }
    }

}
