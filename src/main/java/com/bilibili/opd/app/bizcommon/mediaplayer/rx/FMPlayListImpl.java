/*
 * Feeds a player playlist with pages of FM songs from a remote API, and exposes loading state, the
 * current song and favourite changes as Rx streams. loadSongs fetches a page for a category and
 * cursor, caches each song by id, converts the songs to media sources and adds them to the
 * inherited playlist. It keeps the server's cursor for the next page. A subscription made in the
 * constructor fetches the next page when playback reaches the last song, and publishes the
 * matching cached song. setFavorite sends a favourite or unfavourite request and reports its start
 * and its outcome through two subjects.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import app.player.ApiCall;
import app.player.AppResources;
import app.player.MediaPlaylist;
import app.player.NetworkMonitor;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.utils.PreferenceStore;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSourceCallback;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class FMPlayListImpl<T extends MediaSource> extends PlayListImpl<T> implements FMPlayerList {
    private Context context;
    /**
     * Toasts are posted through this handler so that they run on the main looper, whatever thread
     * the caller is on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Category of the last non-empty page. It is null until one loads, so the first response
     * counts as a category change.
     */
    private String categoryId;

    /**
     * Only seeds stateSubject with IDLE. Later states go straight to the subject, and this field
     * is not updated.
     */
    private FMState state = FMState.IDLE;
    private BehaviorSubject<FMState> stateSubject = BehaviorSubject.create(state);
    private BehaviorSubject<FMResponse> responseSubject = BehaviorSubject.create();
    private BehaviorSubject<FMPlayerList.FavoriteResult> favoriteSubject = BehaviorSubject.create();
    /**
     * A PublishSubject, unlike the BehaviorSubjects here, so a late subscriber misses earlier
     * favourite progress events.
     */
    private PublishSubject<FMPlayerList.FavoState> favoStateSubject = PublishSubject.create();
    /**
     * Holds the cached FM song for the current source. The value is null when the source's id is
     * not in songsById, and observeSong filters that out.
     */
    private BehaviorSubject<FMResponse.FMSong> songSubject = BehaviorSubject.create();
    private BehaviorSubject<FMResponse> loadedResponseSubject = BehaviorSubject.create();

    /**
     * Every song fetched in any page, keyed by song id. It maps the current source back to its FM
     * song and lets favourite requests update the collected flag.
     */
    private HashMap<Long, FMResponse.FMSong> songsById = new HashMap<>();
    /**
     * Server cursor from the last non-empty page (response.fmIndex), sent back to fetch the next
     * page. It is not the playlist position that getCurrentIndex() returns.
     */
    private int currentIndex = 0;

    private boolean active;
    private FMApiService apiService;
    private CompositeSubscription subscriptions;

    /**
     * Set when playNext reaches the end and must fetch first, so that the response handler knows
     * to move on to the new song.
     */
    private boolean autoLoading;

    public FMPlayListImpl(MediaPlaylist<T> list, MediaSourceCallback callback, Context context) {
        super(list, callback);
        this.context = context;
        this.apiService = ServiceFactory.create(FMApiService.class);
        subscriptions = new CompositeSubscription();

        // Must run after subscriptions is created, because the subscription is added to it.
        subscribeIndexChanges();
    }

    private void subscribeIndexChanges() {
        subscriptions.add(observeCurrentSource().subscribe((val) -> {
            if (val != null) {
                // When the new current source is the last one, the next page is fetched ahead with
                // the stored cursor, so the list grows before playback runs out.
                if (getCurrentIndex() == getSongCount() - 1) {
                    loadSongs(categoryId, currentIndex);
                }
                // Looks up the source's id in the FM song cache. A source that did not come from
                // an FM page gives null.
                songSubject.onNext(songsById.get(val.getId()));
            }
        }, RxErrorAction.createWithTag("FM handle index observable failed")));

    }

    @Override
    public void loadSongs(String categoryId, int cursor) {
        // Every request carries the account's mid. It also carries the access key when a token
        // exists; accessKey stays null otherwise.
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = null;
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
        }

        // When offline, a toast is posted and no request is made, so the state stays where it was.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            mainHandler.post(
                    () -> ToastUtils.showShort(context,
                            context.getString(AppResources.Strings.music_toast_network_invald)));
            return;
        }

        // The response is handled on the main thread. FETCHING is emitted when the request is
        // subscribed.
        subscriptions.add(RxApiUtils.toObservable(apiService.fetch(categoryId, cursor, accessKey, mid))
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnSubscribe(() -> stateSubject.onNext(FMState.FETCHING))
                .subscribe(response -> {
                    // A change is counted when no category has loaded yet, or when the server
                    // answered with another category.
                    boolean isCategoryChanged = this.categoryId == null ||
                            !this.categoryId.equals(response.fmCategoryID);
                    if (isCategoryChanged) {
                        // This runs before the empty check, so an empty page of a new category
                        // still reaches observeResponses.
                        loadedResponseSubject.onNext(response); // only emit changed response
                    }
                    // An empty page ends as FAILED and leaves categoryId and the cursor unchanged,
                    // so a retry sends the same request.
                    if (response.fmSongsList.size() == 0) {
                        stateSubject.onNext(FMState.FAILED);
                        return;
                    }

                    this.categoryId = response.fmCategoryID;
                    this.currentIndex = response.fmIndex;
                    stateSubject.onNext(FMState.FETCHED);

                    List sources = new ArrayList<>();
                    for (FMResponse.FMSong song : response.fmSongsList) {
                        songsById.put(song.songId, song);
                        sources.add(MediaSourceUtils.fromFmSong(song));
                    }
                    // A new category's page goes through addSources; a further page of the same
                    // category goes through appendMedias.
                    if (isCategoryChanged) {
                        addSources(sources);
                    } else {
                        appendMedias(sources);
                    }

                    // Finishes a playNext that ran out of songs. With autoLoading set, playNext
                    // runs again and, once the page has lengthened the list, moves on through
                    // super.playNext. A list holding one song is left as it is.
                    if (autoLoading && getSongCount() != 1) {
                        playNext();
                    }
                }, (throwable) -> {
                    // Shows a failure toast, then emits FAILED. categoryId and the cursor are
                    // kept.
                    showError(throwable);
                    stateSubject.onNext(FMState.FAILED);
                }));
    }

    @Override
    public void loadInitial() {
        // Starts from category "0" with cursor -1. While no category has loaded yet, the response
        // counts as a category change.
        loadSongs("0", -1);
    }

    @Override
    public void setFavorite(boolean like, long sid) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = null;
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
        }

        // Reports an unfinished request with the song's state before it: liking means it was 0,
        // and unliking means it was 1.
        favoStateSubject.onNext(new FavoState(false, like ? 0 : 1));
        if (like) {
            requestFavorite(sid, mid, accessKey);
        } else {
            requestUnfavorite(sid, mid, accessKey);
        }
    }

    @Override
    public Observable<FMPlayerList.FavoriteResult> observeFavoriteResults() {
        // Only results for the song now in songSubject pass. favoriteSubject replays its last
        // value, so a new subscriber gets the latest result if it concerns that song.
        return favoriteSubject.asObservable()
                .filter(it -> songSubject.getValue() != null && songSubject.getValue().songId == it.songId)
                .onBackpressureLatest();
    }

    @Override
    public Observable<FMPlayerList.FavoState> observeFavoState() {
        return favoStateSubject.asObservable().onBackpressureLatest();
    }

    private void onFavoriteResult(FavoriteResult result) {
        // The first-favourite flag is read from preferences, defaulting to true, and only for a
        // favourite that succeeded. It is not written here.
        if (result.operation == 1 && result.success) {
            result.firstFavo = PreferenceStore.getInstance(context).get("first_favo_fm", true);
        }
        favoriteSubject.onNext(result);
        // code 0 means the song ends up a favourite, so it maps to state 1. For example, a failed
        // unfavourite (operation 0, success false) gives code 0 and state 1: the song is still a
        // favourite.
        favoStateSubject.onNext(new FavoState(true, result.code == 0 ? 1 : 0));
    }

    private void requestFavorite(long sid, long mid, String accessKey) {
        // On success the cached song is updated and a toast shown before the result is emitted. On
        // error an error toast is shown and a failed result with operation 1 is still emitted, so
        // observers get a finished event either way.
        subscriptions.add(RxApiUtils.toObservable(apiService.favo(sid, accessKey, mid))
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnNext(ig -> {
                    // Keeps the cached song in step, so later reads show the new flag. A song this
                    // list never fetched is skipped.
                    if (songsById.get(sid) != null) {
                        songsById.get(sid).collected = 1;
                    }
                    ToastUtils.showShort(context, AppResources.Strings.music_song_favo_fm_success);
                }).doOnError(this::showError)
                .subscribe(
                        (obj) -> onFavoriteResult(new FavoriteResult(1, true, sid)),
                        (err) -> onFavoriteResult(new FavoriteResult(1, false, sid))
                ));
    }

    private void requestUnfavorite(long sid, long mid, String accessKey) {
        // Same flow as requestFavorite, with operation 0 and collected reset to 0.
        subscriptions.add(RxApiUtils.toObservable(apiService.unFavo(sid, accessKey, mid))
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnNext((ig) -> {
                    if (songsById.get(sid) != null) {
                        songsById.get(sid).collected = 0;
                    }
                    ToastUtils.showShort(context, AppResources.Strings.music_song_detail_favor_canceled);
                }).doOnError(this::showError)
                .subscribe(
                        (obj) -> onFavoriteResult(new FavoriteResult(0, true, sid)),
                        (err) -> onFavoriteResult(new FavoriteResult(0, false, sid))
                ));
    }

    /**
     * A null throwable shows nothing. Being offline takes priority over the error's type; timeouts
     * come next with their own message, and everything else gets a generic one.
     */
    private void showError(Throwable throwable) {
        if (throwable != null) {
            String toast;
            if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                toast = context.getString(AppResources.Strings.music_toast_network_invald);
            } else if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException) {
                toast = context.getString(AppResources.Strings.music_toast_other_load_failed);
            } else {
                toast = context.getString(AppResources.Strings.music_error_other);
            }
            mainHandler.post(
                    () -> ToastUtils.showShort(context, toast)
            );
        }
    }

    @Override
    public void release() {
        //Nothing todo
    }

    @Override
    public void playNext() {
        // At the last song there is nothing to move to, so the next page is fetched and
        // autoLoading makes the response handler call playNext again. Otherwise the flag is
        // cleared and the inherited step runs.
        if (getCurrentIndex() == getSongCount() - 1) {
            this.autoLoading = true;
            loadSongs(categoryId, currentIndex);
        } else {
            autoLoading = false;
            super.playNext();
        }
    }

    @Override
    public Observable<PlayMode> observePlayMode() {
        // Emits LIST_LOOP once and completes, whatever getPlayMode returns.
        return Observable.just(PlayMode.LIST_LOOP);
    }

    @Override
    public PlayMode getPlayMode() {
        return super.getPlayMode();
    }

    /**
     * Returns an {@link Observable<FMState>} to observe current {@link FMState}.
     * Emits current {@link FMState} immediately after subscribed.
     *
     * @return FMState Observable
     */
    @Override
    public Observable<FMState> observeState() {
        // The active check runs on each emission, so states emitted while inactive are dropped,
        // including the IDLE from setActive(false). getState still returns that IDLE.
        return stateSubject.asObservable()
                .filter((state) -> active)
                .onBackpressureLatest();
    }

    /**
     * Returns an {@link Observable<FMResponse.FMSong>} to observe current {@link FMResponse.FMSong}.
     * Emits current {@link FMResponse.FMSong} immediately after subscribed.
     *
     * @return FMSong Observable
     */
    @Override
    public Observable<FMResponse.FMSong> observeSong() {
        return songSubject.asObservable()
                .filter((song) -> active && song != null)
                .onBackpressureLatest();
    }

    /**
     * Returns an {@link Observable<FMResponse>} to observe API load events.
     * Emits the response of a request whenever the loaded category changes.
     *
     * @return FMResponse Observable
     */
    @Override
    public Observable<FMResponse> observeResponses() {
        return loadedResponseSubject.asObservable()
                .filter((res) -> active)
                .onBackpressureLatest();
    }

    /**
     * Returns current {@link FMResponse.FMSong}.
     *
     * @return last emitted value of {@link #observeSong()}
     */
    @Override
    @Nullable
    public FMResponse.FMSong getCurrentSong() {
        return songSubject.getValue();
    }

    /**
     * Returns current {@link FMState}.
     *
     * @return last emitted value of {@link #observeState()}
     */
    @Override
    public FMState getState() {
        return stateSubject.getValue();
    }

    /**
     * Returns the count of cached songs.
     *
     * @return songs' count
     */
    @Override
    public synchronized int getSongCount() {
        return super.getSongCount();
    }

    @Override
    public boolean isLoadingLast() {
        // True only while a fetch is running and playback sits on the last song, for example after
        // playNext at the end has started a load.
        return getState() == FMState.FETCHING && getCurrentIndex() == getSongCount() - 1;
    }

    @Override
    public boolean isAutoLoading() {
        return autoLoading;
    }

    /**
     * Set flag of current {@link FMPlayListImpl}'s activation.
     * Rx Observables:
     * - {@link #observeState()}
     * - {@link #observeSong()}
     * - {@link #observeResponses()}
     * will only emit events when activated.
     *
     * @param active flag of activation
     */
    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Deactivating resets the state to IDLE. A fetch response that arrives later still moves
        // it to FETCHED or FAILED.
        if (!this.active) {
            stateSubject.onNext(FMState.IDLE);
        }
    }

    @Override
    public String getCategoryId() {
        // Empty until a non-empty page has loaded.
        return categoryId == null ? "" : categoryId;
    }

    /**
     * Retrofit service that ServiceFactory creates in the constructor. Every call sends the access
     * key and mid as query parameters, and RxApiUtils.toObservable turns each GeneralResponse call
     * into an Observable.
     */
    @BaseUrl("https://api.bilibili.com/")
    interface FMApiService {
        @GET("audio/music-service-c/fm/songs/v2")
        ApiCall<GeneralResponse<FMResponse>> fetch(
                @Query("fmCategoryId") String categoryId,
                @Query("fmIndex") int cursor,
                @Query("access_key") String accessKey,
                @Query("mid") long mid);

        @POST("audio/music-service-c/collections/songs-coll")
        ApiCall<GeneralResponse<Long>> favo(
                @Query("sid") Long sid,
                @Query("access_key") String accessKey,
                @Query("mid") long mid);

        @GET("audio/music-service-c/collections/songs-coll-del")
        ApiCall<GeneralResponse<Boolean>> unFavo(
                @Query("sid") Long sid,
                @Query("access_key") String accessKey,
                @Query("mid") long mid);
    }
}
