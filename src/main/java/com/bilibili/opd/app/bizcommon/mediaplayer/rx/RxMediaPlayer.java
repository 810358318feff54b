package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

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

    void pause();

    void stop();

    void next();

    void previous();

    PlayerState getState();

    boolean isPlaying();

    @Deprecated
    Observable<T> observeSelected();

    PlayListProxy<T> getPlayListProxy();

}
