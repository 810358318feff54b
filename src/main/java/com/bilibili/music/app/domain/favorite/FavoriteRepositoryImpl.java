/*
 * Process-wide favorite repository that forwards every request to FavoriteRemoteRepository and,
 * for some calls that change folders or their songs, publishes a FavoriteEvent on a shared
 * PublishSubject once the remote observable emits. Type codes used: 0 from createFolder, 1 from
 * removeFolder and removeFolderByKey, 2 from subscribeFolder, 3 from addSongs, 4 from updateSongs
 * and replaceSongs. Read calls, updateFolder, checkTitle, queryByKey, fetchByNameAndKey and
 * uploadCover publish nothing. Listeners get the stream from observeChanges.
 */
package com.bilibili.music.app.domain.favorite;

import app.player.ApiCall;

import com.bilibili.music.app.domain.favorite.remote.FavoriteRemoteRepository;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.ApiCallback;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FavoriteRepositoryImpl implements FavoriteRepository {


    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile FavoriteRepositoryImpl instance;

    private final FavoriteRemoteRepository remote;
    /**
     * Shared by all callers of the singleton; a PublishSubject replays nothing, so late
     * subscribers miss earlier events.
     */
    private final PublishSubject<FavoriteEvent> eventSubject;

    private FavoriteRepositoryImpl() {
        remote = new FavoriteRemoteRepository();
        eventSubject = PublishSubject.create();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each building one.
     */
    public static FavoriteRepositoryImpl getInstance() {

        if (null == instance) {
            synchronized (FavoriteRepositoryImpl.class) {
                if (null == instance) {
                    instance = new FavoriteRepositoryImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public Observable<FavoriteFolderListPage> getFavoriteFolders() {
        return remote.getFavoriteFolders();
    }

    @Override
    public Observable<String> updateSongs(long folderId, List<Long> songChangeList) {
        // The event fires inside doOnNext, so only when the returned observable is subscribed and
        // the remote call emits a value; an error publishes no event.
        return remote.updateSongs(folderId, songChangeList)
                .doOnNext(s -> eventSubject.onNext(new FavoriteEvent(4)));
    }

    public Observable<FavoriteFolder> subscribeFolder(String folderTitle, String description, String cover,
                                                      boolean isOpen) {

        // The summary takes its id from the returned folder's collectionId, not its id field, and
        // passes open as the open state.
        return remote.createFolder(folderTitle, description, cover, isOpen)
                .doOnNext(folder -> {
                    FavoriteEvent.FolderSummary folderSummary = new FavoriteEvent.FolderSummary(folder.collectionId,
                            folder.name, folder.open);
                    eventSubject.onNext(new FavoriteEvent(2, folderSummary));
                });
    }

    @Override
    public ApiCall getFavoriteSongs(long folderId, int pageNum, int pageSize, ApiCallback<FavoriteSongs> callback) {
        return remote.getFavoriteSongs(folderId, pageNum, pageSize, callback);
    }

    @Override
    public Observable<FavoriteFolderListPage> getFavoriteFolderPage(int pageNum, int pageSize) {
        return remote.getFavoriteFolderPage(pageNum, pageSize);
    }

    @Override
    public Observable<String> replaceSongs(List<Long> removeIdList, List<Long> addIdList) {
        return remote.replaceSongs(removeIdList, addIdList)
                .doOnNext(s -> eventSubject.onNext(new FavoriteEvent(4)));
    }

    @Override
    public Observable<FavoriteEvent> observeChanges() {
        // asObservable hides the subject, so callers can read events but cannot push their own.
        return eventSubject.asObservable();
    }

    @Override
    public Observable<String> createFolder(long id, String title, String description, String cover, int openState) {
        // The summary echoes the caller's id, title and openState rather than anything from the
        // String result.
        return remote.createFolder(id, title, description, cover, openState)
                .doOnNext(s -> {
                    FavoriteEvent.FolderSummary summary = new FavoriteEvent.FolderSummary(id, title, openState);
                    eventSubject.onNext(new FavoriteEvent(0, summary));
                });
    }

    @Override
    public Observable<String> removeFolder(long folderId) {
        return remote.removeFolder(folderId)
                .doOnNext(s -> {
                    // Only the id is known here, so the summary carries an empty name and open
                    // state 1.
                    FavoriteEvent.FolderSummary summary = new FavoriteEvent.FolderSummary(folderId, "", 1);
                    eventSubject.onNext(new FavoriteEvent(1, summary));
                });
    }

    @Override
    public Observable<String> checkTitle(String title) {
        return remote.checkTitle(title);
    }

    @Override
    public Observable<String> queryByKey(String key, long videoId) {
        return remote.queryByKey(key, videoId);
    }

    @Override
    public Observable<String> removeFolderByKey(String key) {
        // Publishes type 1 with a null folder, so listeners handling type 1 must accept both a
        // summary and null.
        return remote.removeFolderByKey(key)
                .doOnNext(s -> eventSubject.onNext(new FavoriteEvent(1, null)));
    }

    public Observable<String> uploadCover(File file) {
        return remote.uploadCover(file);
    }

    @Override
    public Observable<FavoriteMultiPage> getFavoriteMultiPage(long mid, int pn, int ps, int type) {
        return remote.getFavoriteMultiPage(mid, pn, ps, type);
    }

    @Override
    public Observable<FavoriteMultiPage> getCollectedFolders(int pageNum, int pageSize) {
        return remote.getCollectedFolders(pageNum, pageSize);
    }

    @Override
    public Observable<String> updateFolder(long folderId, int openState, String cover, String folderName) {
        return remote.updateFolder(folderId, openState, cover, folderName);
    }

    @Override
    public Observable<String> fetchByNameAndKey(String key, String bvid) {
        return remote.fetchByNameAndKey(key, bvid);
    }

    @Override
    public Observable<String> addSongs(List<SongDetail> songList, long folderId) {
        return remote.addSongs(songList, folderId)
                .doOnNext(s -> eventSubject.onNext(new FavoriteEvent(3)));
    }


}
