package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.util.List;

import rx.Observable;

/**
 * RxMediaPlayer is a facade class for player to use.
 * It provides an Rx based API to manage {@link PlayerQueue} and observe the player.
 *
 * @param <T> MediaSource type
 */
public interface RxMediaPlayer<T extends MediaSource> extends PlayerQueue<T> {
    /**
     * The two PREPARING states differ only in whether playback starts once prepared.
     * PlayerStateValidator treats both as pending for request types 0 and 1.
     */
    enum PlayerState {
        IDLE,
        PREPARING_THEN_PAUSE,
        PREPARING_THEN_START,
        PREPARED,
        STARTED,
        PAUSED,
        COMPLETED,
        STOPPED,
        ENDED
    }

    /**
     * Same shape as SourceChecker, but a separate type; only SourceChecker has a setter on this
     * interface.
     */
    interface SourceFilter<T> {
        boolean accepts(T mediaSource);
    }

    interface SourceChecker<T> {
        boolean accepts(T mediaSource);
    }

    interface ErrorHandler<T> {
        boolean shouldRetry(T mediaSource, Throwable error);

        void onError(T mediaSource, Throwable error);
    }

    interface ErrorInterceptor {
        boolean accepts(PlayerException playerException);
    }

    Observable<PlaySourceResult> observeResolves();

    Observable<T> observeStartedSource();

    Observable<PlayerException> observeErrors();

    Observable<Pair<T, T>> observeSourceChange();

    Observable<Integer> observeIndex();

    Observable<PlayerState> observeState();

    Observable<Long> observePosition();

    Long getSourceId();

    Observable<Integer> observeBuffer();

    Observable<Boolean> observeBuffering();

    Observable<Pair<Long, Boolean>> observeCollected();

    T selectSource(List<T> sources, boolean okIfNoOnePlayable);

    void setSourceChecker(SourceChecker<T> sourceChecker);

    void setErrorHandler(ErrorHandler<T> errorHandler);

    void setErrorInterceptor(ErrorInterceptor errorInterceptor);

    void resetPlayer();

    void seekTo(long posMills);

    long getPosition();

    long getDuration();

    int findIndexOf(long mediaId);

    long getCurrentPosition();

    void play();

    /** Plays the given source from its start, the current one or another of the list. */
    void play(T source);

    void pause();

    void stop();

    void next();

    void previous();

    PlayerState getState();

    boolean isPlaying();

    @Deprecated
    Observable<T> observeSelected();

    PlayListProxy<T> getPlayListProxy();

    /** An engine event (what, extra), as the media engine's info listener hears it. */
    class Info {
        public final int what;
        public final int extra;

        public Info(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }
    }

    /** A check that each source passes before it plays; every node is asked. */
    void addPlayChainNode(PlayChainNode<T> node);

    /** Adds the sources after the list's last; gives the first one added, or null when none was. */
    T append(List<T> sources);

    /** Plays the sources as the new list, from the one with the given id (-1: the first); false when none can play. */
    boolean playList(List<T> sources, long startId);

    void playAt(int index);

    void togglePlayPause();

    /** The next play mode in turn, which the player now uses. */
    PlayMode switchPlayMode();

    /** Plays the source of the given id (0: the current one) in the given quality from where it is. */
    void switchQuality(long sourceId, AudioQuality quality);

    /** The current source each time its URL is resolved, in the quality that it plays. */
    Observable<T> observeCurrentQuality();

    /** Puts a fresher copy of a source in its place in the list. */
    void refresh(T source);

    void removeSources(List<T> sources);

    /** The current source, each time it starts again from the beginning. */
    Observable<T> observeSourceReplay();

    /** Each source once the engine has prepared it. */
    Observable<T> observeLoadedSource();

    Observable<Info> observeInfo();

    /** Bytes that the played songs' temporary cache holds. */
    long getCacheSize();

    void clearCache();
}
