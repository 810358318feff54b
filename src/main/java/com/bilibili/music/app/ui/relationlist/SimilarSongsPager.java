package com.bilibili.music.app.ui.relationlist;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

/**
 * Opens a song's similar songs (the related-songs list): the song's id and title. From a link
 * (music/detail/relation/{songId}) the id is the last path segment or the songId parameter.
 */
@Keep
public class SimilarSongsPager implements Pager<RelationListFragment> {
    public static final String SONG_ID = "songId";
    public static final String TITLE = "title";

    public long songId;
    public String title;

    public SimilarSongsPager(long songId, String title) {
        this.songId = songId;
        this.title = title;
    }

    public SimilarSongsPager() {
    }

    @Override
    public void bind(@NonNull RelationListFragment fragment, @NonNull Bundle bundle) {
        fragment.songId = bundle.getLong(SONG_ID);
        fragment.title = bundle.getString(TITLE);
    }

    @Override
    public void bind(@NonNull RelationListFragment fragment, @NonNull Uri uri) {
        String songId = uri.getQueryParameter(SONG_ID);
        if (songId == null) {
            songId = uri.getLastPathSegment();
        }
        if (songId != null && songId.matches("\\d+")) {
            fragment.songId = Long.parseLong(songId);
        }
        String title = uri.getQueryParameter(TITLE);
        if (title != null) {
            fragment.title = title;
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        args.putLong(SONG_ID, songId);
        args.putString(TITLE, title);
        return args;
    }

    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.relationlist.RelationListFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
