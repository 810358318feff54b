/*
 * Process-wide singleton that owns one playback engine and tracks a requested play state
 * separately from whether that engine is prepared. setDataSource() releases any old engine, marks
 * loading and creates a new system or Ijk engine. The prepared listener then replays the last
 * seek, starts playback unless pause() was called meanwhile, and reports progress. release() frees
 * the engine and drops the singleton, so the next getInstance() builds a fresh controller.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlaybackController {

    private static PlaybackController instance;
    private PlaybackEngine player;
    private long seekPosition;
    private final int STATE_LOADING = 0X11;
    private final int STATE_PLAYING = 0X21;
    private final int STATE_PAUSED = 0X31;
    private final int STATE_RESUMED = 0X41;
    private int playState;
    private boolean prepared;
    private PlaybackCallbacks.ProgressListener progressListener;

    private PlaybackController() {
    }

    /**
     * Lazily creates the controller; after release() nulls the field, the next call creates a new
     * one.
     */
    public static PlaybackController getInstance() {
        if (instance == null) {
            synchronized (PlaybackController.class) {
                if (instance == null) {
                    instance = new PlaybackController();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化播放器
     */
    public void initPlayer(Context context, int playerType){
        // 1：系统播放器，2：ijk 播放器
        if(1 == playerType){
            // The engine is prepared with a null source and no prepared listener. Any playerType
            // other than 1 or 2 leaves the current engine unchanged.
            player = new SystemPlaybackEngine();
            player.prepare(context, null);
        }
        if(2 == playerType){
            player = new IjkPlaybackEngine();
            player.prepare(context, null);
        }
    }

    /**
     * 设置数据源
     */
    public void setDataSource(Context context, int playerType, @Nullable String source) {
        // An empty or null source is ignored entirely, keeping the current engine and state.
        if (!TextUtils.isEmpty(source)) {
            if (player != null) {
                player.release();
            }
            // Resetting prepared here makes pause() and resume() only record state until the new
            // engine's listener fires. seekPosition is kept, so the new source starts from the
            // last requested position.
            prepared = false;
            playState = STATE_LOADING;
            createPlayer(context, playerType, source);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // The state is set even before preparation, and the prepared listener skips starting when
        // it is PAUSED. Example: setDataSource() followed by pause() during loading leaves
        // playState PAUSED, so playback never starts by itself.
        playState = STATE_PAUSED;
        if (prepared && player != null) {
            player.pause();
        }
    }

    /**
     * 继续
     */
    public void resume() {
        // Recording RESUMED before preparation makes the prepared listener start playback, the
        // same as LOADING.
        playState = STATE_RESUMED;
        if (prepared && player != null) {
            player.resume();
        }
    }

    /**
     * 释放
     */
    public void release() {
        if (player != null) {
            player.release();
        }
        // Later getInstance() calls get a new controller with no engine; references still held to
        // this object point at the released one.
        instance = null;
    }

    /**
     * 跳转到指定位置
     */
    public void seekTo(long position) {
        // Remembered so the prepared listener can replay it, including on a later source.
        seekPosition = position;
        if (player != null) {
            try {
                player.seekTo(position);
                // A seek on a stopped engine restarts it when the intent is RESUMED or PLAYING,
                // and pushes one progress update so the new position is reported.
                if (!player.isPlaying()) {
                    if (playState == STATE_RESUMED || playState == STATE_PLAYING) {
                        player.start();
                        if (progressListener != null) {
                            progressListener.onProgress(player.getCurrentPosition(), player.getDuration());
                        }
                    }
                }
            } catch (IllegalStateException ise) {
                ErrorReporter2.report(ise);
            }
        }
    }

    /**
     * 获取当前位置
     */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * 获取播放器
     */
    @Nullable
    public Object getPlayer() {
        return player == null ? null : player.getPlayer();
    }

    /**
     * 设置倍数
     */
    public void setSpeed(float speed) {
        if(player != null){
            player.setSpeed(speed);
        }
    }

    /**
     * 是否暂停播放
     *
     * @return true:暂停 false:未暂停
     */
    public boolean isPaused() {
        // Reflects requested state, not the engine: true after pause() even while the engine is
        // still loading.
        return playState == STATE_PAUSED;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Builds the requested engine type and starts async preparation. It then attaches the prepared
     * listener by casting getPlayer() to the concrete player class.
     */
    private void createPlayer(Context context, int playerType, String source) {
        if(1 == playerType){
            player = new SystemPlaybackEngine();
            player.prepare(context, source);
            ((MediaPlayer) player.getPlayer()).setOnPreparedListener(mp -> {
                // Order: mark prepared, replay the stored seek, then start only when the intent is
                // LOADING or RESUMED and move to PLAYING. A PAUSED intent leaves playback stopped,
                // and progress is reported either way.
                prepared = true;
                seekTo(seekPosition);
                if (playState == STATE_LOADING || playState == STATE_RESUMED) {
                    player.start();
                    playState = STATE_PLAYING;
                }
                if (progressListener != null) {
                    progressListener.onProgress(mp.getCurrentPosition(), mp.getDuration());
                }
            });
        }
        if(2 == playerType){
            player = new IjkPlaybackEngine();
            player.prepare(context, source);
            ((IjkMediaPlayer) player.getPlayer()).setOnPreparedListener(iMediaPlayer -> {
                prepared = true;
                seekTo(seekPosition);
                if (playState == STATE_LOADING || playState == STATE_RESUMED) {
                    player.start();
                    playState = STATE_PLAYING;
                }
                if (progressListener != null) {
                    progressListener.onProgress(iMediaPlayer.getCurrentPosition(), iMediaPlayer.getDuration());
                }
            });
        }
    }

    /**
     * Changes only the recorded intent; the engine is not started.
     */
    public void setPlayingState() {
        playState = STATE_PLAYING;
    }

    public String getDataSource2() {
        // Reads the data source through IjkMediaPlayer, so it expects the Ijk engine; returns null
        // when there is no engine or player.
        return player != null && player.getPlayer() != null ? ((IjkMediaPlayer) player.getPlayer()).getDataSource() : null;
    }
}
