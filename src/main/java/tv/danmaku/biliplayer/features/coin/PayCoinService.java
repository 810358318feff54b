/*
 * Retrofit form-encoded POST that adds coins to a video by aid and returns a PayCoinResult inside
 * the general response envelope. multiply carries the coin count, select_like is 1 or 0, and from
 * may be null, as PayCoinsAdapter passes it.
 */
package tv.danmaku.biliplayer.features.coin;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://app.videosite.example")
public interface PayCoinService {
    @FormUrlEncoded
    @POST("/x/v2/view/coin/add")
    ApiCall<GeneralResponse<PayCoinResult>> payCoins(@Field("access_key") String access_key,
                                                     @Field("aid") long aid,
                                                     @Field("mid") long mid,
                                                     @Field("multiply") int coins,
                                                     @Field("from") String from,
                                                     @Field("select_like") int select_like);
}
