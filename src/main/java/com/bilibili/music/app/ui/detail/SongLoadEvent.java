/*
 * One step of a song load: each factory fills a single field, either the source, a cached song, a
 * remote song, or an error with its song id. The detail presenter branches on which one is set,
 * checking error first, then remote, cached and source. The presenter sets source on cached and
 * remote events after they are built.
 */
package com.bilibili.music.app.ui.detail;

import com.bilibili.music.app.domain.song.Song;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

public class SongLoadEvent {

    public Song remoteSong;
    public Song cachedSong;
    public MediaSource source;
    public String error;
    public long errorSongId;

    public static SongLoadEvent fromSource(MediaSource source) {
        SongLoadEvent event = new SongLoadEvent();
        event.source = source;
        return event;
    }

    public static SongLoadEvent fromCache(Song song) {
        SongLoadEvent event = new SongLoadEvent();
        event.cachedSong = song;
        return event;
    }

    public static SongLoadEvent fromRemote(Song song) {
        SongLoadEvent event = new SongLoadEvent();
        event.remoteSong = song;
        return event;
    }

    public static SongLoadEvent fromError(String error, long songId) {
        SongLoadEvent event = new SongLoadEvent();
        event.error = error;
        event.errorSongId = songId;
        return event;
    }
}
