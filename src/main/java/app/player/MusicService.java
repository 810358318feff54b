/*
 * Declares a GET call that fetches music details for one song id, sending the access key and song
 * id as query parameters, wrapped in a GeneralResponse.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.capture.data.MusicDetailsEntry;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.videoapp.example")
public interface MusicService {

    @GET("/audio/music-service-c/songs/playing")
    ApiCall<GeneralResponse<MusicDetailsEntry>> getMusicDetailsBySid(@Query("access_key") String accessKey,
                                                                     @Query("song_id") long songId);
}
