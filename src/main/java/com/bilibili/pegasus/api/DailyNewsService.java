/*
 * Declares the daily-list GET endpoint as an ApiCall with four query parameters: access_key,
 * daily_id, pn and ps.
 */
package com.bilibili.pegasus.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.pegasus.api.model.DailyNews;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://app.example")
public interface DailyNewsService {
  /**
   * The CacheControl value applies to this call only; the result type is built by whatever parser
   * the caller sets, which is DailyNewsParser in DailyNewsRequests.
   */
  @GET("/x/v2/daily/list")
  @CacheControl(360000)
  ApiCall<GeneralResponse<List<DailyNews>>> getDailyNews(@Query("access_key") String accessKey,
      @Query("daily_id") long id, @Query("pn") int page, @Query("ps") int resource);
}
