/*
 * Sends player events to InfoEyesManager and turns player state into the small integer codes those
 * events carry. reportEvent passes the encoded field array and logs the raw event. Each of the
 * three helpers returns a default code when its input matches no known case.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper;
import tv.danmaku.ijk.media.player.MediaInfo;

public class PlayerInfoReporter {

    /**
     * Reports with false as the first argument and the event name as given, then logs the
     * unencoded event.
     */
    public static void reportEvent(String name, @NonNull InfoEvent infoEvent) {
        InfoEyesManager.getInstance().report(false, name, infoEvent.encodeFields());
        BLog.d("PlayerNormalInfoEyesV2", infoEvent.toString());
    }

    /**
     * Source 0 maps to 2, 1 to 1, 2 to 3, 3 to 4 and 4 to 5; any other value, negatives included,
     * returns 0.
     */
    public static int mapSourceType(int source) {
        int media_type = 0;
        switch (source) {
            case 0:
                media_type = 2;
                break;
            case 1:
                media_type = 1;
                break;
            case 2:
                media_type = 3;
                break;

            case 3:
                media_type = 4;
                break;
            case 4:
                media_type = 5;
                break;
        }
        return media_type;
    }

    /**
     * Returns 1 by default and 2 when the media player name is TMediaPlayer. If reading the player
     * info throws, it logs the exception and returns 0. A null context or null info keeps 1.
     */
    public static int resolvePlayerType(PlayerContext2 ctx) {
        int playertype = 1;
        try {
            if (ctx != null) {
                VideoInfo2 info = ctx.getPlayerInfo();
                if (info != null) {
                    if (isTMediaPlayer(info.mediaInfo)) {
                        playertype = 2;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger2.log(e);
            playertype = 0;
        }
        return playertype;
    }

    private static boolean isTMediaPlayer(MediaInfo info) {
        return info != null && "TMediaPlayer".equals(info.mMediaPlayerName);
    }

    /**
     * Landscape gives 2 and vertical fullscreen gives 4. Otherwise, with a context, orientation 1
     * from VideoScreenModeHelper gives 3 and any other value gives 1. With no context the result
     * stays 1.
     */
    public static int resolveScreenType(PlayerContext2 ctx, PlayerScreenMode screenMode, PlayerParams playerParams) {
        int media_mode = 1;
        if (screenMode == PlayerScreenMode.LANDSCAPE) {
            media_mode = 2;
        } else if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            media_mode = 4;
        } else if (ctx != null) {
            VideoInfo2 videoInfo = ctx.getPlayerInfo();
            int orientation = VideoScreenModeHelper.resolveOrientation(playerParams, videoInfo);
            if (orientation == 1) {
                media_mode = 3;
            } else {
                media_mode = 1;
            }
        }
        return media_mode;
    }
}
