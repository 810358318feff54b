/*
 * Declares two GET endpoints for the songs related to a given song: one paged by pageNum and
 * pageSize, and one that returns the whole list at once.
 */
package app.player;

import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example/")
public interface RelationApi {
    @GET("audio/music-service-c/songs/getrelationlist")
    ApiCall<GeneralResponse<List<SongDetail>>> getRelationList(@Query("songId") long sid,
                                                               @Query("pageNum") int page,
                                                               @Query("pageSize") int size);

    /**
     * The full-list endpoint names its song id query parameter sid, not songId.
     */
    @GET("audio/music-service-c/songs/getrelationlist-all")
    ApiCall<GeneralResponse<List<SongDetail>>> getAllRelationList(@Query("sid") long sid);
}
