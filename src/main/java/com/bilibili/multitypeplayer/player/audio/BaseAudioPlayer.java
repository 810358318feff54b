package com.bilibili.multitypeplayer.player.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.multitypeplayer.api.MultitypeMedia;
import com.bilibili.multitypeplayer.api.audio.UrlResponseV2;
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamProcessor;
import com.bilibili.multitypeplayer.player.audio.helper.AudioFocusHelper;
import com.bilibili.multitypeplayer.player.audio.helper.AudioUrlHelper;
import com.bilibili.multitypeplayer.player.audio.helper.AudioValidateHelper;
import com.bilibili.multitypeplayer.player.audio.helper.PlaySpeedProvider;
import com.bilibili.multitypeplayer.player.audio.helper.PlayerCreatorImpl;
import com.bilibili.multitypeplayer.player.audio.helper.PlayerErrorReporter;
import com.bilibili.multitypeplayer.player.audio.helper.TempCacheHelper;

import app.player.PlayerState2;
import kotlin.Pair;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The playlist's audio player: a source is checked (right to play), its stream URL resolved
 * (free-data and temp-cache processors in the chain) and played on one engine player made by
 * PlayerCreatorImpl. The state goes out as PlayerEvents pairs (1008, state, arg), the source on
 * each change, the position and duration every second while playing, the buffer percent and the
 * engine's info codes.
 */
public abstract class BaseAudioPlayer implements PlayerControl<AudioSource> {
    private static final long PLAY_TIME_INTERVAL = 1000L;

    protected final Context context;
    protected IMediaPlayer player;
    protected final FreeStreamProcessor freeStreamAdapter;

    private final AudioUrlHelper urlHelper;
    private final AudioValidateHelper validateHelper;
    private final AudioFocusHelper focusHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BehaviorSubject<Pair<Integer, Object[]>> stateSubject = BehaviorSubject.create();
    private final BehaviorSubject<AudioSource> mediaSubject = BehaviorSubject.create();
    private final PublishSubject<Pair<Long, Long>> playTimeSubject = PublishSubject.create();
    private final PublishSubject<Integer> bufferSubject = PublishSubject.create();
    private final PublishSubject<AudioSource> qualitySubject = PublishSubject.create();
    private final PublishSubject<PlayerError> infoSubject = PublishSubject.create();

    private AudioSource currentMedia;
    private int playerState = PlayerControl.PlayerStates.getIdleState();
    private Subscription resolving;
    private ResultCallback<AudioSource> errorCallback;
    private Filter2<AudioSource> rightFilter;
    private boolean qualityChanging;

