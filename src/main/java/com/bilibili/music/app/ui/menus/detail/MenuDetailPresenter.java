/*
 * Presenter for a menu detail screen. It loads a menu by id, by name, or through a favorite
 * folder, and pushes each result to the view on the main thread. It also handles collecting and
 * uncollecting a menu, adding songs to folders, and batch downloading with a chosen audio quality.
 * menuId and collectionId are overwritten as pages arrive, so later calls such as refresh use the
 * server's ids. addSongs builds localAudios, which onQualityChanged then downloads, so addSongs
 * must run first. Rx work lives in one CompositeSubscription that detach clears, and
 * callback-based requests check isDetached before touching the view.
 */
package com.bilibili.music.app.ui.menus.detail;

import android.support.annotation.NonNull;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.DownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteRepository;
import com.bilibili.music.app.domain.favorite.FavoriteRepositoryImpl;
import com.bilibili.music.app.domain.menus.MenuDataSource;
import com.bilibili.music.app.domain.menus.MenuDetailPage;
import com.bilibili.music.app.domain.menus.MenuReference;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MenuDetailPresenter implements MenuDetailContract.Presenter {

    /**
     * The live view reference, set to null by detach; boundView keeps the constructor's view so
     * attach can restore it.
     */
    private MenuDetailContract.View view;
    private final MenuDetailContract.View boundView;

    private DownloadManager downloader;
    private MenuDataSource menuRepository;
    private final RxMediaPlayer<MediaSource> mediaPlayer;

    /**
     * A value of -1 makes fetchMenuDetail look the menu up by menuKey, and 0 makes loadContent go
     * through the favorite folder for collectionId instead.
     */
    private long menuId;
    /**
     * When this is 0, getCollectionOrMenuId falls back to menuId.
     */
    private long collectionId;
    private String menuKey;

    private CompositeSubscription subscriptions;
    private FavoriteRepository favoriteRepository;

    /**
     * Holds only the songs from the last addSongs call that were neither downloading nor limited;
     * it stays null when no song qualified.
     */
    private ArrayList<LocalAudio> localAudios;

    // 0: attached, 1: detached
    private int attachState = 0;

    public MenuDetailPresenter(long menuId, long collectionId, String menuKey,
                               MenuDetailContract.View view,
                               MenuDataSource menuRepository,
                               DownloadManager downloader,
                               RxMediaPlayer<MediaSource> mediaPlayer) {
        this.view = view;
        this.boundView = view;
        this.menuRepository = menuRepository;
        this.downloader = downloader;
        this.mediaPlayer = mediaPlayer;
        this.menuId = menuId;
        this.menuKey = menuKey;
        this.collectionId = collectionId;
        this.favoriteRepository = FavoriteRepositoryImpl.getInstance();
        this.subscriptions = new CompositeSubscription();

        // The view receives this presenter during construction, before attach is ever called.
        view.onResult(this);
    }

    @Override
    public void attach() {
        // Each attach adds another favorite-change subscription, so attach and detach calls must
        // alternate or reloads will repeat.
        view = boundView;
        attachState = 0;
        subscriptions.add(favoriteRepository.observeChanges().observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(pair -> {
                    // Only change events whose first value is 0 trigger a reload; all others are
                    // ignored.
                    if (pair.first == 0) {
                        loadDetail();
                    }
                }));
    }

    @Override
    public void detach() {
        view = null;
        attachState = 1;
        if (subscriptions != null) {
            // clear, unlike unsubscribe, leaves the composite able to accept new subscriptions, so
            // a later attach can still add to it.
            subscriptions.clear();
        }
    }

    private boolean isDetached() {
        return getAttachState() == 1;
    }


    @Override
    public void loadMenuWithSource(long id, String source) {
        // Only records the selection in the repository; it does not load anything itself.
        menuRepository.setMenuSelection(new MenuReference(id, source));
    }

    @Override
    public void loadDetail() {
        loadContent();
    }

    public void loadSubCategories(long menuId) {
        subscriptions.add(menuRepository.getMenuSubCategories(menuId).observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(categories -> view.showCategories(categories),
                        RxErrorAction.createWithTag("MenuSubCategoryList")));
    }

    private Observable<MenuDetailPage> fetchMenuDetail() {
        Observable<MenuDetailPage> observable = null;
        // The id -1 selects the name-based lookup; any other value, including 0, goes by id.
        if (menuId != -1) {
            observable = menuRepository.getMenuDetail(menuId);
        } else {
            observable = menuRepository.getMenuDetailByName(menuKey);
        }
        return observable;
    }

    private void loadMenuDetail() {
        subscriptions.add(fetchMenuDetail().observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(
                        page -> {
                            // The page overwrites both ids, so refresh and collectMenu afterwards
                            // act on the ids the server returned.
                            this.menuId = page.getMenusRespones().getMenuId();
                            this.collectionId = page.getMenusRespones().getCollectionId();
                            view.showMenu(page.getMenusRespones());
                            view.showSongs(page.getSongsList());
                            // Sub-categories are requested only for non-UGC menus whose freshly
                            // stored id is not -1.
                            if (!page.getMenusRespones().isUgcMenu() && this.menuId != -1)
                                loadSubCategories(page.getMenusRespones().getMenuId());
                        },
                        err -> {
                            view.showCollectSuccess();
                        }
                ));
    }

    public void loadFavoriteFolder() {
        subscriptions.add(menuRepository.getFavoriteFolder(collectionId).observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(menu -> {
                    // A folder backed by a menu (non-zero menuId) stores that id and loads the
                    // full detail; otherwise the folder itself is shown as the menu and its songs
                    // are fetched separately.
                    if (menu.menuId != 0) {
                        this.menuId = menu.menuId;
                        loadMenuDetail();
                    } else {
                        view.showMenu(menu.convertToMenu());
                        loadUserSongs();
                    }
                }, err -> {
                    view.showCollectSuccess();
                }));
    }

    private void loadUserSongs() {
        // Requests page 1 with a size of 300, so any songs past the first 300 are never loaded.
        subscriptions.add(menuRepository.getFavoriteSongs(collectionId, 1, 300)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(songPage -> {
                    view.showSongs(songPage.songs);
                }, RxErrorAction.createWithTag("get user created song list")));
    }

    private void loadContent() {
        // For example, menuId 0 with collectionId 42 calls getFavoriteFolder(42), while menuId -1
        // still takes the detail path and looks the menu up by name.
        if (this.menuId != 0) {
            loadMenuDetail();
        } else {
            loadFavoriteFolder();
        }
    }


    @Override
    public void refresh() {
        subscriptions.add(menuRepository.getFavoriteFolder(getCollectionOrMenuId()).
                observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(menu -> {
                    view.showFavoriteFolder(menu);
                }, err -> {
                    view.hideProgress();
                }));
    }


    @Override
    public void collectMenu() {
        subscriptions.add(favoriteRepository.removeFolder(getCollectionOrMenuId()).
                observeOn(RxSchedulers.mainThreadScheduler()).
                subscribe(data -> {
                    view.showContent();
                }, err -> {
                    view.showError(err);
                }));
    }

    @Override
    public void addSongsToMenu(List<SongDetail> songs, long folderId) {
        subscriptions.add(favoriteRepository.addSongs(songs, folderId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    view.showMoreSongs(songs);
                }, err -> {
                    view.showLoadError(err);
                }));
    }

    @Override
    public void loadMenuWithTitle(String key, long favId) {
        subscriptions.add(favoriteRepository.queryByKey(key, favId)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(menu -> {
                    view.hideEmpty();
                }, err -> {
                    view.finishView();
                }));
    }

    @Override
    public void loadMenu(long menuId) {
        // When the view reports not collected, no request is sent.
        if (!view.isCollected()) {
            view.showNetworkError();
        } else {
            view.showEmpty();
            // This callback is not part of subscriptions, so detach cannot cancel it; the
            // isDetached checks keep it from calling the null view.
            menuRepository.collectMenu(menuId, new MusicApiCallback<String>() {
                @Override
                public void onSuccess(@NonNull String s) {
                    if (!isDetached()) {
                        view.showTitle("已收藏");
                        view.hideLoading();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (!isDetached()) {
                        view.onRefreshComplete();
                        // A timeout gets its own title, distinct from the one shown for every
                        // other failure.
                        if (error instanceof SocketTimeoutException) {
                            view.showTitle("请求超时");
                        } else {
                            view.showTitle("收藏失败!");
                        }
                    }

                }
            });
        }
    }

    @Override
    public void removeMenu(long menuId) {
        if (!view.isCollected()) {
            view.showNetworkError();
        } else {
            view.onRefreshComplete();
            // Like collecting, this request outlives detach, and its callbacks are guarded the
            // same way.
            menuRepository.cancelCollectMenu(menuId, new MusicApiCallback<String>() {
                @Override
                public void onSuccess(@NonNull String s) {
                    if (!isDetached()) {
                        view.showLoading();
                        view.showTitle("已取消收藏");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (!isDetached()) {
                        view.showEmpty();
                        if (error instanceof SocketTimeoutException) {
                            view.showTitle("请求超时");
                        } else {
                            view.showTitle("取消收藏失败!");
                        }
                    }
                }
            });
        }
    }

    public
    @Override
    boolean containsSong(List<SongDetail> currentSongs, SongDetail song) {
        // Converts the whole list to media sources on every call, so the cost grows with the list
        // length.
        ArrayList<MediaSource> mediaSources = new ArrayList<>();
        for (SongDetail songDetail : currentSongs) {
            mediaSources.add(MediaSourceUtils.fromSongDetail(songDetail));
        }
        // With a song, the check is by song.id; with null, the list-only overload of hasSource is
        // used.
        return song != null ? mediaPlayer.hasSource(mediaSources, song.id) : mediaPlayer.hasSource(mediaSources);
    }

    /**
     * Sorts songs into downloading, limited, or queueable. For example, with 5 songs of which 2
     * are downloading and 3 are limited, localAudios stays null and only hideRetry runs. A song
     * that is both downloading and limited counts as downloading, because that check comes first.
     */
    @Override
    public void addSongs(List<SongDetail> songs) {
        int downloadingNum = 0;
        int limitNum = 0;
        // Reset so a list from an earlier call is never downloaded by mistake.
        localAudios = null;
        for (SongDetail songDetail : songs) {
            if (downloader.isDownloading(songDetail.id)) {
                downloadingNum++;
                continue;
            }
            if (AlbumFlagChecker.isLimited(songDetail.limitation)) {
                limitNum++;
                continue;
            }
            if (localAudios == null) {
                localAudios = new ArrayList<>();
            }
            localAudios.add(LocalAudio.songDetail2LocalAudio(songDetail));
        }

        // The all-limited case is tested first, so an empty song list (0 == 0) ends in
        // showProgress.
        if (limitNum == songs.size()) {
            view.showProgress();
        } else if (downloadingNum == songs.size()) {
            view.showRetry();
        } else if (limitNum + downloadingNum >= songs.size()) {
            view.hideRetry();
        }

        if (localAudios != null) {
            // 合并所有歌曲的音质并去重
            Set<AudioQuality> qualities = new HashSet<>(4);
            for (SongDetail s : songs) {
                if (s.qualities != null) {
                    qualities.addAll(s.qualities);
                }
            }
            ArrayList<AudioQuality> audioQualities = new ArrayList<>(qualities);
            // An empty set would give the chooser nothing to offer, so a default AudioQuality is
            // added.
            if (audioQualities.size() == 0) {
                //if no quality info, add the default quality
                audioQualities.add(new AudioQuality());
            }
            view.showQualities(audioQualities, 1);
        }
    }

    @Override
    public void addSongsToFolders(List<SongDetail> songsToAdd, List<FavoriteFolder> selectedFolders) {
        List<Long> songIds = new ArrayList<>();
        List<Long> folderIds = new ArrayList<>();

        // 屏蔽受限制的歌曲
        for(SongDetail item : songsToAdd) {
            // Limited songs are dropped, but the request is still sent even when every song was
            // filtered out and songIds is empty.
            if (!AlbumFlagChecker.isLimited(item.limitation)) {
                songIds.add(item.id);
            }
        }


        for (FavoriteFolder folder : selectedFolders) {
            folderIds.add(folder.id);
        }
        menuRepository.addSongsToMenu(songIds, folderIds, new MusicApiCallback<String>() {
            @Override
            public void onSuccess(@NonNull String s) {
                if (!isDetached()) {
                    view.showResult(true, null);
                }

            }

            @Override
            public void onError(Throwable error) {
                if (!isDetached()) {
                    view.showResult(false, error);
                }

            }
        });
    }

    /**
     * Read by isDetached, which treats 1 as detached.
     */
    public int getAttachState() {
        return attachState;
    }


    @Override
    public void onQualityChanged(AudioQuality oldQuality, AudioQuality newQuality) {
        // The statistics event is reported for every quality type except 1.
        if (newQuality.type != 1) {
            DataStatistics.getInstance().reportEvent("batchDownload_click_downloadQuality");
        }
        view.showSuccess();
        // Downloads the list from the most recent addSongs call; if that call found no eligible
        // song, the value passed is null.
        downloader.downloadAudios(localAudios, newQuality);
    }

    private long getCollectionOrMenuId() {
        // For example, collectionId 0 with menuId 7 gives 7, while collectionId 3 gives 3
        // regardless of menuId.
        long collectOrMenuId = this.collectionId == 0 ? menuId : collectionId;
        return collectOrMenuId;
    }

}
