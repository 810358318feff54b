package tv.danmaku.bili.ui.topic.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The topics: the account's favourite topics and the activities, a page at a time, and a topic's favour. */
@BaseUrl("https://api.video-site.example")
public interface TopicApiService {

    @GET("/x/topic/fav/list")
    ApiCall<GeneralResponse<BiliTopicList>> loadTopics(@Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/topic/activity/list")
    ApiCall<GeneralResponse<BiliTopicList>> loadActivity(@Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/topic/fav/status")
    ApiCall<GeneralResponse<FavouredStatus>> queryFavorStatus(@Query("access_key") String accessKey, @Query("topic_id") String topicId);

    @FormUrlEncoded
    @POST("/x/topic/fav/add")
    ApiCall<GeneralResponse<Void>> favorTopic(@Field("access_key") String accessKey, @Field("topic_id") String topicId);

    @FormUrlEncoded
    @POST("/x/topic/fav/del")
    ApiCall<GeneralResponse<Void>> unFavorTopic(@Field("access_key") String accessKey, @Field("topic_id") String topicId);
}
