/*
 * Adds playback guards to BasePlayerAdapter for live rooms. Play is ignored while playback counts
 * as completed by the limit or while resume is disabled, and a play toggle in that case posts a
 * suspend. onAttach subscribes to the two events handled in onEvent. A positive limitPosition caps
 * the reported duration and ends playback once a state value passes the current position.
 * Preparing clears the completed flag, and submitting a task clears both the flag and the limit.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate;

import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 直播类播放器相关处理
 */
public class LiveRootPlayerAdapter  extends BasePlayerAdapter {

    private int limitPosition = 0;
    private boolean completedByLimit = false;
    private boolean resumeDisabled;
    /**
     * -1 means no speed is applied; onPlay forwards it only when positive and the core reports
     * speed support.
     */
    private float playbackSpeed = -1;

    @Override
    public void onAttach() {
        super.onAttach();
        forwardEvent(this, new String[]{"BasePlayerEventPlayPauseToggle", "BasePlayerEventDisableResume"});
    }

    @Override
    public void onPlay() {
        // Returning before super also skips the delayed state report that the parent schedules.
        if (completedByLimit || resumeDisabled) {
            return;
        }
        super.onPlay();
        PlayerContext core = getPlayerCore();
        if (core != null
                && core.getValue("PlaybackSpeedAvailable", false)
                && playbackSpeed > 0) {
            core.invoke("SetPlaybackSpeed", playbackSpeed);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        completedByLimit = false;
    }

    @Override
    public int getDuration() {
        return limitPosition > 0 ? limitPosition : super.getDuration();
    }

    @Override
    protected void onStateChanged(int remap) {
        PlayerContext core = getPlayerCore();
        if (core == null) {
            super.onStateChanged(remap);
            return;
        }
        int position = core.getCurrentPosition();
        // Example: limit 60000, position 30000, remap 40000 leads to suspend and then completion
        // with a null player; remap 20000 goes to the parent.
        if (limitPosition > 0 && remap > position) {
            completedByLimit = true;
            onSuspend();
            onCompletion(null);
        } else {
            super.onStateChanged(remap);
        }
    }

    @Override
    public void onEvent(String event, Object... extra) {
        if ("BasePlayerEventDisableResume".equals(event)) {
            // No extra, or a first extra of TRUE, disables resume; any other first value enables
            // it again.
            resumeDisabled = extra.length <= 0 || Boolean.TRUE.equals(extra[0]);
        } else if ("BasePlayerEventPlayPauseToggle".equals(event)
                && extra != null && extra.length >= 1 && extra[0] instanceof Boolean) {
            boolean playing = (Boolean) extra[0];
            if (playing && (completedByLimit || resumeDisabled)) {
                // The suspend is posted rather than called, so it runs after the current event
                // handling returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSuspend();
                    }
                });
            }
        }
        // The parent receives every event, including those handled above.
        super.onEvent(event, extra);
    }

    @Override
    protected Future<?> submitTask(Context context, Runnable task) {
        // A new task starts uncapped and not completed.
        completedByLimit = false;
        limitPosition = 0;
        return super.submitTask(context, task);
    }

    @Override
    protected PlayerViewDelegate createPlayerView(ViewProvider container) {
        return new DefaultViewAdapter(container);
    }

    @Override
    protected String getLogTag() {
        return "LiveRootPlayerAdapter";
    }
}
