package common;

import android.content.Context;

import com.bilibili.upper.thumb.ThumbVideoUtil;

/**
 * The length of each shot clip file (microseconds), kept by its path once it is stored, so lists
 * and drafts need not open the file again.
 */
public class ClipPreferences {
    private static final String PREFS = "clip_video_durations";

    /** Reads the file's length now and keeps it. */
    public static void store(Context context, String path) {
        if (path == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(path, readDuration(path)).apply();
    }

    /** The kept length, else the file's length read now (0 when it can't be read). */
    public static long load(Context context, String path) {
        if (path == null) return 0;
        long kept = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(path, -1);
        return kept >= 0 ? kept : readDuration(path);
    }

    /** ThumbVideoUtil gives milliseconds. */
    private static long readDuration(String path) {
        return ThumbVideoUtil.getVideoDurationFromPath(path) * 1000L;
    }
}
