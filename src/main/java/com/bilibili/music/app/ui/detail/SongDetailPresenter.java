/*
 * Drives the song detail screen from the media player's streams. attach subscribes to order
 * changes, pending download status, the current source id, empty playlists, quality changes and FM
 * failures. It also builds one pipeline that turns each new source, or one pushed again through
 * sourceSubject, into a bare-source event followed by a cached or remote song load, shown on the
 * main thread. These streams write source, song, currentQuality and hasError, which play, retry,
 * onQualityChanged, showQualities and loadAudio read. All subscriptions go into one composite that
 * detach clears before dropping the view.
 */
package com.bilibili.music.app.ui.detail;

import app.player.PayDialogs;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.music.app.base.download.DownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.domain.business.BusinessApi;
import com.bilibili.music.app.domain.privilege.PrivilegeSource;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.SongRepository;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMPlayerList;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.Playback;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

public class SongDetailPresenter implements SongDetailContract.Presenter {

    private MediaSource source;
    private Song song;
    private RxMediaPlayer<MediaSource> player;
    private SongDetailContract.SongDetailView view;
    private SongRepository songRepo;
    private PrivilegeSource privilegeRepo;
    private BusinessApi businessRepo;
    private DownloadManager downloadManager;

    /**
     * Set when a song fetch fails and cleared by a remote success; retry re-pushes the source only
     * while it is set.
     */
    private boolean hasError = false;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Lets play and retry run the song load again for the current source without the player
     * emitting it.
     */
    private PublishSubject<MediaSource> sourceSubject = PublishSubject.create();

    /**
     * Pairs a source with the quality type last seen for it; the right value starts at a fixed
     * number that the remote-song handler checks before reapplying the stored quality.
     */
    private Pair<MediaSource, Integer> currentQuality = Pair.of(null, -918238916);

    public SongDetailPresenter(SongDetailContract.SongDetailView view, SongRepository songRepo, RxMediaPlayer<MediaSource> player,
                               PrivilegeSource privilegeRepo, BusinessApi businessRepo, DownloadManager downloadManager,
                               Observable<Topic> accountTopicObservable) {
        this.view = view;
        this.songRepo = songRepo;
        this.player = player;
        this.privilegeRepo = privilegeRepo;
        this.businessRepo = businessRepo;
        this.downloadManager = downloadManager;
        // Each sign-in runs play without force, so a paid song is validated again and refreshed
        // once the user is logged in.
        subscriptions.add(accountTopicObservable.filter((topic) -> {
            return topic == Topic.SIGN_IN;
        }).subscribe(topic -> {
            play(false);
        }, RxErrorAction.create()));
        // The view gets this presenter at construction, before attach.
        view.onResult(this);
    }

    @Override
    public boolean isOffShelf() {
        return song != null && song.isOff;
    }

    @Override
    public Song getSong() {
        return song;
    }

    @Override
    public void showQualities() {
        if (song != null && song.qualities != null) {
            if (!song.qualities.isEmpty()) {
                view.showQualityList(song.qualities, currentQuality.getRight());
            }
        }
    }

