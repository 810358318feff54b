/*
 * Router action that opens the feedback web page: act forwards to openFeedback, which starts
 * UserFeedbackWebActivity with a fixed feedback URI built by its createIntent.
 */
package tv.danmaku.bili.ui.userfeedback;

import android.content.Context;
import android.net.Uri;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class FeedbackRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return openFeedback(request);
    }

    public Void openFeedback(RouteRequest2  request) {
        // With no context there is nothing to start an activity from, so the request is ignored;
        // the result is null either way.
        if (request.context == null) {
            return null;
        }

        launchFeedbackPage(request.context);
        return null;
    }

    private void launchFeedbackPage(Context context) {
        context.startActivity(UserFeedbackWebActivity.createIntent(context, Uri.parse("https://www.videosite.example/h5/faq/feedback")));
    }

}
