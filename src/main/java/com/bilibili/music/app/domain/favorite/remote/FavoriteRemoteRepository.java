/*
 * Implements FavoriteRepository purely over the network, turning each repository operation into
 * one or more FavoriteApiService requests. Most methods first read the account's mid and access
 * key from the account service reached through MusicContext. When no access token exists they fall
 * back to an empty key, then build the query values and convert the resulting ApiCall into an
 * RxJava Observable with RxApiUtils. Id lists are flattened into comma-separated strings before
 * sending, and song removal is split into batches of 100 whose results are zipped.
 * getFavoriteSongs alone delivers its result through a callback instead of an Observable.
 */
package com.bilibili.music.app.domain.favorite.remote;

import app.player.ApiCall;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.favorite.FavoriteEvent;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;
import com.bilibili.music.app.domain.favorite.FavoriteMultiPage;
import com.bilibili.music.app.domain.favorite.FavoriteRepository;
import com.bilibili.music.app.domain.favorite.FavoriteSongs;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.FuncN;

public class FavoriteRemoteRepository implements FavoriteRepository {

    /**
     * Created once in the constructor and shared by every method. No other state is kept, so
     * account values are re-read on each call rather than cached.
     */
    private FavoriteApiService api;

    public FavoriteRemoteRepository() {
        this.api = ServiceFactory.create(FavoriteApiService.class);
    }

    @Override
    public Observable<FavoriteEvent> observeChanges() {
        // Remote data pushes no change events, so subscribers receive nothing and never see
        // completion.
        return Observable.never();
    }

