package common;

import android.content.Context;
import android.support.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Makes and releases the media engine's players (the music player's IjkPlayerFactory). */
public interface PlayerFactory {
    IMediaPlayer createPlayer(Context context, PlayerConfig config, Object... args);

    void releasePlayer(@NonNull IMediaPlayer player);
}
