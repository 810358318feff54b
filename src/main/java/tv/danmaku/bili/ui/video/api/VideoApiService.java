package tv.danmaku.bili.ui.video.api;

import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.okretro.GeneralResponse;

import java.util.Map;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The video detail page's API: the detail of one video, and the viewer's like, dislike and
 * triple like (like, coin and favourite at once) of it; the uploaders recommended to one who
 * follows the video's uploader.
 */
@BaseUrl("https://app.video-site.example")
public interface VideoApiService {

    @GET("/x/v2/view")
    ApiCall<GeneralResponse<BiliVideoDetail>> getVideoDetails(@QueryMap VideoParamsMap params, @Query("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/v2/view/like")
    ApiCall<GeneralResponse<VideoRecommend>> like(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/x/v2/view/dislike")
    ApiCall<GeneralResponse<VideoRecommend>> dislikeVideo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/x/v2/view/like/triple")
    ApiCall<GeneralResponse<VideoTripleLike>> tripleLikeVideo(@FieldMap Map<String, Object> params);

    /** The detail request's query: the video and where it was opened from. */
    class VideoParamsMap extends ParamsMap {
        public VideoParamsMap(long avid, String from) {
            putParams("aid", String.valueOf(avid), "from", from);
        }

        public static class Builder {
            private final long avid;
            private final String from;

            public Builder(long avid, String from) {
                this.avid = avid;
                this.from = from;
            }

            public VideoParamsMap build() {
                return new VideoParamsMap(avid, from);
            }
        }
    }

    /** Uploaders like the one followed (vmid), for the viewer (access_key). */
    @GET("/x/v2/view/follow/recommend")
    ApiCall<GeneralResponse<RecommendUpperInfo>> getRecommendUppers(@QueryMap Map<String, String> params);
}
