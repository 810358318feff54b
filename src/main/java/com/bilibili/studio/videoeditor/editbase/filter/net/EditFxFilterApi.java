package com.bilibili.studio.videoeditor.editbase.filter.net;

import com.bilibili.okretro.GeneralResponse;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The editor's filter library. */
@BaseUrl("https://member.videosite.example")
public interface EditFxFilterApi {
    @GET("/x/app/filter/pre")
    ApiCall<GeneralResponse<EditFxFilterWithCategoryBean>> getEditFxFilterWithCategoryList(@Query("access_key") String accessKey);
}
