/*
 * Static entry points that each build the album service, issue one request and enqueue it. The
 * parsed response or the failure is delivered to the caller's ApiCallback.
 */
package app.player;

import com.bilibili.bplus.painting.album.api.model.AlbumPageResponse;
import com.bilibili.bplus.painting.album.api.model.PictureAlbumCollectionData;
import com.bilibili.bplus.painting.album.api.model.PictureAlbumData;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

public class PictureAlbumLoader {

    public static void loadPicAlbumList(long uid,
                                        long nextOffset,
                                        int pageSize,
                                        ApiCallback<PictureAlbumData> callback) {
        // A new service instance is created on every call; nothing is cached here.
        ServiceFactory.create(PictureAlbumService.class)
                .getPicAlbumList(uid, nextOffset, pageSize)
                .enqueue(callback);
    }

    public static void loadPicAlbumCollections(int page,
                                               int pageSize,
                                               ApiCallback<PictureAlbumCollectionData> callback) {
        // The actionKey parameter is the literal text appkey on every call, whatever the caller
        // passes.
        ServiceFactory.create(PictureAlbumService.class)
                .getPicAlbumCollections(page, pageSize, "appkey")
                .enqueue(callback);
    }

    /**
     * 获取个人页 我的作品 的图文（含评论信息）
     *
     * @param nextOffset  下一页偏移
     * @param pageSize    每页数量
     * @param callback    回调函数
     */
    public static void loadMyAlbumPaintings(String nextOffset, int pageSize, ApiCallback<AlbumPageResponse> callback) {
        // need_comment is sent as 1 on every call.
        ServiceFactory.create(PictureAlbumService.class)
                .getAlbumPageResponse(nextOffset, pageSize, 1)
                .enqueue(callback);
    }

}
