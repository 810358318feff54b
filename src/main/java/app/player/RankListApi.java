/*
 * Declares one GET endpoint that takes no parameters and returns the list of rank-list entries.
 */
package app.player;

import com.bilibili.music.app.domain.ranklist.RankListBean;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

@BaseUrl("https://api.example/")
public interface RankListApi {
    @GET("audio/music-service-c/menus/rank")
    ApiCall<GeneralResponse<List<RankListBean>>> getRankList();
}
