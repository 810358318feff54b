/*
 * Declares one multipart POST that uploads a video cover image, with ImSignInterceptor applied to
 * the request.
 */
package app.player;

import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.POST;

@BaseUrl("http://api.live.example")
public interface ClipCoverApi {
    @RequestInterceptor(ImSignInterceptor.class)
    @POST("https://api.vc.example/api/v1/image/upload")
    ApiCall<okhttp3.ResponseBody> uploadVideoCover(@Body okhttp3.MultipartBody body);
}
