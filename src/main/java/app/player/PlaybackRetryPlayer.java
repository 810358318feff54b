/*
 * Player adapter that recovers from playback errors by retrying the current player or moving on.
 * onError saves the position and posts tryNextCodec; the codec config's mode counts attempts
 * against type, which setCodecConfig fixes at 2, so each player gets one retry before moving on.
 * Forwarded position and play/pause events keep the restore position and resume intent current,
 * and onPrepared uses the flags set while paused to stop rendering of a retry that was prepared
 * during the pause.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.norraria.blps.playerwrapper.adapter.MediaPlayerAdapter;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.VideoViewParams;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放失败时重试或切换播放器
 */
public class PlaybackRetryPlayer extends MediaPlayerAdapter {
    private static final String TAG = PlaybackRetryPlayer.class.getSimpleName();

    /**
     * Set in onPause and cleared in onResume, so it marks the paused span.
     */
    private boolean started;
    /**
     * Last position from the forwarded position event; the fallback restore point.
     */
    private int currentPosition;
    /**
     * Position taken at the latest error when positive; preferred over currentPosition when
     * restoring.
     */
    private int savedPosition;
    /**
     * Reads the codec config when it runs, not when posted, so it uses the config current at that
     * moment.
     */
    private Runnable retryRunnable = () -> tryNextCodec(getCodecConfig());

    /**
     * Set from isCompleted() on pause and from play/pause toggles while paused; together with
     * errorPending and started it decides whether onPrepared suspends rendering.
     */
    private boolean pendingResume = false;

    private boolean errorPending = false;

    @Override
    public void onAttach() {
        super.onAttach();
        forwardEvent(this, new String[]{"BasePlayerEventCurrentPosition", "BasePlayerEventPlayPauseToggle"});
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Runs before super.onPrepared, so a retry prepared while paused with both flags set is
        // suspended and its render stopped instead of playing; clearing the flags makes this
        // happen once.
        if (errorPending && started && pendingResume) {
            onSuspend();
            onRenderStop();
            pendingResume = false;
            errorPending = false;
        }

        super.onPrepared(mp);
        PlayerCodecConfig config = getCodecConfig();
        // Once prepared, the attempt counter restarts at 0, so a later error gets a fresh retry on
        // this player.
        if (config != null && !PlayerCodecConfig.Player.NONE.equals(config.player)) {
            //重置配置
            config.mode = 0;
        }

        CodecConfigResolver codecConfigResolver = getPlaybackContext();
        if (codecConfigResolver != null) {
            codecConfigResolver.resolveCodecConfig((Context) null, (VideoViewParams) null);
        }
    }

    /**
     * mode counts attempts against type 2: mode 1 still retries the same player and mode 2 moves
     * on.
     */
    @Override
    protected void setCodecConfig(PlayerCodecConfig codecConfig) {
        //设置重试上限
        codecConfig.type = 2;
        super.setCodecConfig(codecConfig);
    }

    @Override
    public void onPause() {
        started = true;
        super.onPause();
        pendingResume = isCompleted();
    }

    @Override
    public void onResume() {
        started = false;
        pendingResume = false;
        errorPending = false;
        super.onResume();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        boolean consumed;

        // Errors while paused before the core is prepared only reach the base class; no retry is
        // scheduled.
        if (started && getPlayerCore() != null && !getPlayerCore().isPrepared()) {
            consumed = super.onError(mp, what, extra);
        } else {
            if (started) {
                errorPending = true;
            }

            // A position of 0 is not saved, so an earlier good position survives an error at the
            // start.
            int position = getCurrentPosition();
            if (position > 0) {
                savedPosition = position;
            }

            PlayerCodecConfig codecConfig = getCodecConfig();
            DebugLog.getInstance().addEntry(TAG, codecConfig.player.name() + " error:(" + what + "," + extra + ")");
            retryWithNextPlayer();
            consumed = super.onError(mp, what, extra);
        }

        return consumed;
    }

