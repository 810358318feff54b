/*
 * Maps a PlayMode to an int code: LIST_LOOP 0, RANDOM 1, SINGLE_LOOP 2, and any other mode 0.
 */
package com.bilibili.music.app.base.mediaplayer;

import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

public class PlayModeCodes {

    public static int toCode(PlayMode mode) {
        int code;

        // A null mode makes the enum switch throw NullPointerException.
        switch (mode) {
            case LIST_LOOP:
                code = 0;
                break;
            case RANDOM:
                code = 1;
                break;
            case SINGLE_LOOP:
                code = 2;
                break;
            // Unlisted modes share LIST_LOOP's code, so 0 does not identify a single mode.
            default:
                code = 0;
        }

        return code;
    }
}
