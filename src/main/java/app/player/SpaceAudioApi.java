/*
 * Retrofit service declaration that fetches one page of a user's audio list. The uid, pageIndex
 * and pageSize arguments become query parameters of a GET on the declared base URL.
 */
package app.player;

import com.bilibili.music.app.domain.upspace.AudioResponse;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.bilibili.com/")
public interface SpaceAudioApi {

    @GET("audio/music-service-c/songs/internal/upsongslist/v3")
    ApiCall<GeneralResponse<AudioResponse>> getSpaceAudioList(@Query("uid") long uid, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);
}
