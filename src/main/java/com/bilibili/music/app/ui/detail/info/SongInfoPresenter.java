/*
 * Drives the song detail info view. It caches the bound song and media source, answers user
 * actions with repository and privilege calls, and pushes results to the view on the main thread.
 * attach subscribes to seek changes, follow-state changes, the local audio list and FM favorite
 * results, and each handler reads the current song and mediaSource fields. Most subscriptions go
 * into one CompositeSubscription that detach clears. The menu request is held apart so that a new
 * song can cancel the previous one.
 */
package com.bilibili.music.app.ui.detail.info;

import app.player.NetworkMonitor;
import app.player.PayDialogs;

import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.privilege.PrivilegeSource;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.SongRepository;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SongInfoPresenter implements SongInfoContract.Presenter {
    private final SongRepository songRepository;
    private PrivilegeSource privilegeService;
    private SongInfoContract.SongInfoView view;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private Song song;
    /**
     * Kept out of subscriptions so that bindSong can cancel an in-flight menu fetch without
     * dropping the other streams.
     */
    private Subscription menuSubscription;
    private Observable<Integer> seekChanges;
    /**
     * Flag sent to every download-state view call; it starts true and is reassigned only in
     * refreshDownloadState, from NetworkMonitor.
     */
    private boolean wifiOnly = true;
    private MediaSource mediaSource;
    private Observable<Topic> accountTopics;

    public SongInfoPresenter(SongRepository songRepository, PrivilegeSource privilegeService,
                             SongInfoContract.SongInfoView view, Observable<Integer> seekChanges, Observable<Topic> topicObservable) {
        this.songRepository = songRepository;
        this.privilegeService = privilegeService;
        this.view = view;
        this.seekChanges = seekChanges;
        this.accountTopics = topicObservable;
        // Registers this presenter with the view during construction, so no separate wiring call
        // is needed.
        view.onResult(this);
    }

    @Override public void attach() {
        subscriptions.add(seekChanges.subscribe(v -> {
            refreshDownloadState(v);
        }, RxErrorAction.create()));

        // Follow-state events are pairs of an id and a followed flag. Only pairs whose left id
        // equals the bound song's mMId reach the view, and none do before bindSong has run.
        subscriptions.addAll(
                songRepository.followStates()
                        .filter(songIdIsFollowed -> song != null && song.mMId == songIdIsFollowed.getLeft())
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(songIdIsFollowed -> view.setFollowed(songIdIsFollowed.getRight()),
                                RxErrorAction.create()),

                songRepository.getLocalAudioStore().getAllAudios().map(localAudios -> {
                    // Maps each emitted list to the entry whose sid matches the current media
                    // source, or to null when no source is bound or nothing matches. The nulls are
                    // filtered out, so the view hears only about the current audio.
                    if (mediaSource != null) {
                        for (LocalAudio audio : localAudios) {
                            if (audio.getSid() == mediaSource.getId()) {
                                return audio;
                            }
                        }
                    }
                    return null;
                }).filter(v -> v != null)
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(localAudio -> {
                            view.updateDownloadState(song, localAudio.getDownloadState(), wifiOnly);
                        }, RxErrorAction.create()));
        Subscription subscription = MusicContext.ensureTracker().getRxPlayer()
                .getPlayListProxy().getFmList().observeFavoriteResults()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(event -> {
                    // Adjusts the cached count locally instead of refetching it: operation 1 adds
                    // one and any other operation subtracts one, so a count of 10 becomes 11 or 9.
                    // Failed events, and events that arrive with no bound song, are ignored.
                    if (event.success && song != null) {
                        boolean canFavo = event.operation == 1;
                        if (canFavo) {
                            song.mCollectNum += 1;
                        } else {
                            song.mCollectNum -= 1;
                        }
                        view.showCollectCount(canFavo, song.mCollectNum);
                    }
                }, RxErrorAction.createWithTag("SongInfoPresenter: handle fm favo failed"));

        subscriptions.add(subscription);
    }

    @Override public void detach() {
        // clear unsubscribes everything held but keeps the container usable for a later attach.
        subscriptions.clear();
        if (menuSubscription != null && !menuSubscription.isUnsubscribed()) {
            menuSubscription.unsubscribe();
        }
        view = null;
    }

    @Override public void bindSong(Song song) {
        this.song = song;
        // mediaSource is dereferenced without a null check, so bindMediaSource must run before
        // bindSong.
        LocalAudio audio = songRepository.getLocalAudioStore().findById(mediaSource.getId());
        view.showDownloadState(song, audio == null ? -1 : audio.getDownloadState(), wifiOnly);
        // Cancels the previous song's menu fetch so that a late reply cannot overwrite the new
        // menu. The id check in loadMenu covers a source change made through bindMediaSource.
        if (menuSubscription != null) {
            menuSubscription.unsubscribe();
        }
        loadMenu(song);
    }

    private void loadMenu(Song song) {
        menuSubscription = songRepository.fetchMenu(song.mSId)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(menu -> {
                    //在menu请求期间，如果切歌了不更新menu
                    if (mediaSource != null && mediaSource.getId() == song.mSId) {
                        view.showMenu(menu);
                    }
                }, e -> {
                    //ignore error
                });
    }

    @Override public void toggleFollowUpper() {
        if (song != null) {
            // Captured before any request, so both result callbacks report the state the user
            // acted on even after followUpper or unFollowUpper changes it.
            final boolean hasFollowed = song.hasFollowed();
            if (MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
                if (!hasFollowed) {
                    DataStatistics.getInstance().reportCategoryId("song_detail_click_follow_upper", song.mMId);
                    Subscription subscription = songRepository.follow(song.mMId)
                            .observeOn(RxSchedulers.mainThreadScheduler())
                            .subscribe(result -> {
                                view.showFollowResult(result.isSuccess(), result.isUpperLimit(), hasFollowed);
                                if (result.isSuccess()) {
                                    view.setFollowed(true);
                                    song.followUpper();
                                }
                            }, e -> {
                                view.showFollowResult(false, false, hasFollowed);
                            });

                    subscriptions.add(subscription);
                } else {
                    // Unlike follow, the unfollow request runs inside the view's runAfterLogin, so
                    // the view decides when it is sent.
                    view.runAfterLogin(() -> {
                        Subscription subscription = songRepository.unfollow(song.mMId)
                                .observeOn(RxSchedulers.mainThreadScheduler())
                                .subscribe(result -> {
                                    view.showFollowResult(result.isSuccess(), result.isUpperLimit(), hasFollowed);
                                    if (result.isSuccess()) {
                                        view.setFollowed(false);
                                        song.unFollowUpper();
                                    }
                                }, e -> {
                                    view.showFollowResult(false, false, hasFollowed);
                                });
                        subscriptions.add(subscription);
                    });
                }
            } else {
                // A logged-out user is only sent to login; neither request is made.
                view.showLoginRequired();
            }
        }
    }

    /**
     * An empty folder id list removes the song from favorites, and a non-empty list adds it.
     * isFavorite is the state before the change and decides whether a result message and a
     * statistic are emitted.
     */
    @Override
    public void updateFavoriteFolders(List<FavoriteFolder> folders, long songId, boolean isFavorite) {
        if (song != null) {
            List<Long> ids = new ArrayList<>();
            // Null folders and ids of zero or below are skipped. For example, folders [null, id 0,
            // id 5] give ids [5], and the request counts as a collect.
            if (folders != null) {
                for (FavoriteFolder folder : folders) {
                    if (folder == null) {
                        continue;
                    }
                    if (folder.id > 0) {
                        ids.add(folder.id);
                    }
                }
            }

            Subscription subscription = songRepository.addSongsToFolder(songId, ids)
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(msg -> {
                        // A songId other than the bound song's sid marks an FM favorite. The
                        // dialog and the result are still shown, but the cached count and collect
                        // flag stay untouched.
                        boolean isFm = songId != song.mSId;
                        view.dismissDialog();

                        // Removing a favorited song decrements the count before the view is told,
                        // so 10 shows as 9. The collect branch mirrors this with an increment.
                        if (ids.isEmpty()) {
                            if (isFavorite) {
                                view.showCollectResult(true, false);
                                DataStatistics.getInstance().reportSongEvent(
                                        "song_cancel_collect", song.mSId, song.mMId);
                                if (!isFm) {
                                    song.reduceCollectCount();
                                }
                            }

                            if (!isFm) {
                                view.showCollectCount(false, song.mCollectNum);
                                song.unCollect();
                            }
                        } else {
                            if (!isFavorite) {
                                view.showCollectResult(true, true);
                                DataStatistics.getInstance().reportSongEvent(
                                        "song_collect", song.mSId, song.mMId);
                                if (!isFm) {
                                    song.addCollectCount();
                                }
                            }

                            if (!isFm) {
                                view.showCollectCount(true, song.mCollectNum);
                                song.collect();
                            }
                        }
                    }, e -> {
                        if (isFavorite) {
                            if (ids.isEmpty()) {
                                view.showCollectResult(false, false);
                            } else {
                                view.showCollectResult(false, true);
                            }
                        } else {
                            view.showCollectResult(false, true);
                        }
                    });
            subscriptions.add(subscription);
        }
    }


    /**
     * The local store lookup is synchronous. The stored source is what the attach streams and
     * loadMenu compare ids against.
     */
    @Override public void bindMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        LocalAudio audio = songRepository.getLocalAudioStore().findById(this.mediaSource.getId());
        view.showMediaState(mediaSource, audio == null ? -1 : audio.getDownloadState(), wifiOnly);
    }

    @Override public void removeLocalAudio(long id) {
        songRepository.getLocalAudioStore().deleteById(id);
    }

    private void downloadSong(Song song, AudioQuality quality) {
        songRepository.getLocalAudioStore().addSong(song, quality);
    }

    /**
     * Returns -1 when the id has no local record. refreshDownloadState passes 0 when no media
     * source is bound.
     */
    public int getDownloadState(long id) {
        LocalAudio localAudio = songRepository.getLocalAudioStore().findById(id);
        return localAudio == null ? -1 : localAudio.getDownloadState();
    }

    @Override
    public void onQualityChanged(AudioQuality oldQuality, AudioQuality newQuality) {
        if (newQuality.type != 1) {
            DataStatistics.getInstance()
                    .reportEvent("song_detail_click_downloadQuality");
        }
        // The download starts only after validation for this song and the new quality type passes.
        // A denial goes to the view with its result, and any error shows as a network error.
        subscriptions.add(privilegeService.validate(new long[]{song.mSId}, 1, newQuality.type)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(result -> {
                    if (result.hasRight()) {
                        downloadSong(song, newQuality);
                    } else {
                        view.showPrivilegeDenied(song, result);
                    }
                }, (Throwable e) -> {
                    view.showNetworkError();
                }));
    }

    @Override public void requestDownloadQuality() {
        if (song != null) {
            // shouldLogin is checked before hasRight, so a result that needs login never opens the
            // quality options.
            subscriptions.add(privilegeService.validate(new long[]{song.mSId}, 1, 1)
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(result -> {
                        if (result.shouldLogin()) {
                            view.showLoginRequired();
                        } else if (result.hasRight()) {
                            view.showQualityOptions(song.qualities, 1);
                        } else {
                            view.showPrivilegeDenied(song, result);
                        }
                    }, (Throwable e) -> {
                        // Errors that PayDialogs classes as limit errors show the login prompt
                        // instead of a network error.
                        if (!PayDialogs.isLimitError(e)) {
                            view.showNetworkError();
                        } else {
                            view.showLoginRequired();
                        }
                    }));
        }
    }

    @Override public void selectTab(int tab) {
        if (view != null) {
            view.setTab(tab);
        }
    }

    /**
     * Both callbacks read song.mSId, so a song must be bound. Replies for any other id are
     * dropped. A value of exactly 1 sets favorited, and any other value or an error clears it.
     */
    @Override public void checkFavoriteState(long id, long songId) {
        subscriptions.add(songRepository.fetchPlayCount(id, songId)
                .observeOn(RxSchedulers.mainThreadScheduler()).subscribe(value -> {
                    if (song.mSId == id) {
                        if (value == 1) {
                            view.setFavorited(true);
                        } else {
                            view.setFavorited(false);
                        }
                    }
                }, e -> {
                    if (song.mSId == id) {
                        view.setFavorited(false);
                    }
                }));
    }

    /**
     * streamType is not read. Each call re-reads the network flag, stores it for later view calls,
     * and pushes the current download state.
     */
    public void refreshDownloadState(int streamType) {
        wifiOnly = NetworkMonitor.getInstance().isOnlineNetwork();
        view.refreshDownloadState(song, getDownloadState(mediaSource == null ? 0 : mediaSource.getId()), wifiOnly);
    }

}
