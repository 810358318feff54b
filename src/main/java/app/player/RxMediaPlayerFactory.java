/*
 * Creates an RxMediaPlayer as a DefaultRxMediaPlayer over the given playlist and callback. Callers
 * only see the interface type.
 */
package app.player;

import android.content.Context;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSourceCallback;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.DefaultRxMediaPlayer;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

public class RxMediaPlayerFactory {
    public static <T extends MediaSource> RxMediaPlayer createPlayer(Context context, MediaPlaylist<T> mediaPlaylist, MediaSourceCallback playerControlCallback) {
        return new DefaultRxMediaPlayer<>(context, mediaPlaylist, playerControlCallback);
    }
}
