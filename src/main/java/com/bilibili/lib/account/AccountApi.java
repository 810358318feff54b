/*
 * Declares the two GET calls for account data; each sends the access key as the access_key query
 * parameter and yields an ApiCall whose body is wrapped in GeneralResponse.
 */
package com.bilibili.lib.account;

import app.player.ApiCall;

import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.UserSafeInfo;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://app.bilibili.com")
public interface AccountApi {

    @GET("https://api.bilibili.com/x/safecenter/user/info")
    ApiCall<GeneralResponse<UserSafeInfo>> getUserSafeInfo(
            @Query("access_key") String accessKey
    );

    @GET("/x/v2/account/myinfo")
    ApiCall<GeneralResponse<AccountInfo>> getAccountInfo(
            @Query("access_key") String accessKey
    );
}
