/*
 * Declares a GET call, sent with an access_key query parameter, that returns a caption bean
 * wrapped in a GeneralResponse.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.ms.caption.CaptionBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.videoapp.example")
public interface CaptionApi {

    @GET("/x/app/material/pre")
    ApiCall<GeneralResponse<CaptionBean>> getCaptionList(@Query("access_key") String token);
};
