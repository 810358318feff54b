package tv.danmaku.bili.ui.userfeedback.jsbridge;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

import bolts.Task;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;

/**
 * The feedback page's "main" module: addFeedback sends the page's feedback (content, img_url,
 * log_url, tag_id) through UserFeedbackHelper and answers {"code":0} when the server took it, else
 * {"code":-1}.
 */
public class FeedbackJsBridgeFactory implements JsBridgeModuleFactoryV2 {
    private final Activity activity;

    public FeedbackJsBridgeFactory(Activity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public JsBridgeModuleV2 createModule() {
        return new FeedbackModule();
    }

    private class FeedbackModule extends JsBridgeModuleV2 {

        @NonNull
        @Override
        protected String[] getMethodNames() {
            return new String[]{"addFeedback"};
        }

        @NonNull
        @Override
        protected String getHandlerName() {
            return "main";
        }

        @Override
        protected void handleMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
            JSONObject feedback = params == null ? new JSONObject() : params;
            Task.callInBackground(() -> UserFeedbackHelper.addFeedback(feedback.getString("log_url"), feedback.getString("img_url"),
                    feedback.getString("content"), feedback.getString("tag_id"), activity.getClass().getSimpleName()))
                    .continueWith(task -> {
                        JSONObject result = new JSONObject();
                        result.put("code", Boolean.TRUE.equals(task.getResult()) ? 0 : -1);
                        postToHost(() -> sendCallback(callback, result));
                        return null;
                    });
        }

        @Override
        protected void release() {
        }
    }
}
