/*
 * On a playback error, retries the current player or moves to the next one allowed by the codec
 * config strategy. It then restarts playback and seeks back to the last known position. It tracks
 * whether the activity is backgrounded and whether playback was paused there. This lets it pause
 * again after a recovery that happened in the background. The retry count lives in the codec
 * config's mode field, compared against its type, and is reset to 0 after a successful prepare.
 */
package tv.danmaku.biliplayer.demand;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.AppResources14.Strings;
import app.player.CodecConfigConverter;
import app.player.EventHub;
import app.player.PlayerContext2;

import com.bilibili.lib.media.resource.PlayerCodecConfig;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SwitchablePlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    private boolean mIsActivityPaused;
    /**
     * Whether playback was paused while the activity was in the background; updated by play-pause
     * events that arrive during the pause.
     */
    private boolean mIsPausedWhenBackground = false;
    private boolean mErrorInBackground = false;
    private int mLastPosition;
    private static final String TAG = SwitchablePlayerAdapter.class.getSimpleName();
    private int mReportLastPosition;
    /**
     * Reads the codec config when it runs, not when the runnable is posted.
     */
    private Runnable mSwitchRunnable = () -> SwitchablePlayerAdapter.this.switchPlayer(
            getPlayerCodecConfig());

    public SwitchablePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "BasePlayerEventCurrentPosition", "BasePlayerEventPlayPauseToggle");
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        // Recovery from an error raised in the background would otherwise resume playback the user
        // had paused. The player is paused again, and the flags are cleared so this happens only
        // once.
        if (mErrorInBackground && mIsActivityPaused && mIsPausedWhenBackground) {
            pause();
            hideBufferingView();
            mIsPausedWhenBackground = false;
            mErrorInBackground = false;

        }

        super.onPrepared(mediaPlayer);
        final PlayerCodecConfig config = getPlayerCodecConfig();
        // A successful prepare resets the retry counter, so the next failure starts counting from
        // 0 again.
        if (config != null && !PlayerCodecConfig.Player.NONE.equals(config.player)) {
            config.mode = 0;
        }

        CodecConfigResolver configResolver = getPlayerCodecConfigStrategy();
        if (configResolver != null) {
            configResolver.resolveCodecConfig(null, null);
        }
    }

    @Override
    public void onActivityPause() {
        mIsActivityPaused = true;
        super.onActivityPause();
        // Read after super.onActivityPause, so it records the state after any pausing the base
        // class does.
        mIsPausedWhenBackground = isPaused();
    }

    @Override
    public void onActivityResume() {
        mIsActivityPaused = false;
        mIsPausedWhenBackground = false;
        mErrorInBackground = false;
        super.onActivityResume();
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        boolean onErrorResult;
        // While backgrounded with no video ready yet, the error goes straight to the base class
        // and no switch is attempted.
        if (mIsActivityPaused && mPlayerController != null && !mPlayerController.isVideoReady()) {
            onErrorResult = super.onError(mediaPlayer, what, extra);
        } else {
            if (mIsActivityPaused) {
                mErrorInBackground = true;
            }
            final int currentPosition = getCurrentPosition();
            // Keeps the last positive position, so a failure reporting 0 does not erase the resume
            // point.
            if (currentPosition > 0) {
                mLastPosition = currentPosition;
            }
            switchPlayerIfNeeded();
            onErrorResult = super.onError(mediaPlayer, what, extra);
        }
        return onErrorResult;
    }

    @Override
    public void onEvent(String key, Object... args) {
        if (TextUtils.equals(key, "BasePlayerEventCurrentPosition")) {
            if (args != null && args.length > 0) {
                mReportLastPosition = (int) args[0];
            }
        } else if ("BasePlayerEventPlayPauseToggle".equals(key) && mIsActivityPaused &&
                args.length > 0 && args[0] instanceof Boolean) {
            // Posted, so the flag is updated after the current event dispatch. A true argument
            // records not paused.
            post(() -> {
                mIsPausedWhenBackground = !(boolean) args[0];
            });
        }
    }

    private void switchPlayerIfNeeded() {
        final PlayerCodecConfig playerCodecConfig = getPlayerCodecConfig();
        final String error = getContext().getString(
                Strings.player_switch_player_play_failed_fmt, playerCodecConfig.player.name(),
                playerCodecConfig.mode);
        BLog.e(TAG, error);
        if (!playerCodecConfig.player.equals(PlayerCodecConfig.Player.NONE)) {
            // Removing first leaves at most one switch queued when errors arrive back to back.
            removeCallbacks(mSwitchRunnable);
            postDelay(mSwitchRunnable, 0);
        } else {
            BLog.w(TAG, "Player.NONE -> 播放器重试结束");
        }
    }

    private void switchPlayer(PlayerCodecConfig playerCodecConfig) {
        final CodecConfigResolver codecConfigResolver = getPlayerCodecConfigStrategy();
        final PlayerParams playerParams = getPlayerParams();

        if (playerParams == null || codecConfigResolver == null) {
            return;
        }

        // Retry the current player until its retry count is used up, then move on.
        PlayerCodecConfig retryCodecConfig = playerCodecConfig;
        if (PlayerCodecConfig.Player.TENCENT_PLAYER
                .equals(retryCodecConfig.player)) {
            // For example, with type 2 and mode 0, the first error raises mode to 1 and retries
            // the same player. The second error raises it to 2, which is at least 2, so the player
            // changes.
            retryCodecConfig.mode++;
            if (retryCodecConfig.mode >= retryCodecConfig.type) {
                // The retry budget is spent, and a default PlayerCodecConfig is installed.
                setPlayerCodecConfig(new PlayerCodecConfig());
            } else {
                setPlayerCodecConfig(retryCodecConfig);
            }
        } else {
            retryCodecConfig.mode++;
            if (retryCodecConfig.mode >= retryCodecConfig.type) {
                // The strategy chooses the next config, and its mode is reset to 0 so it gets a
                // full retry budget.
                retryCodecConfig = codecConfigResolver
                        .adjustCodecConfig(playerParams.videoParams, retryCodecConfig);
                BLog.e(TAG, "player error, try next " + retryCodecConfig.player.name());
                retryCodecConfig.mode = 0;
                setPlayerCodecConfig(retryCodecConfig);
            } else {
                BLog.wfmt(TAG, "retry %s %d", retryCodecConfig.player.name(), retryCodecConfig.mode);
                // Same player, another attempt: the updated config is applied to the controller as
                // media settings.
                mPlayerController.setMediaConfig(CodecConfigConverter.toSettings(playerCodecConfig));
            }
        }

        final PlayerCodecConfig pcc = getPlayerCodecConfig();
        // The event is posted in both branches so that listeners such as the retry toast see the
        // new config. With player NONE, playback is not restarted.
        if (PlayerCodecConfig.Player.NONE.equals(pcc.player)) {
            postEvent("BasePlayerEventCodecConfigChanged", getPlayerCodecConfig());
            BLog.e(TAG, "player is None, try finish!");

        } else {
            postEvent("BasePlayerEventCodecConfigChanged", getPlayerCodecConfig());
            mPlayerController.resetDanmaku();
            play();
            // Prefers the position saved at error time and falls back to the last reported
            // position. No seek happens unless the target is above 100.
            int seekTarget = mLastPosition > 0 ? mLastPosition : mReportLastPosition;
            if (seekTarget > 100) {
                seek(seekTarget);
            }

        }
    }
}
