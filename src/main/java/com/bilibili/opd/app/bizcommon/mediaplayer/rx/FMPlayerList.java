package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.support.annotation.Nullable;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import rx.Observable;

/**
 * FMPlayList is a facade class for player to use.
 * If you mean to play FM songs, then use this instead of {@link PlayListImpl}.
 *
 * @param <T> MediaSource type
 */
public interface FMPlayerList<T extends MediaSource> {
    /**
     * Enum state of loading API
     */
    enum FMState {
        /**
         * IDLE initially and after deactivation; FETCHING once a fetch subscribes; FETCHED only
         * after a page with songs; FAILED on an empty page or an error.
         */
        IDLE,
        FAILED,
        FETCHING,
        FETCHED
    }

    void loadInitial();
    void loadSongs(String categoryId, int cursor);

    void setFavorite(boolean favorite, long songId);
    Observable<FavoriteResult> observeFavoriteResults();

    /** Each favourite request: unfinished when it starts, then finished with the song's state. */
    Observable<FavoState> observeFavoState();

    void setActive(boolean active);

    Observable<FMState> observeState();
    Observable<FMResponse.FMSong> observeSong();
    Observable<FMResponse> observeResponses();

    @Nullable
    FMResponse.FMSong getCurrentSong();

    FMState getState();
    int getSongCount();
    boolean isLoadingLast();
    boolean isAutoLoading();
    String getCategoryId();

    /**
     * Emitted for both outcomes of a request, so success must be checked before trusting the
     * operation.
     */
    class FavoriteResult {

        public boolean success; // operation success
        public long songId;  // song id
        public int operation; //  0 取消收藏,  1 收藏
        public boolean firstFavo; // the first favourite made from the FM, whose tip is shown once
        public int code; // 0 when the song is a favourite after the request, 1 when it isn't

        public FavoriteResult(int operation, boolean success, long songId) {
            this.success = success;
            this.songId = songId;
            this.operation = operation;
            this.code = (operation == 1) == success ? 0 : 1;
        }
    }

    /** state: while unfinished, the song's state before the request; once finished, after it (1 a favourite, 0 not). */
    class FavoState {
        public final boolean finished;
        public final int state;

        public FavoState(boolean finished, int state) {
            this.finished = finished;
            this.state = state;
        }
    }
}
