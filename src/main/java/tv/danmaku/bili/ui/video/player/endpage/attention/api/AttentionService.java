package tv.danmaku.bili.ui.video.player.endpage.attention.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All three endpoints resolve against this host.
 */
@BaseUrl("https://api.bilibili.com")
public interface AttentionService {

    /**
     * 获取用户分组标签
     *
     * @param token 用户token
     * @return AttentionList     ApiCall
     */
    @GET("/x/relation/tag/m/tags")
    ApiCall<GeneralResponse<AttentionList>> getTags(@Query("access_key") String token);

    /**
     * 新建分组标签
     * @param tagName  tagName
     * @param token  token
     */
    @FormUrlEncoded
    @POST("/x/relation/tag/create")
    ApiCall<GeneralResponse<String>> createTag(@Field("access_key") String token,
            @Field("tag") String tagName);

    /**
     * 添加用户到分组标签
     * @param uidStr uidStr
     * @param tagStr tagStr
     * @param token  token
     * @return GeneralResponse
     */
    @FormUrlEncoded
    @POST("/x/relation/tags/addUsers")
    ApiCall<GeneralResponse<Void>> addAuthor2Tags(@Field("access_key") String token,
            @Field("fids") String uidStr,
            @Field("tagids") String tagStr);
}
