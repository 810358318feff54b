/*
 * Checks and stops music playback through global Router action URIs; stopMusicIfPlaying sends the
 * stop action only when the state query reports playing.
 */
package com.bilibili.upper.contribute.picker.util;

import android.content.Context;

import com.bilibili.lib.router.Router;

public class MusicPlayerHelper {
    public static void stopMusicIfPlaying(Context context) {
        if (isMusicPlaying(context)) {
            stopMusic(context);
        }
    }

    public static boolean isMusicPlaying(Context context) {
        // Unboxing needs this route to return a non-null Boolean.
        return (Boolean) Router.getGlobal()
                .withContext(context)
                .open("action://music/playerstate");
    }

    public static void stopMusic(Context context) {
        Router.getGlobal()
                .withContext(context)
                .open("action://music/playstop");
    }
}
