package tv.danmaku.bili.ui.userfeedback;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.userfeedback.model.UserFeedbackItem;
import com.bilibili.userfeedback.model.UserFeedbackTag;

import java.util.List;

import app.player.ApiCall;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** The feedback API: a feedback, the upload of its file, and the tags that a scene offers. */
@BaseUrl("https://api.video-site.example")
public interface UserFeedbackApiService {

    @FormUrlEncoded
    @POST("/x/feedback/add")
    ApiCall<GeneralResponse<Void>> addFeedback(@Field("access_key") String accessKey, @Field("log_url") String fileUrl,
                                               @Field("img_url") String imageUrl, @Field("content") String content,
                                               @Field("tag_id") String tagId, @Field("entrance") String entrance);

    /** Answers the server's whole reply: {"code":0,"data":{"url":...}}. */
    @Multipart
    @POST("/x/feedback/upload")
    ApiCall<ResponseBody> uploadFile(@Part MultipartBody.Part file);

    /** The account's feedbacks and the replies to them. */
    @GET("/x/feedback/reply")
    ApiCall<GeneralResponse<List<UserFeedbackItem>>> getFeedbacks(@Query("access_key") String accessKey);

    @GET("/x/feedback/tags")
    ApiCall<GeneralResponse<List<UserFeedbackTag>>> getTags(@Query("type") String scene);
}
