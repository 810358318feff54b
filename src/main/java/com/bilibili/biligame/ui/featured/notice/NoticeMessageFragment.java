package com.bilibili.biligame.ui.featured.notice;

import app.player.ApiCall;

import com.bilibili.biligame.api.call.GiftInfosCall;

/**
 * The message center's notices about the games the user follows or booked.
 */
public class NoticeMessageFragment extends CommentMessageFragment {

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean fromStart) {
        GiftInfosCall call = getApiService().getNoticeMessageList(page, pageSize);
        call.enqueue(new PageCallback(this, page, pageSize));
        return call;
    }
}
