/*
 * Declares one GET for a play URL, sending the access key and every entry of the given map as
 * query parameters, and reads the reply as FtVideoUrlInfoBean.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.capture.followandtogether.FtVideoUrlInfoBean;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@BaseUrl("https://app.videosite.example")
public interface FtVideoUrlService {
    @GET("/x/playurl")
    ApiCall<GeneralResponse<FtVideoUrlInfoBean>> getFTVideoMaterialUrl(@Query("access_key") String accessKey, @QueryMap Map<String, String> map);
}
