package app.player;

import android.content.Context;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * Reports how long a clip was watched: the session's start and end times, the play time in
 * seconds, the clip's id, the play type (1 autoplay, 2 a replay after completion) and its source.
 */
public class ClipWatchReporter {

    public static void report(Context context, String startTime, String endTime, String playTime, String videoId,
                              String playType, String from) {
        InfoEyesManager.getInstance().report(false, "clip_watch_duration", startTime, endTime, playTime, videoId,
                playType, from);
    }
}
