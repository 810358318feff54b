package com.bilibili.music.app.ui.search;

import static org.junit.Assert.assertEquals;

import com.bilibili.music.app.domain.song.Song;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The music search box: a query that names a song (au + digits) suggests that song, any other shows the list. */
public class SearchPresenterTest {

    private final List<String> calls = new ArrayList<>();

    private final SearchContract.SearchView2 view = new SearchContract.SearchView2() {
        @Override public void setPresenter(SearchContract.Presenter presenter) { }
        @Override public void showSong(long sid) { calls.add("song " + sid); }
        @Override public void showLoading() { calls.add("loading"); }
        @Override public void showSongList(long sid) { }
        @Override public void hideLoading() { }
        @Override public void showEmpty() { }
        @Override public void showSongDetail(Song song) { }
        @Override public void showError() { }
        @Override public void showProgress() { }
        @Override public void showRetry() { }
    };

    @Test
    public void aSongIdQuerySuggestsTheSongAndOtherQueriesDoNot() {
        SearchPresenter presenter = new SearchPresenter(view, null);
        presenter.search("AU42");
        presenter.search("123");
        presenter.search("au12x");
        presenter.search("au0");
        presenter.search("");
        assertEquals("[song 42, song 123, loading, loading]", calls.toString());
    }
}
