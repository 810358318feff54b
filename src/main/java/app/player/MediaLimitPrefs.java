package app.player;

import android.content.Context;

/** The GIF size limit (in MB, as ImageValidator reads it) and the clip length limit that the publish check hands out. */
public final class MediaLimitPrefs {
    private static final String PREFS = "following_media_limit";
    private static final String KEY_GIF_MAX_SIZE = "gif_max_size";
    private static final int DEFAULT_GIF_MAX_SIZE = 5;
    private static final String KEY_CLIP_MAX_TIME = "clip_max_time";

    private MediaLimitPrefs() {
    }

    public static int getGifMaxSize(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_GIF_MAX_SIZE, DEFAULT_GIF_MAX_SIZE);
    }

    public static void setClipMaxTime(Context context, int seconds) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_CLIP_MAX_TIME, seconds).apply();
    }

    public static void setGifMaxSize(Context context, int size) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_GIF_MAX_SIZE, size).apply();
    }
}
