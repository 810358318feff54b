/*
 * Static entry points for the message-feed notice requests: each builds a NoticeApiService through
 * ServiceFactory and enqueues the call, so results arrive asynchronously on the given ApiCallback.
 */
package com.bilibili.bplus.privateletter.comment.api;

import com.bilibili.bplus.privateletter.model.AtNoticeListResponse;
import com.bilibili.bplus.privateletter.model.LikeNoticeResponse;
import com.bilibili.bplus.privateletter.model.ReplyNoticeListResponse;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

public class NoticeApi {

    public static void deleteNotice(long id, final int type, ApiCallback<Void> callback) {
        // The id and type are sent as the id and tp form fields of the delete request.
        ServiceFactory.create(NoticeApiService.class).deleteNotice(id, type).enqueue(callback);
    }

    public static void fetchReplyNotices(long cursor, long replyTime, ApiCallback<ReplyNoticeListResponse> callback) {
        // The cursor goes out as the id query parameter and the time as the matching time
        // parameter; the at and like fetches follow the same pattern.
        ServiceFactory.create(NoticeApiService.class).getReplyListNotice(cursor, replyTime).enqueue(callback);
    }

    public static void fetchAtNotices(long cursor, long atTime, ApiCallback<AtNoticeListResponse> callback) {
        ServiceFactory.create(NoticeApiService.class).getAtListNotice(cursor, atTime).enqueue(callback);
    }

    public static void fetchLikeNotices(long cursor, long likeTime, ApiCallback<LikeNoticeResponse> callback) {
        ServiceFactory.create(NoticeApiService.class).getLikeListNotice(cursor, likeTime).enqueue(callback);
    }
}
