package app.player;

import com.bilibili.biligame.api.BiligameApiResponse;

import com.bilibili.biligame.helper.GameCardHelper;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API 多游戏名片
 */

@BaseUrl("https://line3-h5-mobile-api.gamecenter.example/game/center/h5/")
public interface GameCardApi {

    /**
     * The common-params interceptor applies to this call; all ids travel in a single game_base_ids query
     * value.
     */
    @RequestInterceptor(BaseHeaderInterceptor.class)
    @GET("detail/multi/game_card")
    ApiCall<BiligameApiResponse<List<GameCardHelper.GameInfo>>> getGameCardList(@Query("game_base_ids") String gameBaseIds);

}
