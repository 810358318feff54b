/*
 * A MediaPlaylist that holds no sources. Adding, setting and clearing do nothing, size and
 * duration are 0, and the play mode stays LIST_LOOP because setPlayMode ignores its argument. Only
 * the playback state passed to setState is kept.
 */
package app.player;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.util.Collections;
import java.util.List;

public class EmptyMediaPlaylist<T extends MediaSource> implements MediaPlaylist<T> {

    private PlayMode playMode = PlayMode.LIST_LOOP;
    /**
     * These default to 0, so before setState the snapshot fails isValid because startPosition is
     * not above 0.
     */
    private long startPosition;
    private long endPosition;
    private long duration;
    private int repeatCount;

    @Override
    public void setState(long startPosition, long endPosition, int repeatCount, long duration) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.duration = duration;
        this.repeatCount = repeatCount;
    }

    @Override
    public PlaybackStateSnapshot getState() {
        // A new snapshot is built on each call, so a caller changing its fields leaves this
        // playlist unchanged.
        PlaybackStateSnapshot snapshot = new PlaybackStateSnapshot();
        snapshot.startPosition = this.startPosition;
        snapshot.endPosition = this.endPosition;
        snapshot.repeatCount = this.repeatCount;
        snapshot.duration = this.duration;
        return snapshot;
    }

    @Override
    public void restoreState(PlaybackStateSnapshot snapshot) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setPlaylist(List<T> playlist) {

    }

    @Override
    public List<T> getPlaylist() {
        return Collections.emptyList();
    }

    @Override
    public void addToPlaylist(List<T> playlist) {

    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public long getPlaylistDuration() {
        return 0;
    }

    @Override
    public PlayMode getPlayMode() {
        return playMode;
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
    }

    @Override
    public void addSource(T mediaSource) {

    }

    @Override
    public void setRepeatCount(int repeatCount) {
    }
}
