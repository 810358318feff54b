/*
 * Retrofit interface whose single GET returns the district file's version and download URL, which
 * AddressInfoHelper checks against its cache.
 */
package com.mall.domain.create.submit.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.Timeout;
import com.mall.domain.create.submit.DistrictDLDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

/**
 * 行政区域信息
 */

@BaseUrl("https://show.example")
public interface DistrictApiService {

    @Timeout(conn = 20000, read = 20000, write = 20000)
    @GET("/api/ticket/district/dl")
    ApiCall<GeneralResponse<DistrictDLDataBean>> queryRemoteAddrInfo();
}
