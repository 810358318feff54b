/*
 * Carries the arguments for the lyric image fragment between screens and across state restoration.
 * A caller fills the public fields, through the six-argument constructor or directly, and
 * getBundle packs them under the key constants. bind(Bundle) copies the same keys back onto the
 * fragment, and restoreInstance reaches it through a throwaway instance. saveInstance writes the
 * fragment's fields under those keys, so saving and then restoring reproduces the fragment's
 * values. bind(Uri) instead lets query parameters override single fields one at a time.
 */
package com.bilibili.music.app.ui.lyrics;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

import java.util.ArrayList;

@Keep
public class LyricImgPager implements Pager<LyricGenerateImgFragment> {
    /**
     * These key strings are shared by getBundle, saveInstance, both bind methods and the Uri query
     * names. Changing one renames it everywhere at once, and a Bundle saved under an old key would
     * read back as null.
     */
    public static final String COVER_URL = "coverUrl";
    public static final String LRCROWS = "lrcrows";
    public static final String UP_COVER_URL = "upCoverUrl";
    public static final String UP_NAME = "upName";
    public static final String TITLE = "title";
    public static final String SONG_ID = "songId";

    public String coverUrl;
    /**
     * Put into the Bundle as a String ArrayList, so the list itself travels, not a joined string.
     */
    public ArrayList<String> lrcrows;
    public String upCoverUrl;
    public String upName;
    public String title;
    public String songId;

    public LyricImgPager(String coverUrl,
                         ArrayList<String> lrcrows,
                         String upCoverUrl,
                         String upName,
                         String title,
                         String songId) {
        this.coverUrl = coverUrl;
        this.lrcrows = lrcrows;
        this.upCoverUrl = upCoverUrl;
        this.upName = upName;
        this.title = title;
        this.songId = songId;
    }

    /**
     * Needed by restoreInstance, which wants an instance only to call bind; the fields stay null.
     */
    public LyricImgPager() {

    }

    public static void saveInstance(@NonNull LyricGenerateImgFragment fragment, @NonNull Bundle outState) {
        outState.putString(COVER_URL, fragment.coverUrl);
        outState.putStringArrayList(LRCROWS, fragment.lyrics);
        outState.putString(UP_COVER_URL, fragment.authorAvatarUrl);
        outState.putString(UP_NAME, fragment.author);
        outState.putString(TITLE, fragment.songTitle);
        outState.putString(SONG_ID, fragment.audioId);
    }

    public static void restoreInstance(@NonNull LyricGenerateImgFragment fragment, @NonNull Bundle savedInstanceState) {
        new LyricImgPager().bind(fragment, savedInstanceState);
    }

    @Override
    public void bind(@NonNull LyricGenerateImgFragment fragment, @NonNull Bundle outState) {
        // Bundle.getString gives null for an absent key, so every fragment field is overwritten,
        // even when its key is missing.
        fragment.coverUrl = outState.getString(COVER_URL);
        fragment.lyrics = outState.getStringArrayList(LRCROWS);
        fragment.authorAvatarUrl = outState.getString(UP_COVER_URL);
        fragment.author = outState.getString(UP_NAME);
        fragment.songTitle = outState.getString(TITLE);
        fragment.audioId = outState.getString(SONG_ID);
    }

    @Override
    public void bind(@NonNull LyricGenerateImgFragment fragment, @NonNull Uri uri) {
        // A field changes only when its parameter is present, so absent parameters keep the
        // fragment's earlier values. The lyric list has no query form and is left untouched here.
        String coverUrl = uri.getQueryParameter(COVER_URL);
        if (coverUrl != null) {
            fragment.coverUrl = coverUrl;
        }

        String upCoverUrl = uri.getQueryParameter(UP_COVER_URL);
        if (upCoverUrl != null) {
            fragment.authorAvatarUrl = upCoverUrl;
        }

        String upName = uri.getQueryParameter(UP_NAME);
        if (upName != null) {
            fragment.author = upName;
        }

        String title = uri.getQueryParameter(TITLE);
        if (title != null) {
            fragment.songTitle = title;
        }

        String songId = uri.getQueryParameter(SONG_ID);
        if (songId != null) {
            fragment.audioId = songId;
        }

    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        args.putString(COVER_URL, coverUrl);
        args.putStringArrayList(LRCROWS, lrcrows);
        args.putString(UP_COVER_URL, upCoverUrl);
        args.putString(UP_NAME, upName);
        args.putString(TITLE, title);
        args.putString(SONG_ID, songId);
        return args;
    }

    @Override
    public String getName() {
        // The fragment class name is a plain string literal, so moving or renaming that class
        // means updating it by hand.
        return "com.bilibili.music.app.ui.lyrics.LyricGenerateImgFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
