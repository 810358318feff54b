package com.bilibili.userfeedback;

import android.os.Bundle;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.userfeedback.laserreport.LogReport;

/**
 * Sends the app's logs as a feedback (action://feedback/upload-feedback-log/), with the extras'
 * text: true when the server took it.
 */
public class UploadLogAction implements Action<Boolean> {
    @Override
    public Boolean act(RouteRequest2 request) {
        Bundle extras = request.extras;
        String content = extras == null ? null : extras.getString("bundle_add_feedback_content");
        return LogReport.uploadLogs(content, null, false);
    }
}
