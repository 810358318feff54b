package tv.danmaku.biliplayer.features.danmaku.filter.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The danmaku block API: the global and the account's keyword lists and their changes, an
 * uploader's blocked senders, deletes and bans, and danmaku and subtitle reports. The paths are
 * not named by any caller: they are written here.
 */
@BaseUrl("https://api.video-site.example")
public interface KeywordsBlockApiService {

    @GET("/x/dm/filter/global")
    ApiCall<GeneralResponse<GlobalBlockedKeywords>> getGlobalBlockedData(@Query("mid") long mid);

    @GET("/x/dm/filter/user")
    ApiCall<GeneralResponse<BaseKeywordList<UserKeywordItem>>> getBlockedData(@Query("access_key") String accessKey);

    /** Answers the new keyword's {"id": ...}. */
    @FormUrlEncoded
    @POST("/x/dm/filter/user/add")
    ApiCall<GeneralResponse<String>> add(@Field("access_key") String accessKey, @Field("type") int type, @Field("filter") String filter);

    /** ids: the keywords' ids, comma-separated. */
    @FormUrlEncoded
    @POST("/x/dm/filter/user/del")
    ApiCall<GeneralResponse<String>> delete(@Field("access_key") String accessKey, @Field("ids") String ids);

    /** The sender hashes that the video's uploader has banned. */
    @GET("/x/dm/up/banned/list")
    ApiCall<GeneralResponse<List<String>>> block_user(@Query("access_key") String accessKey, @Query("aid") String avid);

    @FormUrlEncoded
    @POST("/x/dm/up/del")
    ApiCall<GeneralResponse<String>> up_delete(@Field("access_key") String accessKey, @Field("cid") String cid, @Field("hashes") String hashes);

    @FormUrlEncoded
    @POST("/x/dm/up/banned/add")
    ApiCall<GeneralResponse<String>> banned(@Field("access_key") String accessKey, @Field("cid") String cid, @Field("hashes") String hashes);

    @FormUrlEncoded
    @POST("/x/dm/up/banned/del")
    ApiCall<GeneralResponse<String>> unbanned(@Field("access_key") String accessKey, @Field("aid") String avid, @Field("dmids") String danmakuIds);

    @FormUrlEncoded
    @POST("/x/dm/report/add")
    ApiCall<GeneralResponse<String>> report(@Field("access_key") String accessKey, @Field("cid") long cid, @Field("hash") String hash, @Field("reason") String reason);

    @FormUrlEncoded
    @POST("/x/dm/subtitle/report")
    ApiCall<GeneralResponse<String>> reportSubtitle(@Field("access_key") String accessKey, @Field("cid") long cid, @Field("mid") long userId,
                                                    @Field("reason") int reasonId, @Field("from") float startSeconds, @Field("to") float endSeconds,
                                                    @Field("content") String text);
}
