/*
 * Carries the arguments for the lyrics selection fragment: a pressed row index, a list of LrcRow
 * objects passed as Parcelables, and five strings. getBundle packs the pager's fields under the
 * key constants, and bind(Bundle) copies those keys onto the fragment. saveInstance writes the
 * fragment's fields back under the same keys, so restoreInstance after saveInstance gives each
 * fragment field its saved value again. bind(Uri) applies query parameters one at a time on top of
 * the fragment's current values.
 */
package com.bilibili.music.app.ui.lyrics;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

import com.bilibili.music.app.ui.view.lyrics.LrcRow;

import java.util.ArrayList;

@Keep
public class LyricsSelectPager implements Pager<LyricsSelectFragment> {
    /**
     * One key per field; the same strings name the Bundle entries and the Uri query parameters, so
     * a rename affects both routes.
     */
    public static final String PRESS_INDEX = "pressIndex";
    public static final String LRC_ROW = "lrcRow";
    public static final String BACKGROUN_URL = "backgrounUrl";
    public static final String UP_COVER_URL = "upCoverUrl";
    public static final String UP_NAME = "upName";
    public static final String TITLE = "title";
    public static final String SONG_ID = "songId";

    public int pressIndex;
    /**
     * Because it goes through putParcelableArrayList, LrcRow has to be Parcelable, and the rows
     * are written into the Bundle rather than referenced by id.
     */
    public ArrayList<LrcRow> lrcRow;
    public String backgrounUrl;
    public String upCoverUrl;
    public String upName;
    public String title;
    public String songId;

    public LyricsSelectPager(int pressIndex,
                             ArrayList<LrcRow> lrcRow,
                             String backgrounUrl,
                             String upCoverUrl,
                             String upName,
                             String title,
                             String songId) {
        this.pressIndex = pressIndex;
        this.lrcRow = lrcRow;
        this.backgrounUrl = backgrounUrl;
        this.upCoverUrl = upCoverUrl;
        this.upName = upName;
        this.title = title;
        this.songId = songId;
    }

    /**
     * Used by restoreInstance only to reach bind; its fields stay at defaults (0 and null).
     */
    public LyricsSelectPager() {

    }

    public static void saveInstance(@NonNull LyricsSelectFragment fragment, @NonNull Bundle outState) {
        outState.putInt(PRESS_INDEX, fragment.initialPosition);
        outState.putParcelableArrayList(LRC_ROW, fragment.lyricRows);
        outState.putString(BACKGROUN_URL, fragment.backgroundUrl);
        outState.putString(UP_COVER_URL, fragment.songTitle);
        outState.putString(UP_NAME, fragment.artistName);
        outState.putString(TITLE, fragment.uploaderName);
        outState.putString(SONG_ID, fragment.lyricSource);
    }

    public static void restoreInstance(@NonNull LyricsSelectFragment fragment, @NonNull Bundle savedInstanceState) {
        new LyricsSelectPager().bind(fragment, savedInstanceState);
    }

    @Override
    public void bind(@NonNull LyricsSelectFragment fragment, @NonNull Bundle outState) {
        // Bundle.getInt gives 0 for an absent key, so a missing index reads as 0 rather than
        // leaving the old position.
        fragment.initialPosition = outState.getInt(PRESS_INDEX);
        // An absent key gives a null list, replacing whatever rows the fragment held.
        fragment.lyricRows = outState.getParcelableArrayList(LRC_ROW);
        fragment.backgroundUrl = outState.getString(BACKGROUN_URL);
        fragment.songTitle = outState.getString(UP_COVER_URL);
        fragment.artistName = outState.getString( UP_NAME);
        fragment.uploaderName = outState.getString(TITLE);
        fragment.lyricSource = outState.getString(SONG_ID);
    }

    @Override
    public void bind(@NonNull LyricsSelectFragment fragment, @NonNull Uri uri) {
        // Integer.valueOf parses the text: "3" sets initialPosition to 3, while non-numeric text
        // such as "abc" throws NumberFormatException out of bind. An absent parameter leaves the
        // field as it was.
        String pressIndex = uri.getQueryParameter(PRESS_INDEX);
        if (pressIndex != null) {
            fragment.initialPosition = Integer.valueOf(pressIndex);
        }

        // The row list has no query parameter, so a Uri can only supply the index and the strings.
        String backgrounUrl = uri.getQueryParameter(BACKGROUN_URL);
        if (backgrounUrl != null) {
            fragment.backgroundUrl = backgrounUrl;
        }

        String upCoverUrl = uri.getQueryParameter( UP_COVER_URL);
        if (upCoverUrl != null) {
            fragment.songTitle = upCoverUrl;
        }

        String upName = uri.getQueryParameter(UP_NAME);
        if (upName != null) {
            fragment.artistName = upName;
        }

        String title = uri.getQueryParameter(TITLE);
        if (title != null) {
            fragment.uploaderName = title;
        }

        String songId = uri.getQueryParameter(SONG_ID);
        if (songId != null) {
            fragment.lyricSource = songId;
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        // The index is stored as an int even when it is 0, so a receiver cannot tell "not set"
        // from the first row.
        args.putInt(PRESS_INDEX, pressIndex);
        args.putParcelableArrayList(LRC_ROW, lrcRow);
        args.putString(BACKGROUN_URL, backgrounUrl);
        args.putString( UP_COVER_URL, upCoverUrl);
        args.putString(UP_NAME, upName);
        args.putString(TITLE, title);
        args.putString(SONG_ID, songId);
        return args;
    }

    @Override
    public String getName() {
        // A hand-kept string naming the fragment class; it must follow any move or rename.
        return "com.bilibili.music.app.ui.lyrics.LyricsSelectFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
