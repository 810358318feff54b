/*
 * Declares the POST endpoints that add or cancel a follow of an uploader. Both send the caller's
 * mid and access key plus the target's upmembers_mid as query parameters and return a
 * FollowResult.
 */
package app.player;

import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.example/")
public interface FollowApi {
    @POST("audio/music-service-c/users/upmembers/add")
    ApiCall<GeneralResponse<FollowResult>> follow(@Query("mid") long mid,
                                                  @Query("access_key") String accessKey,
                                                  @Query("upmembers_mid") long upMid);

    @POST("audio/music-service-c/users/upmembers/cancel")
    ApiCall<GeneralResponse<FollowResult>> unfollow(@Query("mid") long mid,
                                                    @Query("access_key") String accessKey,
                                                    @Query("upmembers_mid") long upMid);
}
