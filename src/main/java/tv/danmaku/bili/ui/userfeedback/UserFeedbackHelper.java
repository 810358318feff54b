package tv.danmaku.bili.ui.userfeedback;

import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.userfeedback.model.UserFeedbackTag;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import tv.danmaku.android.log.BLog;

/**
 * Sends the user's feedback: its text with the address of an uploaded picture or log file, under a
 * tag, from an entrance. addFeedback and uploadFile wait for the server (callers run them off the
 * main thread); loadTags answers on the main thread.
 */
public final class UserFeedbackHelper {
    private static final String TAG = "UserFeedbackHelper";

    /** True when the server took the feedback. */
    public static boolean addFeedback(@Nullable String fileUrl, @Nullable String imageUrl, @Nullable String content,
                                      @Nullable String tagId, @Nullable String entrance) {
        String accessKey = BiliAccount.getInstance(BiliContext.application()).getAccessKey();
        try {
            GeneralResponse<Void> response = ServiceFactory.createService(UserFeedbackApiService.class)
                    .addFeedback(accessKey, fileUrl, imageUrl, content, tagId, entrance).execute().body();
            return response != null && response.code == 0;
        } catch (Exception e) {
            BLog.w(TAG, "feedback not sent: " + e);
            return false;
        }
    }

    /** The server's reply to the file's upload ({"code":0,"data":{"url":...}}), or null when it failed. */
    @Nullable
    public static String uploadFile(@Nullable String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        try {
            ResponseBody body = ServiceFactory.createService(UserFeedbackApiService.class).uploadFile(part).execute().body();
            return body == null ? null : body.string();
        } catch (Exception e) {
            BLog.w(TAG, "feedback file not uploaded: " + e);
            return null;
        }
    }

    /** The tags of a scene ("player"...), or null when they could not be loaded. */
    public static void loadTags(String scene, TagsCallback callback) {
        ServiceFactory.createService(UserFeedbackApiService.class).getTags(scene).enqueue(new ApiCallback<List<UserFeedbackTag>>() {
            @Override
            public void onDataSuccess(@Nullable List<UserFeedbackTag> data) {
                callback.onTagsLoaded(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onTagsLoaded(null);
            }
        });
    }

    public interface TagsCallback {
        void onTagsLoaded(@Nullable List<UserFeedbackTag> tags);
    }
}
