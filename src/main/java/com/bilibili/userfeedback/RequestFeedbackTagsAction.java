package com.bilibili.userfeedback;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.userfeedback.model.UserFeedbackTag;

import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackApiService;

/**
 * The feedback tags that a scene offers (action://feedback/request-feedback-tags/, the scene
 * under "type"), or null when they could not be loaded; waits for the server.
 */
public class RequestFeedbackTagsAction implements Action<List<UserFeedbackTag>> {
    @Nullable
    @Override
    public List<UserFeedbackTag> act(RouteRequest2 request) {
        Bundle extras = request.extras;
        String scene = extras == null ? null : extras.getString("type");
        try {
            GeneralResponse<List<UserFeedbackTag>> response = ServiceFactory.createService(UserFeedbackApiService.class)
                    .getTags(scene).execute().body();
            return response != null && response.code == 0 ? response.data : null;
        } catch (Exception e) {
            BLog.w("RequestFeedbackTagsAction", "tags not loaded: " + e);
            return null;
        }
    }
}
