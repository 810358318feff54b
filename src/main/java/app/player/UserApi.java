/*
 * Declares user-profile GET endpoints: a user's info by mid in the path, a purchased-song count,
 * that user's collected menus by page and type, and the uploaders the user follows. Each one is
 * authorised by an access_key query parameter.
 */
package app.player;

import com.bilibili.music.app.domain.BasePageBean;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UploaderInfo;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl("https://api.example/")
public interface UserApi {
    @GET("audio/music-service-c/users/{mid}")
    ApiCall<GeneralResponse<UserInfo>> getUserInfo(@Path("mid") long mid, @Query("access_key") String accessKey);

    //已购数量
    @GET("audio/music-service-c/privilege/song-cnt")
    ApiCall<GeneralResponse<Integer>> getPaidSongAmount(@Query("mid") long mid, @Query("access_key") String accessKey);

    /**
     * CacheControl is set to Integer.MAX_VALUE, so this response may be served from cache;
     * UserRepository2 calls forceNetwork on this request when online.
     */
    @CacheControl(Integer.MAX_VALUE)
    @GET("audio/music-service-c/users/{mid}/menus")
    ApiCall<GeneralResponse<MenuListPage>> getCollectMenus(@Path("mid") long mid,
                                                           @Query("access_key") String accessKey,
                                                           @Query("page_index") int pageIndex,
                                                           @Query("page_size") int pageSize,
                                                           @Query("type") int type);

    /**
     * Unlike the other endpoints here, mid travels as a query parameter and the paging arguments
     * come first.
     */
    @GET("audio/music-service-c/users/upmembers")
    ApiCall<GeneralResponse<BasePageBean<UploaderInfo>>> getFollowedUppers(@Query("page_index") int pageIndex,
                                                                           @Query("page_size") int pageSize,
                                                                           @Query("mid") long mid,
                                                                           @Query("access_key") String accessKey);
}