    @Override
    public void attach() {
        // With no player, attach subscribes to nothing.
        if (player != null) {
            Subscription orderChange = businessRepo.getOrderChanges()
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(result -> {
                        // An enabled change of type 2 always forces a refresh; type 1 does so only
                        // when its userId equals the current source id.
                        if ((result.enabled && result.type == 2) || (result.enabled && result.type == 1 && result.userId == source.getId())) {
                            play(true);
                        }
                    }, RxErrorAction.createWithTag("PayResult"));

            Subscription pending = songRepo.observeStatus()
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe((status) -> {
                        // Status 0 shows none, 1 shows pending, 2 and 3 show downloading; other
                        // values are ignored.
                        switch (status) {
                            case 0:
                                view.showPendingNone();
                                break;
                            case 1:
                                view.showPending();
                                break;
                            case 2:
                            case 3:
                                view.showDownloading();
                                break;
                            default:
                                break;
                        }
                    }, RxErrorAction.createWithTag("PendingStateObservable fail"));

            Subscription songStream = player.observeCurrentSource().map(MediaSource::getId).observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe((songId) -> {
                        view.showSongId(songId);
                    }, RxErrorAction.create());

            Subscription errorPlayStream = player.observeSources()
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe((playingList) -> {
                        // An empty list outside FM mode shows no quality only while the
                        // repository's status is 1, the value shown above as pending.
                        if ((playingList == null || playingList.size() == 0) && player.getPlayListProxy().getCurrentType() != PlayListProxy.PlayListType.FM) {
                            if (songRepo.currentStatus() == 1) {
                                view.showNoQuality();
                            }
                        }
                    }, RxErrorAction.create());

            // emits the bare source at once, then the cached or remote song loaded for it
            Observable.Transformer<MediaSource, SongLoadEvent> remoteTransformer = (sources) -> Observable
                    .merge(sources.filter((i) -> i != null)
                            .map((s) -> {
                                // This branch resets state for the new source: song is cleared and
                                // currentQuality is taken from the source, so later handlers
                                // compare against the new id.
                                this.source = s;
                                song = null;
                                currentQuality = Pair.of(s, s.getQualityType());
                                return SongLoadEvent.fromSource(s);
                            }), sources.filter((i) -> i != null)
                            .map(SongLoadEvent::fromSource)
                            .onBackpressureLatest()
                            .flatMap((e) -> songRepo.fetchSong(e.source.getId())
                                    .map((s) -> {
                                        // The outer flatMap runs one fetch at a time, and
                                        // backpressure keeps only the newest waiting source; song
                                        // is stored from either result, but only a remote one
                                        // clears hasError.
                                        SongLoadEvent songEvent;
                                        if (s.isCache()) {
                                            BLog.d("AAA", "Transformer in cache");
                                            songEvent = SongLoadEvent.fromCache(s);
                                            songEvent.source = e.source;
                                        } else {
                                            BLog.d("AAA", "Transformer in remote");
                                            songEvent = SongLoadEvent.fromRemote(s);
                                            songEvent.source = e.source;
                                            hasError = false;
                                        }
                                        song = s;
                                        return songEvent;
                                    })
                                    .flatMap((safeE) -> {
                                        // A remote song is emitted at once, then the category
                                        // fetch sets cate to the first category or null; that
                                        // inner map emits null, which the subscriber skips through
                                        // its null check.
                                        if (safeE.remoteSong != null && !safeE.remoteSong.isCache()) {
                                            BLog.d("AAA", "Transformer in songCates");
                                            return Observable.merge(
                                                    Observable.just(safeE),
                                                    songRepo.fetchSongCategories(safeE.remoteSong.mSId)
                                                            .map((c) -> {
                                                                safeE.remoteSong.cate = c != null && !c.isEmpty() ? c.get(0) : null;
                                                                return null;
                                                            })
                                            );
                                        } else {
                                            return Observable.just(safeE);
                                        }

                                    })
                                    .onErrorReturn((t) -> {
                                        // Any fetch or category error becomes an error event for
                                        // this source id instead of ending the stream.
                                        hasError = true;
                                        return SongLoadEvent.fromError("", e.source.getId());
                                    }), 1));

            // Player sources are deduplicated by id and quality type, with a null on either side
            // counting as a change; sourceSubject pushes bypass this, so a re-push always reloads.
            Subscription mediaStream = Observable
                    .merge(player.observeCurrentSource()
                            .distinctUntilChanged((a, b) -> a != null && b != null
                                    ? a.getId() == b.getId() && a.getQualityType() == b.getQualityType() : false), sourceSubject)
                    .compose(remoteTransformer)
                    .observeOn(RxSchedulers.mainThreadScheduler(), true)
                    .subscribe((event) -> {
                        // Events are matched to the current source by id, so results for a song
                        // that has been skipped do not change the screen.
                        if (event != null) {
                            if (event.error != null) {
                                if (source.getId() == event.errorSongId) {
                                    // setFavorite gets true only when the held song is a cached
                                    // copy of this same source.
                                    view.setFavorite(song != null && song.isCache() && source.getId() == song.mSId);
                                }
                            } else if (event.remoteSong != null) {
                                if (source.getId() == event.remoteSong.mSId) {
                                    BLog.d("AAA", "load song from remote");
                                    // Pushes a source built from the remote song back into the
                                    // player.
                                    player.refresh(MediaSourceUtils.fromSong(event.remoteSong));
                                    String cover = event.source.validCover();
                                    // A local file cover from the source replaces the cover URL of
                                    // the fetched song.
                                    if (cover != null && cover.startsWith("file")) {
                                        event.remoteSong.mCoverUrl = event.source.validCover();
                                    }
                                    view.showSong(event.remoteSong);
                                    if (event.remoteSong.validationResult != null) {
                                        // Status 2 shows no permission; otherwise a paid song that
                                        // is already downloaded shows progress for its validation
                                        // type and status.
                                        if (event.remoteSong.validationResult.status == 2) {
                                            view.showNoPermission();
                                        } else if (event.remoteSong.shouldPay && downloadManager.isDownloaded(event.remoteSong.mSId)) {
                                            view.showProgress(event.remoteSong.validationResult.mvpType, event.remoteSong.validationResult.status);
                                        }
                                    }
                                    // Applied first with the source's own type, then with the
                                    // stored type if one was recorded for this same source; for
                                    // source type 1 and a stored pair of this source and 2, the
                                    // menu ends on 2.
                                    applyQuality(event.remoteSong, source.getQualityType(), false);
                                    if (currentQuality.getRight() != -918238916 && event.source.equals(currentQuality.getLeft())) {
                                        applyQuality(event.remoteSong, currentQuality.getRight(), false);
                                    }

                                    view.showDownloadInfo(event.remoteSong.limitation, event.remoteSong.limitDesc, event.remoteSong.mSId);
                                }
                            } else if (event.cachedSong != null) {
                                if (source.getId() == event.cachedSong.mSId) {
                                    String cover = event.source.validCover();
                                    if (cover != null && cover.startsWith("file")) {
                                        event.cachedSong.mCoverUrl = event.source.validCover();
                                    }
                                    BLog.d("AAA", "load song from cache");
                                    // Cached songs use only the source's quality type.
                                    applyQuality(event.cachedSong, source.getQualityType(), false);
                                    view.showSong(event.cachedSong);
                                }
                            } else if (event.source != null) {
                                BLog.d("AAA", "load song from simple");
                                view.showSource(event.source);
                                view.showQualityWithType(null, -1);
                                view.showEmpty();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object s) {

                            logError((Throwable) s);
                        }

                        public void logError(Throwable e) {
                            System.out.println(e);
                        }
                    });

            // Only quality changes for the current source pass the filter.
            Subscription curQualityStream = player.observeCurrentQuality()
                    .filter((s) -> source != null && source.getId() == s.getId())
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe((s) -> {
                        // 当前source音质与实际保持一致
                        currentQuality = Pair.of(s, s.getQualityType());
                        if (song != null && song.mSId == s.getId()) {
                            // The 4 flag in attr asks for a toast and is cleared after use, so the
                            // same source object does not toast twice.
                            applyQuality(song, currentQuality.getRight(), (s.attr & 4) != 0);
                            s.attr &= ~4;
                        }
                    }, RxErrorAction.createWithTag("SongDetailPresenter:  CurMediaQualityStream"));


            Subscription handleFMStateSub = player.getPlayListProxy().getFmList().observeState()
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe((state) -> {
                        PlayListProxy<MediaSource> playListProxy = player.getPlayListProxy();
                        // When the FM list fails with no songs, no quality is shown, and the list
                        // switches back to normal only if normal is the default type.
                        if (state == FMPlayerList.FMState.FAILED && playListProxy.getFmList().getSongCount() == 0) {
                            view.showNoQuality();
                            if (playListProxy.getDefaultType() == PlayListProxy.PlayListType.NORMAL) {
                                playListProxy.setCurrentType(PlayListProxy.PlayListType.NORMAL);
                            }
                        }
                    }, RxErrorAction.createWithTag("SongDetailPresenter: handle fm state failed"));

            subscriptions.addAll(orderChange, songStream, errorPlayStream, curQualityStream, mediaStream, handleFMStateSub, pending);
        }
    }

    /**
     * Shows the quality matching qualityType with flag 0 for a cached or paid song and 1
     * otherwise, toasting only on request. With no match, an empty quality is shown with 0 for
     * cached, paid or quality-less songs and 1 for the rest; for example a free remote song with
     * types 1 and 2 asked for type 3 gets an empty quality with 1.
     */
    private void applyQuality(Song song, int qualityType, boolean shouldToast) {
        if (song.qualities != null && !song.qualities.isEmpty()) {
            boolean showQualityMenu = false;
            for (AudioQuality q : song.qualities) {
                if (q.type == qualityType) {
                    if (song.isCache()) {
                        showQualityMenu = true;
                    } else if (song.shouldPay) {
                        showQualityMenu = true;
                    }
                    view.showQualityWithType(q, (showQualityMenu ? 0 : 1));
                    if (shouldToast) {
                        view.showQuality(q);
                    }
                    return;
                }
            }
        }
        if (song.isCache() || song.qualities == null || song.qualities.size() == 0) {
            view.showQualityWithType(new AudioQuality(), 0);
        } else if (!song.isCache() && song.shouldPay) {
            view.showQualityWithType(new AudioQuality(), 0);
        } else {
            view.showQualityWithType(new AudioQuality(), 1);
        }
    }

    @Override
    public void detach() {
        // Clearing unsubscribes every stream but leaves the composite usable for a later attach.
        subscriptions.clear();
        sourceSubject.onCompleted();
        view = null;
    }

    @Override
    public void retry() {
        // Re-pushes the source only after a failed fetch, so the whole load pipeline runs again.
        if (hasError && source != null) {
            sourceSubject.onNext(source);
        }
    }

    @Override
    public void loadSongInfo(long sid, String lyricsUrl) {
        view.showContent();

        Subscription songInfo = songRepo.getLyrics(sid, lyricsUrl)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe((s) -> {
                    // The lyrics result goes to showError only if sid still matches the current
                    // source; a failure calls hideError.
                    if (sid == source.getId())
                        view.showError(s);
                }, t -> {
                    view.hideError();
                });
        subscriptions.addAll(songInfo);
    }

    @Override
    public void onQualityChanged(AudioQuality curQuality, AudioQuality newQuality) {
        if (source != null) {
            // Any type other than 1 is reported as a download-quality click.
            if (newQuality.type != 1) {
                DataStatistics.getInstance().reportEvent("batchDownload_click_downloadQuality");
            }
            // validate the privilege again for the new quality
            Subscription subscription = privilegeRepo.validate(new long[]{source.getId()}, 2, newQuality.type)
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe((validationResult) -> {
                        // A required login comes first; with nothing unpaid the player switches
                        // quality, otherwise the view shows the validation result.
                        if (validationResult.shouldLogin()) {
                            view.showLoginRequired();
                        } else if (validationResult.unpay == null || validationResult.unpay.isEmpty()) {
                            player.switchQuality(0L, newQuality);
                        } else {
                            view.showValidation(song, validationResult);
                        }
                    }, (error) -> {
                        // Limit errors ask for login; any other error calls setFavorite(true).
                        if (PayDialogs.isLimitError(error)) {
                            view.showLoginRequired();
                        } else {
                            view.setFavorite(true);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void play(boolean force) {
        // Each call re-pushes the source to reload the song. Force refreshes the player's current
        // source at once; a normal call refreshes only for a paid song whose validation reports
        // nothing unpaid.
        if (source != null) {
            sourceSubject.onNext(source);
            if (force) {
                player.refresh(player.getCurrentSource());
            } else {
                Subscription validation = privilegeRepo.validate(new long[]{source.getId()}, 2, 1)
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe((v) -> {
                            if (song != null && song.shouldPay && (v.unpay == null || v.unpay.isEmpty())) {
                                player.refresh(player.getCurrentSource());
                            }
                        }, RxErrorAction.createWithTag("privilegeRepo validate"));
                subscriptions.add(validation);
            }
        }
    }

    @Override
    public void loadAudio(long sid) {
        // Runs only when the loaded song has this id.
        if (song != null && song.mSId == sid) {
            downloadManager.setCallbacks(() -> {
                // Subscribes with a 20 second timeout before starting the download, so the timeout
                // loading shows first and either a timeout or an error shows the timeout error.
                Subscription subscription = downloadManager.getCurrentAudio()
                        .timeout(20L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> view.showTimeoutStart())
                        .subscribe((current) -> {
                            view.hideTimeoutLoading();
                            // Audio that belongs to another song only hides the loading.
                            if (sid == current.getSid()) {
                                view.showLocalAudio(current);
                            }
                        }, (t) -> {
                            view.hideTimeoutLoading();
                            view.showTimeoutError();
                        });
                downloadManager.downloadSong(song);
                subscriptions.add(subscription);
            }, null);
        }
    }

    @Override
    public void adjustSpeed(float speed) {
        // The cast fails if the player given to the constructor is not a Playback.
        Playback playback = (Playback)player;
        playback.updateSpeed();
    }
}