    @Override
    public void onEvent(String eventId, Object... args) {
        if (TextUtils.equals(eventId, "BasePlayerEventCurrentPosition")) {
            if (args != null && args.length > 0) {
                currentPosition = (int) args[0];
            }
        } else if ("BasePlayerEventPlayPauseToggle".equals(eventId)) {
            // Posted, so the flag changes after the current handling; a true argument clears
            // pendingResume and false sets it.
            if (started && args.length > 0 && (args[0] instanceof Boolean)) {
                post(() -> pendingResume = !((boolean) args[0]));
            }
        }
        super.onEvent(eventId, args);
    }

    private void retryWithNextPlayer() {
        PlayerCodecConfig codecConfig = getCodecConfig();

        String debugMessage = String.format(Locale.US, "%s播放失败%d,尝试切换播放器", codecConfig.player.name(), codecConfig.mode);
        DebugLog.getInstance().addEntry(TAG, debugMessage);
        BLog.e(TAG, debugMessage);

        //尝试下一个player
        if (!codecConfig.player.equals(PlayerCodecConfig.Player.NONE)) {
            // Removing first keeps at most one retry queued when errors arrive in a burst; delay 0
            // runs it after onError returns.
            removeCallback(retryRunnable);
            postDelayed(retryRunnable, 0L);
        } else {
            DebugLog.getInstance().addEntry(TAG, "Player.NONE -> 播放器重试结束");
        }
    }

    private void tryNextCodec(PlayerCodecConfig codecConfig) {
        CodecConfigResolver codecConfigResolver = getPlaybackContext();
        PlayerParams params = getPlayerParams();
        // Without params or a resolver nothing is retried and the player stays as it is.
        if (params == null || codecConfigResolver == null) {
            return;
        }

        boolean switchPlayer = false;

        //腾讯播放器达到重试上限时重置为默认配置
        if (PlayerCodecConfig.Player.TENCENT_PLAYER.equals(codecConfig.player)) {
            // Worked case: mode 0 errors and becomes 1, below 2, so the same config is reapplied
            // and resubmitted; the next error makes it 2 and the config is replaced by a default
            // PlayerCodecConfig.
            codecConfig.mode += 1;

            if (codecConfig.mode < codecConfig.type) {
                setCodecConfig(codecConfig);
                switchPlayer = true;
            } else {
                setCodecConfig(new PlayerCodecConfig());
                switchPlayer = true;
            }
        } else {
            // For other players mode 1 only resets the render state on the same core; mode 2 asks
            // the resolver for the next player and restarts at mode 0.
            codecConfig.mode += 1;
            if (codecConfig.mode < codecConfig.type) {
                DebugLog.getInstance().addFormattedEntry(TAG, "retry %s %d", codecConfig.player.name(), codecConfig.mode);
                BLog.wfmt(TAG, "retry %s %d", codecConfig.player.name(), codecConfig.mode);
                getPlayerCore().setRenderState(ResourceConverter.fromCodecConfig(codecConfig));
            } else {
                codecConfig = codecConfigResolver.adjustCodecConfig(params.videoParams, codecConfig);
                DebugLog.getInstance().addEntry(TAG, "try " + codecConfig.player.name());
                BLog.e(TAG, "player error, try next " + codecConfig.player.name());
                //设置默认值
                codecConfig.mode = 0;
                setCodecConfig(codecConfig);
            }
        }

        PlayerCodecConfig newCodecConfig = getCodecConfig();
        // NONE ends the chain: the change is logged and no playback is started.
        if (PlayerCodecConfig.Player.NONE.equals(newCodecConfig.player)) {
            logEvent("BasePlayerEventCodecConfigChanged", new Object[]{getCodecConfig()});
            DebugLog.getInstance().addEntry(TAG, "player is None, try finish!");
            BLog.e(TAG, "player is None, try finish!");
        } else {
            logEvent("BasePlayerEventCodecConfigChanged", new Object[]{getCodecConfig()});
            //重置当前视频内核
            getPlayerCore().reset();

            // A switch submits a fresh task; a same-player retry restarts playback on the reset
            // core.
            if (switchPlayer) {
                submitTask(getContext(), null);
            } else {
                onStartPlayback();
            }

            //还原播放位置
            int startPos = savedPosition > 0 ? savedPosition : currentPosition;

            // Prefers the error-time position; e.g. saved 0 and current 5000 gives 5000, while a
            // value of 100 or less leaves playback at its start.
            if (startPos > 100) {
                //传入播放位置数据
                onStateChanged(startPos);
            }
        }
    }
}
