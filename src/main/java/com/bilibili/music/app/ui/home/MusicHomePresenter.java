/*
 * Drives the home screen. attach loads the home page and subscribes to follow-state changes. Every
 * section load, play-all and follow request is a repository Observable whose results go back to
 * the HomeView. All subscriptions join one CompositeSubscription; detach clears it, and clear
 * keeps it usable for later adds. Section loads share loadPaged, which uses a per-sort flag map to
 * drop repeat requests while one is in flight and brackets each load with showSectionMore and
 * showSection.
 */
package com.bilibili.music.app.ui.home;

import app.player.ErrorReporter2;
import app.player.HomeRepository;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MusicHomePresenter implements MusicHomeContract.Presenter {
    private HomeRepository repository;
    private MusicHomeContract.HomeView view;
    private final CompositeSubscription subscriptions;
    /**
     * Becomes true once any cached home page arrives and is never reset; the error path passes it
     * to showLoadError to choose a toast over the full error view.
     */
    private boolean fromCache;


    /**
     * Hands itself to the view through onResult, so constructing it wires the fragment; loading
     * starts only with attach.
     */
    public MusicHomePresenter(HomeRepository repository, MusicHomeContract.HomeView view) {
        this.repository = repository;
        this.view = view;
        subscriptions = new CompositeSubscription();
        view.onResult(this);
    }

    @Override
    public void attach() {
        loadHomePage();
        subscribeFollowUpdates();
    }

    private void subscribeFollowUpdates() {
        // Each emission is a uid/followed pair read with getLeft and getRight, applied on the main
        // thread.
        Subscription subscription = repository.followStates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                uid -> view.setFollowed(uid.getLeft(), uid.getRight()),
                RxErrorAction.create());
        subscriptions.add(subscription);
    }

    private void loadHomePage() {
        // No observeOn is applied here, so both callbacks run on the thread the repository emits
        // on; doOnSubscribe shows the spinner as soon as the subscription starts.
        Subscription subscription = repository.getHomePage()
                .doOnSubscribe(ShowRefreshingAction.create(view))
                .subscribe(homePage -> {
                    view.showHomePage(homePage, homePage.isCache());
                    if (homePage.isCache()) {
                        fromCache = true;
                    }
                }, e -> {
                    // hideRefreshing is needed because only a non-cache showHomePage would
                    // otherwise stop the spinner.
                    view.showLoadError(fromCache);
                    view.hideRefreshing();
                    ErrorReporter2.report(e);
                    }
                );
        subscriptions.add(subscription);
        subscriptions.add(subscription);
    }

    @Override
    public void detach() {
        // clear unsubscribes everything, and doOnUnsubscribe in loadPaged resets the in-flight
        // flags so later loads are not blocked.
        subscriptions.clear();
    }

    @Override
    public void refresh() {
        loadHomePage();
    }

    @Override
    public void loadSongs(int sort) {
        loadPaged(repository.getRecommSongs(3), sort, (songs -> view.showSongs(songs)));
    }

    @Override
    public void playAll(int sort) {
        // The dialog is shown on subscribe and hidden on both outcomes; each SongDetail becomes a
        // MediaSource in list order, and errors take the toast path.
        Subscription subscription = repository.getRecommSongs(100)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ShowLoadingDialogAction.create(view))
                .subscribe(songDetails -> {
                    view.hideLoadingDialog();
                    List<MediaSource> playlist = new ArrayList<>();
                    for (SongDetail songDetail: songDetails) {
                        playlist.add(MediaSourceUtils.fromSongDetail(songDetail));

                    }
                    view.playAllSongs(playlist);
                }, e -> {
                    view.hideLoadingDialog();
                    view.showLoadError(true);
                    ErrorReporter2.report(e);
                });
        subscriptions.add(subscription);
    }

    /**
     * One request at a time per sort: calls are dropped while that sort's flag is true.
     * doOnTerminate clears the flag after both completion and error, doOnUnsubscribe after a
     * cancel. The section shows its "more"
     * state while loading.
     */
    private <T> void loadPaged(Observable<T> observable, int sort, Action1<T> action) {
        // A null flag means this sort has never loaded. Example: two quick taps on sort 0x200 —
        // the first sets the flag to true at subscribe, and the second sees true and returns
        // without a request.
        Boolean loading = loadingFlags.get(sort);
        if (loading == null || ! loading) {
            Subscription subscription = observable.observeOn(RxSchedulers.mainThreadScheduler())
                    .doOnSubscribe( () -> {
                        loadingFlags.put(sort, true);
                        view.showSectionMore(sort);
                    })
                    .doOnTerminate(() -> {
                        loadingFlags.put(sort, false);
                        view.showSection(sort);
                    })
                    .doOnUnsubscribe(() -> loadingFlags.put(sort, false))
                    .subscribe(action,
                            e -> handleLoadError(e, sort));

            subscriptions.add(subscription);
        }
    }

    @Override
    public void loadMenus(int sort) {
        Observable<List<MenuListPage.Menu>> observable = repository.getRecommMenus();
        loadPaged(observable, sort, (menus -> view.showMenus(menus)));
    }

    @Override
    public void loadRecommendMenus(int sort) {
        Observable<List<MenuListPage.Menu>> observable = repository.getAlbums();
        loadPaged(observable, sort, (menus -> view.showFavoriteMenus(menus)));
    }

    @Override
    public void loadHotMenus(int sort) {
        Observable<List<MenuListPage.Menu>> observable = repository.getMissEvanMenus();
        loadPaged(observable, sort, (menus -> view.showPlaylists(menus)));
    }

    @Override
    public void loadSongsPage(int sort, int page) {
        Observable<List<SongDetail>> observable = repository.getCateSongs(page);
        loadPaged(observable, sort, songs -> view.showSongsAt(songs, page));
    }


    @Override
    public void loadVideos(int sort) {
        Observable<List<VideoBean>> observable = repository.getRecommVideos();
        loadPaged(observable, sort, videoBeans -> view.showVideos(videoBeans));

    }


    @Override
    public void toggleFollow(long uid, boolean follow) {
        // A user who is not logged in is sent to login and nothing is requested.
        if (!MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
            view.openPlayer();
            return;
        }
        if (follow) {
            // The unfollow request is created and added to subscriptions only when the user
            // confirms.
            view.confirmUnfollow(() -> {
                Subscription subscription = repository.unfollow(uid)
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(result -> {
                                    view.showFollowResult(result.isSuccess(), result.isUpperLimit(), follow);
                                    if (result.isSuccess()) {
                                        view.setFollowed(uid, false);
                                    }},
                                e -> view.showFollowResult(false, false, follow));
                subscriptions.add(subscription);
            });
        } else {
            Subscription subscription = repository.follow(uid)
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(
                            result -> {
                                view.showFollowResult(result.isSuccess(), result.isUpperLimit(), follow);
                                if (result.isSuccess()) {
                                    view.setFollowed(uid, true);
                                }},
                            e -> view.showFollowResult(false, false, follow));
            subscriptions.add(subscription);
        }
    }

    /**
     * Section failures take the toast branch of showLoadError, leaving existing content visible.
     */
    private void handleLoadError(Throwable e, int frag) {
        view.showLoadError(true);
        ErrorReporter2.report(e);
    }

    /**
     * Keyed by sort; true while that sort's load is subscribed and has neither terminated nor been
     * unsubscribed.
     */
    private Map<Integer, Boolean> loadingFlags = new HashMap<>(11);
}
