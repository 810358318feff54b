package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.content.Context;
import android.text.TextUtils;

import app.player.EmptyMediaPlaylist;
import app.player.MediaPlaylist;
import app.player.NetworkMonitor;
import app.player.PlaybackState;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioFocusHelper;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.CdnQualityTester;
import com.bilibili.opd.app.bizcommon.mediaplayer.DynamicUrlProvider;
import com.bilibili.opd.app.bizcommon.mediaplayer.FreeStreamUrlAdapter;
import com.bilibili.opd.app.bizcommon.mediaplayer.IjkPlayerFactory;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSourceCallback;
import com.bilibili.opd.app.bizcommon.mediaplayer.NativeInvokeHandler;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlaySpeedManager;
import com.bilibili.opd.app.bizcommon.mediaplayer.ResultWithException;
import com.bilibili.opd.app.bizcommon.mediaplayer.TempCacheHelper;
import com.bilibili.opd.app.bizcommon.mediaplayer.UrlResponseV2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The music player: the normal and the FM play lists behind one PlayListProxyImpl, each current
 * source's URL resolved by DynamicUrlProvider (downloaded files, the CDN test, free data and the
 * temporary cache as its adapters) and played by the media engine that IjkPlayerFactory makes.
 */
public class DefaultRxMediaPlayer<T extends MediaSource> implements RxMediaPlayer<T>, Playback {
    private static final String TAG = "DefaultRxMediaPlayer";
    /** Told on the buffer stream when playback starts: other players' floating windows close. */
    private static final int BUFFER_CLOSE_FLOATING_PLAYERS = 30234;
    private static final int MAX_RETRIES = 10;

    private final Context context;
    private final PlayListProxyImpl<T> queue;
    private final TempCacheHelper cacheHelper;
    private final DynamicUrlProvider urlProvider;

    private final BehaviorSubject<PlayerState> stateSubject = BehaviorSubject.create(PlayerState.IDLE);
    private final BehaviorSubject<Pair<T, T>> sourceChangeSubject = BehaviorSubject.create();
    private final BehaviorSubject<Long> positionSubject = BehaviorSubject.create(0L);
    private final BehaviorSubject<Integer> bufferSubject = BehaviorSubject.create(0);
    private final BehaviorSubject<Boolean> bufferingSubject = BehaviorSubject.create(false);
    private final BehaviorSubject<Pair<Long, Boolean>> collectedSubject = BehaviorSubject.create(Pair.of(0L, false));
    private final PublishSubject<PlayerException> errorSubject = PublishSubject.create();
    private final PublishSubject<PlaySourceResult> resolveSubject = PublishSubject.create();
    private final PublishSubject<T> startedSubject = PublishSubject.create();
    private final PublishSubject<T> replaySubject = PublishSubject.create();
    private final PublishSubject<T> loadedSubject = PublishSubject.create();
    private final PublishSubject<T> qualitySubject = PublishSubject.create();
    private final PublishSubject<Info> infoSubject = PublishSubject.create();

    private IMediaPlayer engine;
    private PlayerStateSnapshot snapshot = PlayerStateSnapshot.idle();
    private T current;
    private boolean playWhenReady;
    private long resumePosition;
    private int retryCount;
    private Subscription resolveSubscription;
    private Subscription positionTicker;
    private final NativeInvokeHandler nativeInvokeHandler;

    private SourceChecker<T> sourceChecker;
    private ErrorHandler<T> errorHandler;
    private ErrorInterceptor errorInterceptor;

    public DefaultRxMediaPlayer(Context context, MediaPlaylist<T> mediaPlaylist, MediaSourceCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Map<PlayerQueue<T>, PlayListProxy.PlayListType> lists = new LinkedHashMap<>();
        lists.put(new PlayListImpl<>(mediaPlaylist, callback), PlayListProxy.PlayListType.NORMAL);
        FMPlayListImpl<T> fmList = new FMPlayListImpl<>(new EmptyMediaPlaylist<>(), callback, this.context);
        lists.put(fmList, PlayListProxy.PlayListType.FM);
        cacheHelper = new TempCacheHelper(this.context);
        urlProvider = new DynamicUrlProvider(cacheHelper, callback, CdnQualityTester.getInstance(),
                new FreeStreamUrlAdapter(this));
        queue = new PlayListProxyImpl<>(lists, this.context, this);
        nativeInvokeHandler = new NativeInvokeHandler(this);
        fmList.observeFavoriteResults()
                .filter(result -> result.success)
                .subscribe(result -> collectedSubject.onNext(Pair.of(result.songId, result.operation == 1)),
                        RxErrorAction.createWithTag(TAG + " collected"));
        queue.observeCurrentSource().subscribe(this::onSourceSelected, RxErrorAction.createWithTag(TAG + " source"));
        if (current == null) {
            current = queue.getCurrentSource();
        }
    }

