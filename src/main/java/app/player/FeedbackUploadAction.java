/*
 * Router action that uploads the file whose path is in the bundle_upload_feedback_file_path extra,
 * and returns UserFeedbackHelper.uploadFile's String result.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;

/**
 * Action for uploading a feedback file.
 */
public class FeedbackUploadAction implements Action<String> {
    @Override
    public String act(RouteRequest2 request) {
        return uploadFeedbackFile(request);
    }

    public String uploadFeedbackFile(RouteRequest2 request) {
        // Unlike FeedbackSubmitAction, this dereferences extras without checking them first, so
        // every request must carry extras.
        String pathName = request.extras.getString("bundle_upload_feedback_file_path");
        return UserFeedbackHelper.uploadFile(pathName);
    }
}
