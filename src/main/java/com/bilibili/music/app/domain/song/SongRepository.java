/*
 * Combines follow actions and remote song lookups with local audio access, adding songs to a
 * favorites folder, lyric loading, and an integer status stream with a synchronous read of its
 * current value.
 */
package com.bilibili.music.app.domain.song;

import app.player.LocalAudioStore;

import com.bilibili.music.app.domain.member.FollowService;

import java.util.List;

import rx.Observable;

public interface SongRepository extends FollowService, SongRemoteSource {

    LocalAudioStore getLocalAudioStore();

    Observable<String> addSongsToFolder(long mediaId, List<Long> favoriteListPages);

    Observable<String> getLyrics(long sId, String url);

    Observable<Integer> observeStatus();

    int currentStatus();
}
