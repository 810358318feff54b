package app.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import com.bilibili.norraria.playercore.videoview.VideoViewHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;

/**
 * Media player with extra hooks for preparation and options.
 *
 */
public interface PlayerCommander extends IMediaPlayer {

    /**
     * Gets underlying media player implementation
     *
     * @return the media player implementation
     */
    IMediaPlayer getPlayer();

    /**
     * prepare the media player
     *
     * @param context    context
     * @param viewHolder view holder
     * @param uri        media data source
     * @throws IOException if the data source is not valid
     */
    void prepare(Context context, VideoViewHolder viewHolder, Uri uri) throws IOException;

    /**
     * prepare the media player
     *
     * @param context    context
     * @param viewHolder view holder
     * @param item       media item
     */
    void prepareItem(Context context, VideoViewHolder viewHolder, IjkMediaPlayerItem item);

    /**
     * Find customized option of given key
     *
     * @param key    the key of the option
     * @param defVal default value
     * @param <T>    type of option
     * @return the option
     */
    <T> T getOption(String key, T defVal);

    /**
     * Find customized option of given key
     *
     * @param key    the key of the option
     * @param params parameters
     * @return the option
     */
    Object getOption(String key, Object... params);

    /**
     * Drops the callbacks an implementation holds. In MediaPlayerWrapper it does nothing, so
     * listeners already passed to the wrapped player are not removed.
     */
    void clearCallbacks();


}