    @Override
    public Observable<String> updateSongs(long id, List<Long> favIds) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        // A missing access token yields an empty key rather than an exception, so the request is
        // still sent, with an empty access_key.
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        String ids = "";
        // Builds "3,8,12" from [3, 8, 12]; a null or empty list sends an empty collection_id_list.
        if (favIds != null && !favIds.isEmpty()) {
            for (int i = 0; i < favIds.size(); i++) {
                if (i != 0) ids += ",";
                ids += String.valueOf(favIds.get(i));
            }
        }
        // id fills both the path segment and the song_id query.
        return RxApiUtils.toObservable(api.favorite(id, mid, id, key, ids));
    }

    @Override
    public Observable<FavoriteFolderListPage> getFavoriteFolderPage(int pageIndex, int pageSize) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        return RxApiUtils.toObservable(api.getFavoriteListData(pageIndex, pageSize, mid, key));
    }

    @Override
    public Observable<FavoriteFolderListPage> getFavoriteFolders() {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // The arguments are fixed at sort 1, page 1 and page size 1000, so up to 1000 folders
        // arrive in a single page.
        return RxApiUtils.toObservable(api.queryFavoriteFolders(mid, key, 1, 1, 1000));
    }

    public Observable<FavoriteFolder> createFolder(String name, String intro, String cover, boolean open) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // The service takes desc before title, so intro goes to desc and name to title; open
        // becomes "1" or "0".
        return RxApiUtils.toAudioObservable(api.newFolder(mid, key, intro, name, cover, open ? "1" : "0")).map(folder -> {
            // The returned folder is overwritten with the values just sent and a song count of 0,
            // replacing whatever the response carried for those fields.
            folder.name = name;
            folder.open = open ? 1 : 0;
            folder.recordNum = 0;
            return folder;
        });
    }

    @Override
    public Observable<String> replaceSongs(List<Long> ids, List<Long> fids) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // Both lists are joined by joinIds, so a null list becomes an empty string.
        return RxApiUtils.toAudioObservable(api.favoriteSelectedSongs(mid, key, joinIds(ids), joinIds(fids)));
    }

    /**
     * Puts commas only between items: [4, 5] gives "4,5", a single item gives "4", and null or
     * empty gives "".
     */
    private String joinIds(List<Long> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public Observable<String> createFolder(long id, String title, String desc, String imgUrl, int isOpen) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // This overload edits the existing folder through editFavorFolderName, with id used both
        // in the path and as the collection_id query.
        return RxApiUtils.toAudioObservable(api.editFavorFolderName(id, mid, id, key, title, desc, imgUrl, isOpen));
    }

    @Override
    public Observable<String> removeFolder(long id) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // id again fills both the path and the collection_id query.
        return RxApiUtils.toAudioObservable(api.deleteFavorite(id, mid, id, key));
    }

    @Override
    public Observable<String> checkTitle(String title) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // The title argument is passed as the collectionIds value of sortFavoFolder.
        return RxApiUtils.toAudioObservable(api.sortFavoFolder(title, key, mid));
    }

    @Override
    public Observable<String> queryByKey(String key, long id) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // key goes to songIds and id goes to collectionId of sortFavoSongs.
        return RxApiUtils.toAudioObservable(api.sortFavoSongs(key, id, accessKey, mid));
    }

    @Override
    public Observable<String> removeFolderByKey(String key) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // key is passed straight through as the collectionIds string of batchDeleteMenu.
        return RxApiUtils.toAudioObservable(api.batchDeleteMenu(key, accessKey, mid));
    }

    public Observable<String> uploadCover(File file) {
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        String fileName = file.getName();
        // The media type comes from the text after the last dot: "cover.png" gives "image/png" and
        // "a.b.jpg" gives "image/jpg". A name with no dot gives "image/" with nothing after it.
        int index = fileName.lastIndexOf('.');
        String type = index >= 0 ? fileName.substring(index + 1) : "";
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + type), file);
        // The part uses the form field "file" and keeps the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return RxApiUtils.toObservable(api.updateCover(body, accessKey));
    }

    @Override
    public ApiCall getFavoriteSongs(long id, int pageIndex, int pageSize, ApiCallback<FavoriteSongs> callback) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ? MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";
        // Sort is fixed at 1, and id fills both the path and the collection_id query.
        ApiCall<GeneralResponse<FavoriteSongs>> apiCall = api.getFavoriteSongListData(id, mid, id, key, 1, pageIndex, pageSize);
        // The request runs asynchronously and delivers its result to callback; the same call
        // object is returned to the caller.
        apiCall.enqueue(callback);
        return apiCall;
    }

    @Override
    public Observable<String> addSongs(List<SongDetail> remove, long favId) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String key = "";
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            key = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
        }
        // Songs are sent in batches of at most 100 per request
        int num = (int) Math.ceil(remove.size() / 100.0d);
        Observable<String>[] list = new Observable[num];
        for (int i = 0; i < num; i++) {
            int start = i * 100;
            int end;
            // Only the last batch ends at remove.size(); with 250 songs the ranges are 0-100,
            // 100-200 and 200-250.
            if (i < num - 1) {
                end = start + 100;
            } else {
                end = remove.size();
            }
            // Each batch becomes its own deleteFavoriteSongs request against the favId folder. The
            // ids are joined immediately, within this loop.
            list[i] = RxApiUtils.toAudioObservable(api.deleteFavoriteSongs(favId, mid, joinSongIds(remove.subList(start, end)), key));
        }
        // zip emits once every batch has emitted, and the combined value is always "". An error
        // from any batch becomes the error of the whole result.
        return Observable.zip(list, new FuncN<String>() {
            @Override
            public String call(Object... args) {
                return "";
            }
        });
    }

    /**
     * Unlike joinIds, a comma follows every id including the last, so songs with ids 7 and 9 give
     * "7,9,". An empty list gives "".
     */
    private String joinSongIds(List<SongDetail> remove) {
        StringBuilder sb = new StringBuilder();
        for (SongDetail detail : remove) {
            sb.append(detail.id).append(",");
        }
        return sb.toString();
    }

    @Override
    public Observable<FavoriteMultiPage> getFavoriteMultiPage(long rid, int type, int page, int size) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        // No access key is read here; the gateway service method carries the AccountParams
        // interceptor, and mid is sent as up_mid.
        return RxApiUtils.toAudioObservable(api.fetchFavoriteMultiFolder(page, size, rid, type, mid));
    }

    @Override
    public Observable<FavoriteMultiPage> getCollectedFolders(int page, int size) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        // Calls the is_space overload with "0", mapping page and size to pn and ps.
        return RxApiUtils.toAudioObservable(api.fetchFavoriteMultiFolder(page, size, "0", mid));
    }

    @Override
    public Observable<String> updateFolder(long rid, int type, String add, String del) {
        // add and del are forwarded unchanged as add_media_ids and del_media_ids.
        return RxApiUtils.toAudioObservable(api.multitypeResourceDeal(rid, type, add, del));
    }

    @Override
    public Observable<String> fetchByNameAndKey(String resources, String mediaId) {
        // The two arguments go straight into the resources and media_id queries of
        // batchAddResource.
        return RxApiUtils.toAudioObservable(api.batchAddResource(resources, mediaId));
    }
}
