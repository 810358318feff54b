/*
 * Declares two GET endpoints for app configuration, a list of CDN host strings and a free-form
 * JSON configuration object, each with 20-second connect, read and write timeouts.
 */
package app.player;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.music.app.domain.AudioGeneralResponse;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.Timeout;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

@BaseUrl("https://api.example/")
public interface ConfigService {

    // cdn host list
    @GET("audio/music-service-c/app/cdns")
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    ApiCall<AudioGeneralResponse<List<String>>> cdnHostList();

    /**
     * The configuration body stays an untyped JSONObject, so callers read its fields by key.
     */
    @GET("audio/music-service-c/app/conf")
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    ApiCall<GeneralResponse<JSONObject>> loadConfig();
}
