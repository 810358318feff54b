package tv.danmaku.bili.ui.tag.api;

import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/** The tags API: the tags a member subscribes to, page by page; a viewer's like, dislike, deletion and report of a video's tag. */
@BaseUrl("https://api.video-site.example")
public interface VideoTagService {

    @GET("/x/v2/tag/sub/list")
    ApiCall<GeneralResponse<List<Tagv2>>> getTagList(@QueryMap TagParamsMap params, @Query("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/v2/tag/archive/like")
    ApiCall<GeneralResponse<Void>> likeTag(@Field("access_key") String accessKey, @Field("aid") long aid, @Field("tag_id") long tagId);

    @FormUrlEncoded
    @POST("/x/v2/tag/archive/hate")
    ApiCall<GeneralResponse<Void>> hateTag(@Field("access_key") String accessKey, @Field("aid") long aid, @Field("tag_id") long tagId);

    @FormUrlEncoded
    @POST("/x/v2/tag/archive/del")
    ApiCall<GeneralResponse<Void>> deleteTag(@Field("access_key") String accessKey, @Field("aid") long aid, @Field("tag_id") long tagId);

    @FormUrlEncoded
    @POST("/x/v2/tag/archive/report")
    ApiCall<GeneralResponse<Void>> reportTag(@Field("access_key") String accessKey, @Field("aid") long aid, @Field("tag_id") long tagId, @Field("reason") String reason);

    /** A page of a member's tags (the signed-in account's when no mid is given). */
    class TagParamsMap extends ParamsMap {
        public TagParamsMap(int page, int pageSize) {
            super(2);
            putParams("pn", String.valueOf(page), "ps", String.valueOf(pageSize));
        }

        public TagParamsMap(int page, int pageSize, long mid) {
            super(3);
            putParams("pn", String.valueOf(page), "ps", String.valueOf(pageSize), "vmid", String.valueOf(mid));
        }
    }
}
