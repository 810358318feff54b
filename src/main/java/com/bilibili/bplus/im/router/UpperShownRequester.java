package com.bilibili.bplus.im.router;

import app.player.ConversationManager2;

import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/** Whether the message center shows the up assistant's row. */
public class UpperShownRequester {

    /** action://Im/upper/shown/: true while the up assistant's conversation is shown. */
    public static class UpperShownChecker implements Action<Boolean> {
        @Override
        public Boolean act(RouteRequest2 request) {
            Conversation upAssistant = ConversationManager2.getInstance().findConversation(Conversation.UP_ASSISTANT);
            return upAssistant != null && upAssistant.isShow();
        }
    }
}
