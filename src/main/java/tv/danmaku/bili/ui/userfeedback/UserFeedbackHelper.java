package tv.danmaku.bili.ui.userfeedback;

import android.support.annotation.Nullable;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.File;

import app.player.ApiCall;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import tv.danmaku.android.log.BLog;

/**
 * Sends the user's feedback: a file (a log, a screenshot) is uploaded first, and the feedback item
 * names the uploaded file's URL. Both calls block: callers run them off the main thread.
 */
public class UserFeedbackHelper {
    private static final String TAG = "UserFeedbackHelper";

    /**
     * Adds a feedback item under a tag. True when the server took it; a failed request is logged
     * and gives false.
     */
    public static boolean addFeedback(@Nullable String logUrl, @Nullable String imageUrl,
            @Nullable String content, @Nullable String tagId, @Nullable String entrance) {
        try {
            Response<GeneralResponse<Void>> response = ServiceFactory.createService(FeedbackApi.class)
                    .add(content, imageUrl, logUrl, tagId, entrance).execute();
            return response.isSuccessful() && response.body() != null && response.body().isSuccess();
        } catch (Exception e) {
            BLog.w(TAG, "add feedback failed", e);
            return false;
        }
    }

    /**
     * Uploads a file and returns the server's answer (JSON with the file's URL under data.url), or
     * null when the path names no file or the upload fails.
     */
    @Nullable
    public static String uploadFile(@Nullable String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        try {
            Response<String> response = ServiceFactory.createService(FeedbackApi.class).upload(part).execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            BLog.w(TAG, "upload feedback file failed", e);
            return null;
        }
    }

    @BaseUrl("https://api.example")
    interface FeedbackApi {
        @FormUrlEncoded
        @POST("/x/feedback/add")
        ApiCall<GeneralResponse<Void>> add(@Field("content") String content,
                @Field("img_url") String imageUrl, @Field("log_url") String logUrl,
                @Field("tag_id") String tagId, @Field("entrance") String entrance);

        @Multipart
        @POST("/x/feedback/upload")
        ApiCall<String> upload(@Part MultipartBody.Part file);
    }
}
