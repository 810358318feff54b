/*
 * Router action that reads the feedback content, image URL and report id from the request extras
 * and passes them to UserFeedbackHelper.addFeedback. It returns that helper's boolean, or false
 * when the extras are null.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;

/**
 * Action for submitting user feedback.
 */
public class FeedbackSubmitAction implements Action<Boolean> {
    @Override
    public Boolean act(RouteRequest2 request) {
        return submitFeedback(request);
    }

    public Boolean submitFeedback(RouteRequest2 request) {
        Bundle extras = request.extras;
        if (extras == null) {
            return false;
        }
        // A missing key gives a null string, which is passed on as it is.
        String mContent = extras.getString("bundle_add_feedback_content");
        String mImage = extras.getString("bundle_add_feedback_image_url");
        String feedbackReportId = extras.getString("bundle_add_feedback_reportid");
        // The first and last arguments are always null here; the three extras fill the middle
        // positions.
        return UserFeedbackHelper.addFeedback(null, mImage, mContent,
                feedbackReportId, null);
    }
}
