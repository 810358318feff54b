package com.bilibili.userfeedback;

import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.userfeedback.model.UserFeedbackItem;

import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackApiService;

/**
 * The account's newest feedback item, a feedback or the reply to one
 * (action://feedback/check-newest-feedback/), or null when there is none or it could not be
 * loaded; waits for the server.
 */
public class CheckNewestFeedbackAction implements Action<UserFeedbackItem> {
    @Nullable
    @Override
    public UserFeedbackItem act(RouteRequest2 request) {
        String accessKey = BiliAccount.getInstance(BiliContext.application()).getAccessKey();
        try {
            GeneralResponse<List<UserFeedbackItem>> response = ServiceFactory.createService(UserFeedbackApiService.class)
                    .getFeedbacks(accessKey).execute().body();
            if (response == null || response.code != 0 || response.data == null) {
                return null;
            }
            UserFeedbackItem newest = null;
            for (UserFeedbackItem item : response.data) {
                if (newest == null || item.ctime > newest.ctime) {
                    newest = item;
                }
            }
            return newest;
        } catch (Exception e) {
            BLog.w("CheckNewestFeedbackAction", "feedbacks not loaded: " + e);
            return null;
        }
    }
}
