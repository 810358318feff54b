/*
 * Declares a form-encoded POST that adds coins. It sends the access key, aid, upid, avtype, the
 * number argument as the multiply field, a from string and a select_like flag, and returns an
 * ApiCall wrapping a GeneralResponse of PayCoinResult.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import tv.danmaku.biliplayer.features.coin.PayCoinResult;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://app.example")
public interface PayCoinApi {
    @FormUrlEncoded
    @POST("/x/v2/view/coin/add")
    ApiCall<GeneralResponse<PayCoinResult>> payCoins(@Field("access_key") String accessKey, @Field("aid") long aid, @Field("upid") long upId, @Field("avtype") int avType, @Field("multiply") int number, @Field("from") String from, @Field("select_like") int selectLike);
}
