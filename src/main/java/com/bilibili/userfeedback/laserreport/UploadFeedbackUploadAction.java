package com.bilibili.userfeedback.laserreport;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * Uploads the app's zipped logs as a feedback file (action://feedback/upload-feedback-file/log/):
 * the server's reply, or null.
 */
public class UploadFeedbackUploadAction implements Action<String> {
    @Override
    public String act(RouteRequest2 request) {
        return LogReport.uploadLogFile();
    }
}
