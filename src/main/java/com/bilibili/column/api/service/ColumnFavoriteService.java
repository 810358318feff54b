package com.bilibili.column.api.service;

import app.player.ApiCall;

import com.bilibili.column.api.response.BaseListItemsData;
import com.bilibili.column.api.response.ColumnFavorite;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The account's saved articles, page by page. */
@BaseUrl("https://api.bilibili.com")
public interface ColumnFavoriteService {

    @GET("/x/article/favorites/list")
    ApiCall<GeneralResponse<BaseListItemsData<ColumnFavorite>>> getColumnFavoriteList(@Query("access_key") String accessKey,
                                                                                    @Query("pn") int page,
                                                                                    @Query("ps") int pageSize);
}
