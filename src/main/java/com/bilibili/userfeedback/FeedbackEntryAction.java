package com.bilibili.userfeedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.userfeedback.UserFeedbackWebActivity;

/**
 * Stand-in for the customer service chat (action://feedback/sobot/, bilibili://assistant/:skillid/),
 * whose vendor's SDK isn't here: it opens the app's feedback page instead.
 */
public class FeedbackEntryAction implements Action<Void> {
    @Override
    public Void act(RouteRequest2 request) {
        Context context = request.context;
        if (context != null) {
            Intent intent = UserFeedbackWebActivity.createIntent(context, Uri.parse("https://www.videosite.example/h5/faq/feedback"));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return null;
    }
}
