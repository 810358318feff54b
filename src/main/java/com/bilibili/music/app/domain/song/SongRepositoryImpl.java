/*
 * Singleton repository that serves song data from a cache manager, a local audio store and a
 * remote source, and passes follow and favorite calls on to other singletons. Song loads read the
 * cache first and then the remote source through concatDelayError, so a cache failure is held back
 * until the network fetch has run. A player subscription set up in the constructor preloads the
 * current media source's song into preloadSubject, which fetchSongDetail hands out while it is
 * still pending and unobserved. currentSong keeps a clone of the last remotely loaded song, so a
 * repeat load can emit it at once. A separate status stream starts with setStatus(0) and is read
 * through observeStatus and currentStatus.
 */
package com.bilibili.music.app.domain.song;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.ErrorReporter2;
import app.player.FollowRepository;
import app.player.HttpClientHolder;
import app.player.LocalAudioStore;
import app.player.LocalAudioStoreImpl;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.base.cache.CacheManager;
import com.bilibili.music.app.base.cache.DbCacheManager;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper;
import com.bilibili.music.app.base.mediaplayer.PlayerManager;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.base.rx.RxCacheHelper;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;
import com.bilibili.music.app.domain.favorite.FavoriteMultiPage;
import com.bilibili.music.app.domain.favorite.FavoriteRepository;
import com.bilibili.music.app.domain.favorite.FavoriteRepositoryImpl;
import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.music.app.domain.member.FollowService;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.remote.SongRemoteRepository;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;
import com.bilibili.api.base.util.OkRetroManager;

import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.subjects.BehaviorSubject;

import tv.danmaku.android.log.BLog;

public class SongRepositoryImpl implements SongRepository {

    /**
     * Clone of the latest song fetched remotely by loadSongAndCache, flagged with
     * setIsCache(true); a later load whose sid equals its mSId emits it before the network result.
     */
    private Song currentSong;

    private CacheManager cacheRepository;

    private LocalAudioStore localAudioStore;

    private FavoriteRepository favoriteRepository = FavoriteRepositoryImpl.getInstance();

    private FollowService memberRepository = FollowRepository.getInstance();

    private final SongRemoteSource remoteSource;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built repository.
     */
    private static volatile SongRepositoryImpl instance = null;

    /**
     * Null until setStatus(0) creates it; observeStatus sets it back to null when its stream
     * completes, after which non-zero statuses are dropped.
     */
    private BehaviorSubject<Integer> statusSubject;

    /**
     * Replaced by a new subject on every playing signal, so it always holds the preload for the
     * most recent media source.
     */
    private BehaviorSubject<Song> preloadSubject;

