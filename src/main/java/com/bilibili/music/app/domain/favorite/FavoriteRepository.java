/*
 * Contract for favorite-folder operations: read calls return rx Observables of pages, while
 * mutating calls return an Observable of a String result. getFavoriteSongs alone takes a callback
 * and hands back an ApiCall instead of an Observable. observeChanges exposes the FavoriteEvent
 * stream; in FavoriteRepositoryImpl several mutating calls publish to it, so one screen can
 * refresh after another edits a folder.
 */
package com.bilibili.music.app.domain.favorite;

import app.player.ApiCall;

import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

import rx.Observable;

public interface FavoriteRepository {

    Observable<FavoriteFolderListPage> getFavoriteFolders();

    Observable<FavoriteFolderListPage> getFavoriteFolderPage(int pageNum, int pageSize);

    ApiCall getFavoriteSongs(long folderId, int pageNum, int pageSize, ApiCallback<FavoriteSongs> callback);

    Observable<String> createFolder(long folderId, String folderName, String description, String cover, int openState);

    Observable<String> updateSongs(long folderId, List<Long> songChangeList);

    Observable<String> updateFolder(long folderId, int openState, String cover, String folderName);

    Observable<String> removeFolder(long folderId);

    Observable<String> checkTitle(String title);

    Observable<String> queryByKey(String key, long videoId);

    Observable<FavoriteMultiPage> getFavoriteMultiPage(long mid, int pn, int ps, int type);

    Observable<FavoriteMultiPage> getCollectedFolders(int pageNum, int pageSize);

    Observable<String> fetchByNameAndKey(String key, String bvid);

    Observable<String> removeFolderByKey(String key);

    Observable<String> addSongs(List<SongDetail> songList, long folderId);

    Observable<String> replaceSongs(List<Long> removeIdList, List<Long> addIdList);

    /**
     * In FavoriteRepositoryImpl this is a PublishSubject, so a subscriber sees only events
     * published after it subscribes.
     */
    Observable<FavoriteEvent> observeChanges();

}
