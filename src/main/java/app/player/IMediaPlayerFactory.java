/*
 * Adds renderer creation and player error reporting on top of player creation.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.playercore.videoview.VideoRenderer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IMediaPlayerFactory extends IPlayerCreator {
    VideoRenderer createRenderer(Context context, int type, PlayerParams params);

    void onError(IMediaPlayer player, int frameworkError, int implError);
}
