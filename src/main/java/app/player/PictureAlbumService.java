/*
 * Declares the three album endpoints as Retrofit GET requests, each returning a call whose payload
 * is wrapped in GeneralResponse. Paths that start with a slash resolve against the class's base
 * URL. The collection request gives a full address in its annotation instead.
 */
package app.player;

import com.bilibili.bplus.painting.album.api.model.AlbumPageResponse;
import com.bilibili.bplus.painting.album.api.model.PictureAlbumCollectionData;
import com.bilibili.bplus.painting.album.api.model.PictureAlbumData;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.vc.example")
public interface PictureAlbumService {

    /**
     * uid and next_offset are sent as numbers here, while the my-docs request takes its offset as
     * text.
     */
    @GET("/link_draw/v1/Doc/photo_list_ones")
    ApiCall<GeneralResponse<PictureAlbumData>> getPicAlbumList(@Query("uid") long uid,
                                                               @Query("next_offset") long nextOffset,
                                                               @Query("page_size") int pageSize);

    /**
     * An absolute address overrides the base URL. This request and the my-docs request both pass
     * through ImSignInterceptor, unlike the list request.
     */
    @GET("https://app.example/x/v2/favorite/albums")
    @RequestInterceptor(ImSignInterceptor.class)
    ApiCall<GeneralResponse<PictureAlbumCollectionData>> getPicAlbumCollections(@Query("pn") int page,
                                                                                @Query("ps") int pageSize,
                                                                                @Query("actionKey") String appkey);

    /**
     * 获取个人页 我的作品 的图文
     *
     * @param nextOffset 下一页偏移
     * @param needComment 是否需要返回评论信息
     * @return 作品列表数据
     */
    @GET("/link_draw/v1/doc/mydocs")
    @RequestInterceptor(ImSignInterceptor.class)
    ApiCall<GeneralResponse<AlbumPageResponse>> getAlbumPageResponse(@Query("next_offset") String nextOffset,
                                                                         @Query("page_size") int pageSize,
                                                                         @Query("need_comment") int needComment);

}
