package com.bilibili.music.app.ui.search;

import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.song.Song;

/** The music search page: a query that names a song id (au123) opens it, any other is searched. */
public interface SearchContract {
    interface SearchView2 {
        void setPresenter(Presenter presenter);
        void showSong(long sid);
        void showLoading();
        void showSongList(long sid);
        void hideLoading();
        void showEmpty();
        void showSongDetail(Song song);
        void showError();
        void showProgress();
        void showRetry();
    }

    interface Presenter extends LifecyclePresenter {
        void search(String query);
        void loadSong(long sid);
    }
}
