/*
 * Declares playlist operations on media sources: play mode, repeat count, adding, replacing,
 * listing and clearing sources, size, and total duration. These sit on top of PlaybackState's
 * saved positions.
 */
package app.player;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.util.List;

public interface MediaPlaylist<T extends MediaSource> extends PlaybackState {

    PlayMode getPlayMode();

    void setPlayMode(PlayMode playMode);

    void addSource(T source);

    void setRepeatCount(int repeatCount);

    void setPlaylist(List<T> playlist);

    List<T> getPlaylist();

    int getSize();

    void addToPlaylist(List<T> playlist);

    void clear();

    long getPlaylistDuration();
}