    private void onSourceSelected(T source) {
        T previous = current;
        current = source;
        if (source == null || source == MediaSource.NULL) {
            releaseEngine();
            setState(PlayerState.IDLE);
            return;
        }
        if (previous == source) {
            // The same song was moved to again (a one-song list going on): it plays from the start.
            if (playWhenReady) {
                replaySubject.onNext(source);
                prepare(source, true, 0);
            }
            return;
        }
        sourceChangeSubject.onNext(Pair.of(previous, source));
        if (playWhenReady) {
            prepare(source, true, 0);
        } else {
            releaseEngine();
            setState(PlayerState.IDLE);
        }
    }

    private void prepare(T source, boolean autoPlay, long position) {
        unsubscribe(resolveSubscription);
        releaseEngine();
        resumePosition = position;
        if (errorHandler != null && NetworkMonitor.getInstance().isOnlineNetwork()
                && errorHandler.shouldRetry(source, null)) {
            // A mobile network that the user hasn't allowed: the handler asks first.
            playWhenReady = false;
            setState(PlayerState.IDLE);
            errorHandler.onError(source, null);
            return;
        }
        if (sourceChecker != null) {
            sourceChecker.accepts(source);
        }
        setState(autoPlay ? PlayerState.PREPARING_THEN_START : PlayerState.PREPARING_THEN_PAUSE);
        source.recordTimeSplit(0);
        resolveSubscription = urlProvider.resolveUrl(source, source.urlResponse)
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(result -> onResolved(source, result), error -> onError(source, error));
    }

    private void onResolved(T source, ResultWithException<UrlResponseV2> result) {
        if (source != current) {
            return;
        }
        if (result.throwable != null && errorHandler != null && errorHandler.shouldRetry(source, result.throwable)) {
            playWhenReady = false;
            setState(PlayerState.IDLE);
            errorHandler.onError(source, result.throwable);
            return;
        }
        UrlResponseV2 response = result.result;
        source.urlResponse = response;
        String url = UrlResponseV2.getCurrentUrl(response);
        source.setUrl(url);
        source.setQualityType(response.urlType);
        resolveSubject.onNext(new PlaySourceResult());
        qualitySubject.onNext(source);
        boolean autoPlay = stateSubject.getValue() == PlayerState.PREPARING_THEN_START;
        try {
            engine = TextUtils.isEmpty(response.tempCachePath)
                    ? IjkPlayerFactory.getInstance().createPlayer(context, null)
                    : IjkPlayerFactory.getInstance().createPlayer(context, null, response.tempCachePath);
            listen(engine, source, url);
            engine.setDataSource(url);
            engine.prepareAsync();
        } catch (Exception e) {
            onError(source, new PlayerException(PlayerException.ERROR_TYPE_IJK, source, e, PlayerException.ERROR_CODE_NULL));
        }
        BLog.d(TAG, "prepare " + source.getId() + " autoPlay " + autoPlay);
    }

