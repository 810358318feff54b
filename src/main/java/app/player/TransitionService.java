/*
 * Declares one GET to the material path also used by the sticker and theme requests, reading the
 * reply as TransitionData.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.ms.transition.TransitionData;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.videosite.example")
public interface TransitionService {
    @GET("/x/app/material/pre")
    ApiCall<GeneralResponse<TransitionData>> getTransitionData(@Query("access_key") String accessKey);
}
