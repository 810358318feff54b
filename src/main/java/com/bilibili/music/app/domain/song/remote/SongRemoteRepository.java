/*
 * Fetches song data through SongApiService and adds the caller's account id and access key where
 * an endpoint needs them. fetchSong pairs the song response with a privilege check for the same id
 * and stores the check's result on the Song, so callers can see whether the song must be paid for;
 * fetchSongDetail reuses that path. One shared instance is created lazily and keeps the API proxy
 * for its lifetime.
 */
package com.bilibili.music.app.domain.song.remote;

import android.support.annotation.WorkerThread;

import app.player.PayDialogs;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.privilege.PrivilegeSourceImpl;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.SongRemoteSource;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class SongRemoteRepository implements SongRemoteSource {

    private final SongApiService songApi;
    /**
     * volatile makes a fully built instance visible to other threads under the double-checked
     * locking in getInstance.
     */
    private static volatile SongRemoteRepository instance;

    public static SongRemoteRepository getInstance() {
        if (instance == null) {
            synchronized (SongRemoteRepository.class) {
                if (instance == null) {
                    instance = new SongRemoteRepository();
                }
            }
        }
        return instance;
    }

    private SongRemoteRepository() {
        songApi = ServiceFactory.create(SongApiService.class);
    }

    @Override
    @WorkerThread
    public Observable<Song> fetchSong(final long sid) {
        // Account values are read when the method is called, not when the Observable is
        // subscribed; with no token the key falls back to an empty string.
        final long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        final String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // zipWith emits a Song only after both the song request and the privilege check have
        // emitted, and a failed song request still errors the stream.
        return RxApiUtils.toLazyObservableAllowNull(() -> songApi.querySong(sid, mid, accessKey))
                .zipWith(PrivilegeSourceImpl.getInstance().validate(new long[]{sid}, 2, 1)
                .onErrorReturn(new Func1<Throwable, ValidationResult>() {
                    @Override
                    public ValidationResult call(Throwable throwable) {
                        ValidationResult r = new ValidationResult();
                        if (PayDialogs.isLimitError(throwable)) {
                            r.unpay = new ArrayList<>();
                            r.unpay.add(sid);
                        }
                        return r;
                    }
                }), new Func2<Song, ValidationResult, Song>() {
            @Override
            public Song call(Song song, ValidationResult validationResult) {
                song.validationResult = validationResult;
                // True only for a non-null, non-empty unpay list, for example after a limit error,
                // where unpay holds just sid.
                song.shouldPay = validationResult.unpay != null && validationResult.unpay.size() > 0;
                return song;
            }
        });
    }

    @Override
    @WorkerThread
    public Observable<Song> fetchSongDetail(long sid) {
        return fetchSong(sid);
    }

    @Override
    public Observable<List<SongDetail.SongCate>> fetchSongCategories(final long sid) {
        return RxApiUtils.toObservable(songApi.getSongCate(sid));
    }

    @Override
    public Observable<MenuListPage.Menu> fetchMenu(final long sid) {
        return RxApiUtils.toObservable(songApi.getSongUgcMenu(sid));
    }

    @Override
    public Observable<Integer> fetchPlayCount(final long sid, final long aid) {
        final long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        final String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // Emits the Integer carried by the vote-add response.
        return RxApiUtils.toObservable(songApi.voteSongActivity(sid, aid, mid, accessKey));
    }
}
