/*
 * Loads the up's profile and songs from the repository, tracks the follow state, and drives
 * playback and batch favorites, reporting each result to the view. The constructor registers the
 * presenter with the view. attach loads the profile and listens for follow changes, and detach
 * cancels everything and drops the view. upInfo stays null until the profile arrives, so follow,
 * play all and open space do nothing before then. All requests share one CompositeSubscription, so
 * detach cancels any result still pending.
 */
package com.bilibili.music.app.ui.updetail;

import app.player.NetworkMonitor;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.domain.updetail.UpDetailRepository;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class UpDetailPresenter implements UpDetailContract.Presenter {

    private UpDetailContract.UpDetailView view;
    private CompositeSubscription subscriptions;
    private final UpDetailRepository repository;
    private final RxMediaPlayer<MediaSource> mediaPlayer;

    private long upMid;

    private UserInfo upInfo;

    /**
     * Accumulates every successfully loaded song page; playAll plays this list.
     */
    private List<SongDetail> songs = new ArrayList<>();


    public UpDetailPresenter(long upMid, UpDetailContract.UpDetailView view, UpDetailRepository repository, RxMediaPlayer<MediaSource> mediaPlayer) {
        this.view = view;
        // Registering here gives the view its presenter during construction, before attach is
        // called.
        view.setPresenter(this);

        this.upMid = upMid;
        this.repository = repository;
        this.mediaPlayer = mediaPlayer;

        subscriptions = new CompositeSubscription();
    }

    @Override
    public void attach() {
        loadUpInfo();
        // Follow changes made elsewhere for this up reach the button; the pair's left value is the
        // mid and its right value is the followed flag.
        subscriptions.add(repository.followStates()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(pair -> {
                    if (pair.getLeft() == upMid) {
                        view.setFollowed(pair.getRight());
                        if (upInfo != null) {
                            // Keeping the cached flag in sync lets toggleFollow choose correctly
                            // between follow and unfollow.
                            upInfo.followed = pair.getRight();
                        }
                    }
                }, RxErrorAction.create()));
    }

    @Override
    public void detach() {
        // clear unsubscribes everything but leaves the CompositeSubscription usable, so a later
        // attach can add to it again.
        subscriptions.clear();
        view = null;
    }

    @Override
    public void loadUpInfo() {
        view.showLoading();
        Subscription subscription = repository.getUpDetail(upMid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    this.upInfo = profile;
                    view.setFollowed(profile.followed);
                    view.showUpInfo(profile);
                }, error -> view.showError(null));
        subscriptions.add(subscription);
    }


    @Override
    public void loadSongs() {
        Subscription subscription = repository.getUpMusic(upMid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.showSongs(result);
                    // Added after the page is displayed; each successful load appends to the list
                    // playAll uses.
                    songs.addAll(result.list);
                }, error -> view.showSongsError(null));
        subscriptions.add(subscription);
    }

    @Override
    public void toggleFollow() {
        boolean isLogin = MusicContext.ensureTracker().createRouter().getAccountService().isLogin();
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        // Does nothing before the profile loads, or when the up is the logged-in account itself.
        if (upInfo != null &&
                upInfo.mid != mid) {
            // Captured before the request and passed as the isUnFollow flag: true means this
            // action is an unfollow.
            boolean currFollowState = upInfo.followed;
            if (isLogin) {
                if (!currFollowState) {
                    Subscription subscription = repository.follow(upInfo.mid)
                            .observeOn(RxSchedulers.mainThreadScheduler())
                            .subscribe(result -> {
                                view.showFollowResult(result.isSuccess(), result.isUpperLimit(), currFollowState);
                                if (result.isSuccess()) {
                                    view.setFollowed(true);
                                    upInfo.followed = true;
                                }
                            }, error -> view.showFollowResult(false, false, currFollowState));
                    subscriptions.add(subscription);
                } else {
                    // Unfollowing needs confirmation; the request is sent only from the dialog's
                    // positive button.
                    view.showUnfollowConfirm(() -> {
                        Subscription subscription = repository.unfollow(upInfo.mid)
                                .observeOn(RxSchedulers.mainThreadScheduler())
                                .subscribe(result -> {
                                    view.showFollowResult(result.isSuccess(), result.isUpperLimit(), currFollowState);
                                    if (result.isSuccess()) {
                                        view.setFollowed(false);
                                        upInfo.followed = false;
                                    }
                                }, error -> view.showFollowResult(false, false, currFollowState));
                        subscriptions.add(subscription);
                    });
                }
            } else {
                // When logged out, only the login flow starts; the follow state stays unchanged.
                view.showLoginDialog();
            }
        }

    }

    @Override
    public void playAll() {
        // Nothing happens until both the profile and at least one song have loaded.
        if (upInfo != null && songs != null && songs.size() != 0) {
            // The music detail page opens only when playList returns true.
            if (playSongs(songs, null)) {
                view.openMusicDetail();
            }
        }
    }

    private boolean playSongs(List<SongDetail> songs, SongDetail currentSong) {
        ArrayList<MediaSource> mediaSources = new ArrayList<>();
        for (SongDetail song : songs) {
            mediaSources.add(MediaSourceUtils.fromSongDetail(song));
        }
        // playAll always passes null, so it takes the -1 branch.
        if (currentSong != null) {
            return mediaPlayer.playList(mediaSources, currentSong.id);
        } else {
            return mediaPlayer.playList(mediaSources, -1);
        }
    }

    @Override
    public void openSpace() {
        if (upInfo != null) {
            // When offline, only a toast is shown and the space does not open.
            if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                view.openChat(upInfo.mid, upInfo.userName);
            } else {
                view.showNoNetwork();
            }
        }
    }

    @Override
    public void collectSongs(ArrayList<SongDetail> filterSongs, List<FavoriteFolder> forders) {
        List<Long> sids = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (SongDetail item : filterSongs) {
            // Restricted songs are dropped. Of three selected songs with one restricted, only two
            // ids are sent.
            if (!com.bilibili.music.app.domain.AlbumFlagChecker.isRestricted(item.limitation)) {
                sids.add(item.id);
            }
        }
        for (FavoriteFolder item : forders) {
            ids.add(item.id);
        }

        Subscription subscription = repository.favoriteSongs(sids, ids)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(result -> {
                    // A null error makes the view show the success toast.
                    view.onCollectFinished(true, null);
                }, error -> {
                    view.onCollectFinished(false, error);
                });
        subscriptions.add(subscription);

    }
}
