package com.bilibili.paycoin;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Coins given to a work (avType 2: an article). */
@BaseUrl("https://api.bilibili.com")
public interface PayCoinService {

    @FormUrlEncoded
    @POST("/x/web-interface/coin/add")
    ApiCall<GeneralResponse<PayCoinRequestResult>> payCoins(@Field("access_key") String accessKey,
                                                            @Field("aid") int aid,
                                                            @Field("multiply") long multiply,
                                                            @Field("avtype") int avType,
                                                            @Field("from") int from,
                                                            @Field("spmid") String spmid,
                                                            @Field("select_like") int selectLike);
}