    private void listen(IMediaPlayer player, T source, String url) {
        player.setOnPreparedListener(mp -> {
            retryCount = 0;
            source.recordTimeSplit(3);
            boolean autoPlay = stateSubject.getValue() == PlayerState.PREPARING_THEN_START;
            snapshot = PlayerStateSnapshot.prepared(new PlayerStateSnapshot.PreparedInfo(url, autoPlay));
            setState(PlayerState.PREPARED);
            loadedSubject.onNext(source);
            if (resumePosition > 0) {
                mp.seekTo(resumePosition);
            }
            if (autoPlay) {
                startEngine();
            }
        });
        player.setOnCompletionListener(mp -> onCompleted(source));
        player.setOnBufferingUpdateListener((mp, percent) -> bufferSubject.onNext(percent));
        player.setOnInfoListener((mp, what, extra, bundle) -> {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                bufferingSubject.onNext(true);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                bufferingSubject.onNext(false);
            }
            infoSubject.onNext(new Info(what, extra));
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            onEngineError(source, what);
            return true;
        });
        if (player instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) player).setOnNativeInvokeListener(nativeInvokeHandler);
        }
    }

    private void startEngine() {
        if (engine == null) {
            return;
        }
        AudioFocusHelper.getInstance(context, this).requestFocus();
        engine.start();
        bufferSubject.onNext(BUFFER_CLOSE_FLOATING_PLAYERS);
        setState(PlayerState.STARTED);
        startedSubject.onNext(current);
    }

    private void onCompleted(T source) {
        positionSubject.onNext(getDuration());
        setState(PlayerState.COMPLETED);
        if (getPlayMode() == PlayMode.SINGLE_LOOP) {
            replaySubject.onNext(source);
            prepare(source, true, 0);
        } else {
            playWhenReady = true;
            queue.playNext();
        }
    }

    private void onEngineError(T source, int what) {
        // Another of the response's URLs is tried (DynamicUrlProvider moves on), ten times at most.
        if (UrlResponseV2.shouldRetry(source.urlResponse) && retryCount < MAX_RETRIES) {
            retryCount++;
            prepare(source, playWhenReady, getCurrentPosition());
            return;
        }
        int type = retryCount >= MAX_RETRIES ? PlayerException.ERROR_TYPE_TYPE_10_TIMES : PlayerException.ERROR_TYPE_IJK;
        retryCount = 0;
        onError(source, new PlayerException(type, source, null, what));
    }

    private void onError(T source, Throwable error) {
        PlayerException exception = error instanceof PlayerException ? (PlayerException) error
                : new PlayerException(PlayerException.ERROR_TYPE_OTHER, source, error, PlayerException.ERROR_CODE_NULL);
        if (exception.getToken() == null) {
            exception.setToken(source);
        }
        releaseEngine();
        setState(PlayerState.STOPPED);
        if (errorInterceptor == null || errorInterceptor.accepts(exception)) {
            errorSubject.onNext(exception);
        }
    }

    private void setState(PlayerState state) {
        if (state != PlayerState.PREPARED) {
            snapshot = snapshotOf(state);
        }
        if (stateSubject.getValue() != state) {
            stateSubject.onNext(state);
        }
        if (state == PlayerState.STARTED) {
            if (positionTicker == null || positionTicker.isUnsubscribed()) {
                positionTicker = Observable.interval(500, TimeUnit.MILLISECONDS, RxSchedulers.mainThreadScheduler())
                        .subscribe(tick -> positionSubject.onNext(getCurrentPosition()), RxErrorAction.create());
            }
        } else {
            unsubscribe(positionTicker);
            positionSubject.onNext(getCurrentPosition());
        }
    }

    private static PlayerStateSnapshot snapshotOf(PlayerState state) {
        switch (state) {
            case PREPARING_THEN_PAUSE:
                return PlayerStateSnapshot.preparingThenPause();
            case PREPARING_THEN_START:
                return PlayerStateSnapshot.preparingThenStart();
            case STARTED:
                return PlayerStateSnapshot.started();
            case PAUSED:
                return PlayerStateSnapshot.paused();
            case COMPLETED:
                return PlayerStateSnapshot.completed();
            case STOPPED:
                return PlayerStateSnapshot.stopped();
            case ENDED:
                return PlayerStateSnapshot.ended();
            default:
                return PlayerStateSnapshot.idle();
        }
    }

    private void releaseEngine() {
        if (engine != null) {
            IMediaPlayer old = engine;
            engine = null;
            IjkPlayerFactory.getInstance().releasePlayer(old);
        }
        bufferingSubject.onNext(false);
    }

    private static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private boolean allowed(int requestType) {
        return new PlayerStateValidator(requestType, getSourceId()).isStateAllowed(getState());
    }

    // ---- playback ----

    @Override
    public void play() {
        playWhenReady = true;
        T source = getCurrentSource();
        if (source == null) {
            if (getSongCount() > 0) {
                queue.playNext();
            }
            return;
        }
        PlayerState state = getState();
        if (state == PlayerState.PREPARING_THEN_PAUSE) {
            setState(PlayerState.PREPARING_THEN_START);
        } else if (engine != null && (state == PlayerState.PAUSED || PlayerStateSnapshot.isSourcePrepared(snapshot, source))) {
            startEngine();
        } else if (allowed(0)) {
            // Idle, stopped or completed: the source is resolved and prepared again (a stopped one
            // goes on from where it stopped).
            prepare(source, true, state == PlayerState.STOPPED ? resumePosition : 0);
        }
    }

    /** Plays the given source from its start: the current one again, else the list's source of its id. */
    @Override
    public void play(T source) {
        playWhenReady = true;
        if (source == current) {
            prepare(source, true, 0);
        } else {
            playAt(findIndexOf(source.getId()));
        }
    }

    @Override
    public void pause() {
        playWhenReady = false;
        PlayerState state = getState();
        if (state == PlayerState.PREPARING_THEN_START) {
            setState(PlayerState.PREPARING_THEN_PAUSE);
        } else if (engine != null && allowed(1)) {
            engine.pause();
            setState(PlayerState.PAUSED);
        }
    }

    @Override
    public void stop() {
        playWhenReady = false;
        unsubscribe(resolveSubscription);
        if (engine != null) {
            resumePosition = engine.getCurrentPosition();
            engine.stop();
        }
        setState(PlayerState.STOPPED);
    }

    @Override
    public void togglePlayPause() {
        PlayerState state = getState();
        if (state == PlayerState.STARTED || state == PlayerState.PREPARING_THEN_START) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void seekTo(long posMills) {
        if (engine != null && allowed(2)) {
            engine.seekTo(posMills);
            positionSubject.onNext(posMills);
        } else {
            resumePosition = posMills;
        }
    }

    @Override
    public void resetPlayer() {
        unsubscribe(resolveSubscription);
        releaseEngine();
        setState(PlayerState.IDLE);
    }

    @Override
    public void next() {
        queue.playNext();
    }

    @Override
    public void previous() {
        queue.release();
    }

    @Override
    public void playAt(int index) {
        playWhenReady = true;
        queue.getNextIndex(index);
    }

    @Override
    public T append(List<T> sources) {
        return queue.appendSources(sources, true);
    }

    @Override
    public boolean playList(List<T> sources, long startId) {
        playWhenReady = true;
        if (!queue.insertSources(sources, startId)) {
            return false;
        }
        play();
        return true;
    }

    @Override
    public T selectSource(List<T> sources, boolean okIfNoOnePlayable) {
        playWhenReady = true;
        T selected = queue.chooseSource(sources);
        if (selected == null && okIfNoOnePlayable) {
            play();
        }
        return selected;
    }

    @Override
    public PlayMode switchPlayMode() {
        return queue.getDefaultPlayMode();
    }

    @Override
    public void switchQuality(long sourceId, AudioQuality quality) {
        T source = queue.getSourceById(sourceId, quality);
        if (source != null && sourceId == 0) {
            long position = getCurrentPosition();
            current = source;
            prepare(source, playWhenReady, position);
        }
    }

    @Override
    public void refresh(T source) {
        queue.addSource(source);
    }

    @Override
    public void removeSources(List<T> sources) {
        queue.replaceSources(sources);
    }

    @Override
    public void updateSpeed() {
        if (engine instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) engine).setSpeed(PlaySpeedManager.getInstance().getSpeed());
        }
    }

    @Override
    public long getCacheSize() {
        return cacheHelper.getCacheSize(context);
    }

    @Override
    public void clearCache() {
        cacheHelper.clearCache(context);
    }

    // ---- state ----

    @Override
    public PlayerState getState() {
        return stateSubject.getValue();
    }

    @Override
    public boolean isPlaying() {
        return getState() == PlayerState.STARTED;
    }

    @Override
    public long getPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getCurrentPosition() {
        return engine != null ? engine.getCurrentPosition() : resumePosition;
    }

    @Override
    public long getDuration() {
        return engine != null ? engine.getDuration() : 0;
    }

    @Override
    public Long getSourceId() {
        T source = getCurrentSource();
        return source != null ? source.getId() : 0L;
    }

    @Override
    public int findIndexOf(long mediaId) {
        return queue.findIndexById(mediaId);
    }

    @Override
    public void setSourceChecker(SourceChecker<T> sourceChecker) {
        this.sourceChecker = sourceChecker;
    }

    @Override
    public void setErrorHandler(ErrorHandler<T> errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void setErrorInterceptor(ErrorInterceptor errorInterceptor) {
        this.errorInterceptor = errorInterceptor;
    }

    @Override
    public void addPlayChainNode(PlayChainNode<T> node) {
        queue.setChangeListener(node);
    }

    @Override
    public PlayListProxy<T> getPlayListProxy() {
        return queue;
    }

    // ---- streams ----

    @Override
    public Observable<PlaySourceResult> observeResolves() {
        return resolveSubject.asObservable();
    }

    @Override
    public Observable<T> observeStartedSource() {
        return startedSubject.asObservable();
    }

    @Override
    public Observable<PlayerException> observeErrors() {
        return errorSubject.asObservable();
    }

    @Override
    public Observable<Pair<T, T>> observeSourceChange() {
        return sourceChangeSubject.asObservable();
    }

    @Override
    public Observable<Integer> observeIndex() {
        return queue.observeCurrentSource().map(source -> queue.getCurrentIndex());
    }

    @Override
    public Observable<PlayerState> observeState() {
        return stateSubject.asObservable().onBackpressureLatest();
    }

    @Override
    public Observable<Long> observePosition() {
        return positionSubject.asObservable().onBackpressureLatest();
    }

    @Override
    public Observable<Integer> observeBuffer() {
        return bufferSubject.asObservable().onBackpressureLatest();
    }

    @Override
    public Observable<Boolean> observeBuffering() {
        return bufferingSubject.asObservable().distinctUntilChanged();
    }

    @Override
    public Observable<Pair<Long, Boolean>> observeCollected() {
        return collectedSubject.asObservable();
    }

    @Override
    @Deprecated
    public Observable<T> observeSelected() {
        return queue.observeCurrentSource();
    }

    @Override
    public Observable<T> observeCurrentQuality() {
        return qualitySubject.asObservable();
    }

    @Override
    public Observable<T> observeSourceReplay() {
        return replaySubject.asObservable();
    }

    @Override
    public Observable<T> observeLoadedSource() {
        return loadedSubject.asObservable();
    }

    @Override
    public Observable<Info> observeInfo() {
        return infoSubject.asObservable();
    }

    // ---- the play list (PlayerQueue), handed on to the active list ----

    @Override
    public PlayMode getDefaultPlayMode() {
        return queue.getDefaultPlayMode();
    }

    @Override
    public PlaybackState getQueue() {
        return queue.getQueue();
    }

    @Override
    public int getCurrentIndex() {
        return queue.getCurrentIndex();
    }

    @Override
    public int getNextIndex(int convert) {
        return queue.getNextIndex(convert);
    }

    @Override
    public T getCurrentSource() {
        return queue.getCurrentSource();
    }

    @Override
    public T getSourceById(long id, AudioQuality audioQuality) {
        return queue.getSourceById(id, audioQuality);
    }

    @Override
    public void addSource(T mediaSource) {
        queue.addSource(mediaSource);
    }

    @Override
    public boolean addSources(List<T> mediaSources) {
        return queue.addSources(mediaSources);
    }

    @Override
    public boolean insertSources(List<T> mediaSources, long afterId) {
        return queue.insertSources(mediaSources, afterId);
    }

    @Override
    public void replaceSources(List<T> mediaSources) {
        queue.replaceSources(mediaSources);
    }

    @Override
    public T chooseSource(List<T> mediaSources) {
        return queue.chooseSource(mediaSources);
    }

    @Override
    public void playNext() {
        queue.playNext();
    }

    @Override
    public int findIndexById(long id) {
        return queue.findIndexById(id);
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public Observable<List<T>> observeSources() {
        return queue.observeSources();
    }

    @Override
    public PlayMode getPlayMode() {
        return queue.getPlayMode();
    }

    @Override
    public Observable<PlayMode> observePlayMode() {
        return queue.observePlayMode();
    }

    @Override
    public int getSongCount() {
        return queue.getSongCount();
    }

    @Override
    public void release() {
        queue.release();
    }

    @Override
    public void setChangeListener(PlayChainNode<T> node) {
        queue.setChangeListener(node);
    }

    @Override
    public Observable<T> observeCurrentSource() {
        return queue.observeCurrentSource();
    }
}