    private final Runnable playTimeTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null && playerState == PlayerControl.PlayerStates.getPlayingState()) {
                playTimeSubject.onNext(new Pair<>(player.getCurrentPosition(), player.getDuration()));
                handler.postDelayed(this, PLAY_TIME_INTERVAL);
            }
        }
    };

    public BaseAudioPlayer(Context context) {
        this.context = context;
        this.freeStreamAdapter = new FreeStreamProcessor(this);
        this.urlHelper = new AudioUrlHelper(context, freeStreamAdapter, new TempCacheHelper(context));
        this.validateHelper = new AudioValidateHelper(context);
        this.focusHelper = new AudioFocusHelper(context, this);
        new PlayerErrorReporter(this);
        stateSubject.onNext(PlayerEvents.INSTANCE.idleEvent());
    }

    /** Binds one playlist item (its page pos) to the player; subclasses attach their view here. */
    protected abstract void bindMedia(MultitypeMedia media, int pos);

    /** A named event from the page (the background service's play/pause...). */
    public abstract void onEvent(String event, Object... args);

    public void play(MultitypeMedia media, int currentPage) {
        bindMedia(media, currentPage);
    }

    public void dispatchEvent(String event, Object... args) {
        onEvent(event, args);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getPlayerState() {
        return playerState;
    }

    public AudioSource getCurrentMedia() {
        return currentMedia;
    }

    public void setErrorCallback(ResultCallback<AudioSource> callback) {
        this.errorCallback = callback;
    }

    public void setRightFilter(Filter2<AudioSource> filter) {
        this.rightFilter = filter;
    }

    /**
     * Checks the source's right, refuses it when the right filter says so, resolves its URL and
     * plays it from the start. A new source cancels a resolve still running.
     */
    public void playMedia(final AudioSource source) {
        cancelResolving();
        releaseEngine();
        boolean changed = currentMedia != source;
        currentMedia = source;
        if (changed) {
            mediaSubject.onNext(source);
        }
        resolve(source);
    }

    private void resolve(final AudioSource source) {
        setState(PlayerEvents.INSTANCE.idleEvent());
        resolving = validateHelper.validateAudio(source)
                .filter(checked -> rightFilter == null || !rightFilter.test(checked))
                .flatMap(checked -> urlHelper.queryAudioUrl(checked, checked.urlResponse))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    UrlResponseV2 response = result.getValue();
                    source.urlResponse = response;
                    startEngine(source, UrlResponseV2.getCurrentUrl(response));
                }, error -> onError(source, error));
    }

    private void startEngine(final AudioSource source, String url) {
        if (source != currentMedia) {
            return;
        }
        if (url == null) {
            onError(source, new PlayerException(0, source, null, 0));
            return;
        }
        final IMediaPlayer engine = PlayerCreatorImpl.Companion.getINSTANCE().createPlayer(context, new PlayerState2());
        player = engine;
        engine.setOnPreparedListener(mp -> {
            if (engine != player) {
                return;
            }
            setState(PlayerEvents.INSTANCE.preparedEvent());
            if (qualityChanging) {
                qualityChanging = false;
                qualitySubject.onNext(source);
            }
            focusHelper.requestFocus();
            engine.start();
            setState(PlayerEvents.INSTANCE.playingEvent(url));
        });
        engine.setOnCompletionListener(mp -> {
            if (engine == player) {
                setState(PlayerEvents.INSTANCE.completedEvent());
            }
        });
        engine.setOnErrorListener((mp, what, extra) -> {
            if (engine == player) {
                onError(source, new PlayerException(what, source, null, extra));
            }
            return true;
        });
        engine.setOnBufferingUpdateListener((mp, percent) -> bufferSubject.onNext(percent));
        engine.setOnInfoListener((mp, what, extra, bundle) -> {
            infoSubject.onNext(new PlayerError(what, extra, url));
            return true;
        });
        try {
            engine.setDataSource(url);
            engine.prepareAsync();
        } catch (Exception e) {
            onError(source, e);
        }
    }

    /**
     * The error callback may take the error over (a mobile network notice): then it is told and
     * the player stays idle; otherwise the player goes to the error state with the exception.
     */
    private void onError(AudioSource source, Throwable error) {
        releaseEngine();
        if (errorCallback != null && errorCallback.handleError(source, error)) {
            errorCallback.notifyError(source, error);
            setState(PlayerEvents.INSTANCE.idleEvent());
            return;
        }
        PlayerException exception = error instanceof PlayerException ? (PlayerException) error
                : new PlayerException(0, source, error, 0);
        setState(PlayerEvents.INSTANCE.errorEvent(exception));
    }

    private void setState(Pair<Integer, Object[]> event) {
        playerState = PlayerEvents.INSTANCE.getIntArg(event);
        handler.removeCallbacks(playTimeTicker);
        if (playerState == PlayerControl.PlayerStates.getPlayingState()) {
            handler.post(playTimeTicker);
        }
        stateSubject.onNext(event);
    }

    /** Resumes a paused source. */
    @Override
    public void play() {
        if (player != null && playerState == PlayerControl.PlayerStates.getPausedState()) {
            focusHelper.requestFocus();
            player.start();
            setState(PlayerEvents.INSTANCE.playingEvent(player.getDataSource()));
        }
    }

    @Override
    public void pause() {
        if (player != null && playerState == PlayerControl.PlayerStates.getPlayingState()) {
            player.pause();
            setState(PlayerEvents.INSTANCE.pausedEvent());
        }
    }

    @Override
    public void stop() {
        cancelResolving();
        if (player != null) {
            player.stop();
        }
        focusHelper.abandonFocus();
        setState(PlayerEvents.INSTANCE.stoppedEvent());
    }

    /** The playlist page's pause. */
    public void pause2() {
        pause();
    }

    /** Starts the current source again (after a network notice or an error). */
    public void start() {
        if (currentMedia != null) {
            playMedia(currentMedia);
        }
    }

    /** Pauses a playing source, resumes a paused one and restarts any other. */
    public void togglePlayPause() {
        if (playerState == PlayerControl.PlayerStates.getPlayingState()) {
            player.pause();
            setState(PlayerEvents.INSTANCE.pausedEvent());
        } else if (playerState == PlayerControl.PlayerStates.getPausedState()) {
            play();
        } else {
            start();
        }
    }

    public boolean canResume() {
        return player != null && playerState == PlayerControl.PlayerStates.getPausedState();
    }

    /** Holds playback (an unsupported source): paused, resumable. */
    public void suspendPlayback() {
        cancelResolving();
        pause();
    }

    /** A seek bar's progress (of max, the duration in ms). */
    public void seekTo(int progress, int max) {
        if (player != null && max > 0) {
            player.seekTo(Math.min(progress, max));
        }
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** Plays the current source again at the quality just chosen; the change is told when ready. */
    public void changeQuality() {
        AudioSource source = currentMedia;
        if (source != null) {
            source.setQualityType(com.bilibili.multitypeplayer.utils.RouterHelper.INSTANCE.getAudioQuality().type);
            qualityChanging = true;
            playMedia(source);
        }
    }

    /** Applies the speed that the speed options hold. */
    public void applySpeed() {
        if (player instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) player).setSpeed(PlaySpeedProvider.Companion.getINSTANCE().getSpeed());
        }
    }

    public Observable<Pair<Integer, Object[]>> getPlayerStateObservable() {
        return stateSubject.asObservable();
    }

    public Observable<AudioSource> getMediaChangeObservable() {
        return mediaSubject.asObservable();
    }

    public Observable<Pair<Long, Long>> getPlayTimeObservable() {
        return playTimeSubject.asObservable();
    }

    public Observable<Integer> getBufferProgressObservable() {
        return bufferSubject.asObservable();
    }

    public Observable<AudioSource> getQualityObservable() {
        return qualitySubject.asObservable();
    }

    public Observable<PlayerError> getInfoObservable() {
        return infoSubject.asObservable();
    }

    private void cancelResolving() {
        if (resolving != null) {
            resolving.unsubscribe();
            resolving = null;
        }
    }

    private void releaseEngine() {
        handler.removeCallbacks(playTimeTicker);
        if (player != null) {
            IMediaPlayer engine = player;
            player = null;
            PlayerCreatorImpl.Companion.getINSTANCE().releasePlayer(engine);
        }
    }

    public void release() {
        cancelResolving();
        releaseEngine();
        focusHelper.abandonFocus();
        currentMedia = null;
        setState(PlayerEvents.INSTANCE.idleEvent());
    }
}