    /**
     * The context is used only on the first call, to build the download-backed
     * LocalAudioStoreImpl; the cache manager comes from the music context's data store.
     */
    public static SongRepositoryImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (SongRepositoryImpl.class) {
                if (instance == null) {
                    instance = new SongRepositoryImpl(DbCacheManager.getInstance(MusicContext
                            .ensureTracker().getDataStore().build()), new LocalAudioStoreImpl(RxAudioDownloadManager.getInstance(context)));
                }

            }
        }
        return instance;
    }

    /**
     * Shared OkHttp client used only for the lyric download in getLyrics.
     */
    private static final OkHttpClient httpClient = HttpClientHolder.getInstance().getClient();

    /**
     * The constructor also subscribes to PlayerManager.observePlaying and keeps no handle to that
     * subscription, so the preload runs for as long as the singleton lives.
     */
    private SongRepositoryImpl(CacheManager cacheRepository, LocalAudioStore localAudioStore) {
        this.cacheRepository = cacheRepository;
        this.localAudioStore = localAudioStore;
        this.remoteSource = SongRemoteRepository.getInstance();

        // Preload the song of the current media source before the detail page asks for it
        PlayerManager.observePlaying()
                .subscribe(aVoid -> {
                    BLog.d("AAA", "getGoingToDetailSignal invoke");
                    // The source is read when the signal fires; if there is none, nothing is
                    // preloaded and the previous subject stays in place.
                    MediaSource mediaSource = MusicContext.ensureTracker().getRxPlayer().getCurrentSource();
                    if (mediaSource != null) {
                        BLog.d("AAA", "getGoingToDetailSignal " + preloadSubject);
                        // A subject that has observers is completed first, so subscribers to the
                        // old preload terminate instead of waiting on a subject no one feeds.
                        if (preloadSubject != null && preloadSubject.hasObservers()) {
                            // Complete the previous preload before replacing it
                            preloadSubject.onCompleted();
                        }
                        preloadSubject = BehaviorSubject.create();
                        BLog.d("AAA", "recreate preLoadSubject" + preloadSubject);
                        // The media source id is used as the song id, and loading goes through
                        // loadSongAndCache, so currentSong and the cache are updated as usual.
                        loadSongAndCache(mediaSource.getId())
                                .onErrorResumeNext(e -> {
                                    // On failure, the subscribing thread sleeps 500 ms and then
                                    // throws the error wrapped in a RuntimeException; fromCallable
                                    // turns that into onError, so the subject ends with an error
                                    // half a second later.
                                    return Observable.fromCallable(() -> {
                                        SystemClock.sleep(500);
                                        throw new RuntimeException(e);
                                    });
                                })
                                .subscribe(preloadSubject);
                    }
                }, new RxErrorHandler("SongDetailPreLoadSubject"));
    }

    /**
     * The song counts as cached when its cache key exists or the local audio store knows the sid.
     * For example, sid 42 that is downloaded but has no cache key still takes the first branch, so
     * its remote result gets saved and later calls find the key.
     */
    @Override
    public Observable<Song> fetchSong(long sid) {

        boolean isInCache =
                cacheRepository.exists(cacheRepository.generateKey(Song.class, sid + ""))
                        || localAudioStore.findById(sid) != null;
        if (isInCache) {
            Observable<Song> ob1 =
                    RxCacheHelper.fromCache(cacheRepository,
                            cacheRepository.generateKey(Song.class, "" + sid),
                            Song.class);
            // Only this branch saves remote results, and only the remote part is moved to the io
            // scheduler; the cache read runs on the subscriber's thread.
            Observable<Song> ob2 = remoteSource.fetchSong(sid)
                    .map(song -> {
                        cacheRepository.save(song);
                        return song;
                    })
                    .subscribeOn(RxSchedulers.ioScheduler());
            // concatDelayError subscribes to the remote fetch only after the cache read finishes,
            // and any cache error is delivered after the remote one completes.
            return Observable.concatDelayError(ob1, ob2);
        } else {
            Observable<Song> ob1 =
                    RxCacheHelper.fromCache(cacheRepository,
                            cacheRepository.generateKey(Song.class, "" + sid),
                            Song.class);
            // When the song is neither cached nor stored locally, the remote result is not saved,
            // and the whole chain is subscribed on the io scheduler.
            final Observable<Song> ob2 = remoteSource.fetchSong(sid);
            return Observable.concatDelayError(ob1, ob2)
                    .subscribeOn(RxSchedulers.ioScheduler());
        }
    }

    /**
     * Serves detail requests from the preload when possible, otherwise from a fresh
     * loadSongAndCache.
     */
    @Override
    public Observable<Song> fetchSongDetail(long sid) {
        // The preload is reused only if it exists, has neither completed nor failed, and has no
        // current observer; once it is subscribed, a second concurrent caller gets a fresh load
        // instead.
        if (preloadSubject!=null&&(!preloadSubject.hasCompleted()) && (!preloadSubject.hasThrowable()) && !preloadSubject.hasObservers()) {
            // Reuse the preload while it is still pending and unconsumed
            return preloadSubject.asObservable();
        } else {
            return loadSongAndCache(sid);
        }
    }

    /**
     * Chooses one of three paths. If currentSong has this sid, it is emitted at once and then the
     * remote song follows; otherwise the cache is read and then the remote source. For example,
     * with currentSong.mSId 7 a call for 7 takes the fast path and a call for 8 the slow one. Each
     * path refreshes currentSong with a clone of the remote song.
     */
    private Observable<Song> loadSongAndCache(long sid) {

        Observable<Song> observable;

        if (currentSong != null && sid == currentSong.mSId) {
            BLog.d("AAA", "loadSongSaveInner fast");
            // Observable.just captures the currentSong reference when the chain is built, so a
            // concurrent refresh does not change what this call emits first.
            observable = Observable.concatDelayError(Observable.just(currentSong),
                    remoteSource.fetchSong(sid)
                            .map(song -> {
                                try {
                                    // If cloning fails, the error is reported and currentSong
                                    // keeps its previous value; the remote song is still emitted.
                                    currentSong = (Song) song.clone();
                                    // Only the stored clone is flagged as cache; the song passed
                                    // downstream is left unflagged.
                                    currentSong.setIsCache(true);
                                } catch (CloneNotSupportedException e) {
                                    ErrorReporter2.report(e);
                                }
                                // Whether to save is decided when the remote song arrives, so this
                                // path only refreshes entries that are already cached or stored
                                // locally.
                                if (cacheRepository.exists(cacheRepository.generateKey(Song.class, "" + sid))
                                        || localAudioStore.findById(sid) != null) {
                                    cacheRepository.save(song);
                                }
                                return song;
                            })
                            .subscribeOn(RxSchedulers.ioScheduler()));
        } else {
            BLog.d("AAA", "loadSongSaveInner slow");
            boolean isInCache =
                    cacheRepository.exists(cacheRepository.generateKey(Song.class, sid + ""))
                            || localAudioStore.findById(sid) != null;
            observable = isInCache ?
                    Observable.concatDelayError(RxCacheHelper.fromCache(cacheRepository,
                            cacheRepository.generateKey(Song.class, "" + sid),
                            Song.class),
                            remoteSource.fetchSong(sid)
                                    .map(song -> {
                                        try {
                                            currentSong = (Song) song.clone();
                                            currentSong.setIsCache(true);
                                        } catch (CloneNotSupportedException e) {
                                            ErrorReporter2.report(e);
                                        }
                                        // This branch was chosen because the song is cached or
                                        // stored locally, so the remote result always overwrites
                                        // the cache.
                                        cacheRepository.save(song);
                                        return song;
                                    })
                                    .subscribeOn(RxSchedulers.ioScheduler()))
                    : Observable.concatDelayError(RxCacheHelper.fromCache(cacheRepository,
                            cacheRepository.generateKey(Song.class, "" + sid),
                            Song.class),
                            remoteSource.fetchSong(sid)
                                    .doOnNext(song -> {
                                        try {
                                            BLog.d("AAA", "loadSongSaveInner slow doOnNext");
                                            currentSong = (Song) song.clone();
                                            currentSong.setIsCache(true);
                                        } catch (CloneNotSupportedException e) {
                                            ErrorReporter2.report(e);
                                        }
                                    }))
                            .subscribeOn(RxSchedulers.ioScheduler());
        }

        return observable;
    }


    /**
     * Follow, unfollow and follow-state calls go unchanged to the FollowRepository singleton.
     */
    @Override
    public Observable<FollowResult> follow(long upperId) {
        return memberRepository.follow(upperId);
    }

    @Override
    public Observable<FollowResult> unfollow(long upperId) {
        return memberRepository.unfollow(upperId);
    }

    @Override
    public Observable<Pair<Long, Boolean>> followStates() {
        return memberRepository.followStates();
    }

    /**
     * Forwards to the favorite repository's updateSongs with the target media id and the ids to
     * add.
     */
    @Override
    public Observable<String> addSongsToFolder(
            long mediaId, List<Long> addMediaIdList) {
        return favoriteRepository.updateSongs(mediaId, addMediaIdList);
    }

    @Override
    public Observable<Integer> fetchPlayCount(long aid, long cid) {
        return remoteSource.fetchPlayCount(aid, cid);
    }

    /**
     * Favorite folder and favorite song calls forward their arguments unchanged to
     * FavoriteRepositoryImpl's singleton.
     */
    public Observable<FavoriteFolderListPage> fetchFavoriteFolders() {
        return favoriteRepository.getFavoriteFolders();
    }

    public Observable<FavoriteMultiPage> fetchFavoriteSongs(long mid, int type, int pageNum, int pageSize) {
        return favoriteRepository.getFavoriteMultiPage(mid, type, pageNum, pageSize);
    }

    public Observable<FavoriteMultiPage> fetchFavoriteSongsPage(int pageNum, int pageSize) {
        return favoriteRepository.getCollectedFolders(pageNum, pageSize);
    }

    public Observable<String> addFavorite(long mid, int type, String title, String cover) {
        return favoriteRepository.updateFolder(mid, type, title, cover);
    }

    public Observable<String> createFavoriteFolder(String name, String privacy) {
        return favoriteRepository.fetchByNameAndKey(name, privacy);
    }

    /**
     * Lyrics stored with the local audio entry are returned directly; otherwise the URL is
     * checked, converted through FreeStreamHelper and fetched over HTTP, and the result is stored
     * back on the local entry.
     */
    @Override
    public Observable<String> getLyrics(long sId, String lyricsUrl) {
        LocalAudio audio = localAudioStore.findById(sId);
        // A local entry with empty lyrics falls through to the network, as if it were missing.
        if (audio != null && !TextUtils.isEmpty(audio.getLyrics())) {
            return Observable.just(audio.getLyrics());
        }

        HttpUrl url = HttpUrl.parse(lyricsUrl);
        // HttpUrl.parse returns null for a malformed URL, which is turned into an immediate error
        // before any conversion or request.
        if (url == null) {
            return Observable.error(new IllegalArgumentException("unexpected url: " + lyricsUrl));
        }

        return Observable.create((Subscriber<? super String> subscriber) -> {
            try {
                String result = FreeStreamHelper.convertUrl(lyricsUrl);
                // An empty conversion result falls back to the URL as given.
                if (TextUtils.isEmpty(result)) {
                    result = lyricsUrl;
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            } catch (FreeStreamHelper.FreeDataFailException e) {
                // throwIfFatal rethrows fatal JVM errors instead of passing them to onError; other
                // conversion failures end the stream with an error.
                Exceptions.throwIfFatal(e);
                subscriber.onError(e);
            }
        }).flatMap(url1 -> {
            Request request = new Request.Builder()
                    .get()
                    .url(url1)
                    .build();
            // The response body is read as a raw String through ApiCall, using the shared client
            // and the OkRetroManager HTTP cache.
            return RxApiUtils.toRawObservable(new ApiCall<String>(request, String.class, new Annotation[0], httpClient, OkRetroManager.getCache()))
                    .doOnNext(s -> localAudioStore.updateAudioUrl(s, sId));
        });
    }

    @Override
    public LocalAudioStore getLocalAudioStore() {
        return localAudioStore;
    }

    /**
     * Without an active status subject, this completes at once with no items.
     */
    @Override
    public Observable<Integer> observeStatus() {
        if (statusSubject == null) {
            return Observable.empty();
        }

        // Emits every status up to and including the first 1, 2 or 3, then completes. For example,
        // after setStatus(0) a subscriber gets the replayed 0; after setStatus(2) it gets 2 and
        // completes.
        return statusSubject
                .takeUntil(integer -> integer == 2
                        || integer == 3
                        || integer == 1)
                .doOnCompleted(() -> statusSubject = null);
    }

    @Override
    public int currentStatus() {
        // Returns 1 when there is no subject or it holds no value yet; otherwise it returns the
        // last status set.
        return (statusSubject == null || statusSubject.getValue() == null)
                ? 1 : statusSubject.getValue();
    }

    public void setStatus(int status) {
        // Status 0 starts a new status stream
        if (status == 0) {
            // BehaviorSubject.create(0) seeds the stream with 0, so a subscriber that arrives
            // later still sees the starting value.
            statusSubject = BehaviorSubject.create(0);
        } else if (statusSubject != null) {
            statusSubject.onNext(status);
        }
    }

    /**
     * Category, menu and play-count lookups go straight to the remote source without using the
     * cache.
     */
    @Override
    public Observable<List<SongDetail.SongCate>> fetchSongCategories(long sid) {
        return remoteSource.fetchSongCategories(sid);
    }


    @Override
    public Observable<MenuListPage.Menu> fetchMenu(long menuId) {
        return remoteSource.fetchMenu(menuId);
    }
}
