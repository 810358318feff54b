/*
 * Declares two form-encoded POST endpoints for paying coins. One is for audio, keyed by sid and
 * mid; the other is keyed by aid and upid and also carries a type, a from tag and a like flag.
 */
package app.player;

import com.bilibili.music.app.domain.AudioGeneralResponse;
import com.bilibili.okretro.GeneralResponse;
import tv.danmaku.biliplayer.features.coin.PayCoinResult;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://api.example/")
public interface CoinApi {
    /**
     * Audio payment. The response carries an integer payload inside the audio response wrapper.
     */
    @FormUrlEncoded
    @POST("audio/music-service-c/coin/add")
    ApiCall<AudioGeneralResponse<Integer>> payCoins(
            @Field("sid") long sid,
            @Field("multiply") int multiply,
            @Field("access_key") String accessKey,
            @Field("mid") long mid
    );

    /**
     * The select_like and avtype values are sent as plain ints, and from may be null.
     */
    @FormUrlEncoded
    @POST("/x/v2/view/coin/add")
    ApiCall<GeneralResponse<PayCoinResult>> payCoins(
            @Field("access_key") String accessKey,
            @Field("aid") int aid,
            @Field("upid") long upid,
            @Field("avtype") int avType,
            @Field("multiply") int multiply,
            @Field("from") String from,
            @Field("select_like") int selectLike
    );
}
