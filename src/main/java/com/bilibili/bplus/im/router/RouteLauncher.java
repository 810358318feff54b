package com.bilibili.bplus.im.router;

import android.content.Context;

import com.bilibili.bplus.im.conversation.ConversationActivity;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.lib.router.Router;

/** The IM pages' ways out to the app's other pages, through the router. */
public class RouteLauncher {

    /** The account's bind-phone page (the caller's flag isn't read by that page). */
    public static void openPassport(Context context, boolean fromIm) {
        Router.getGlobal().withContext(context).open("action://main/bind-phone");
    }

    /** A video's page (an av link in a message); the caller's flag isn't read by that page. */
    public static void openVideo(Context context, long aid, boolean fromIm) {
        Router.getGlobal().withContext(context).open("bilibili://video/" + aid);
    }

    /** An article's page (a cv link in a message); the caller's flag isn't read by that page. */
    public static void openArticle(Context context, long cvid, boolean fromIm) {
        Router.getGlobal().withContext(context).open("bilibili://article/" + cvid);
    }

    /** A clip's page (a vc link in a message). */
    public static void openClip(Context context, long clipId) {
        Router.getGlobal().withContext(context).open("bilibili://clip/" + clipId);
    }

    /** The chat with one user (a contact's row); the chat page shows the user that the IM core knows. */
    public static void openConversation(Context context, long mid, String name, String face) {
        context.startActivity(ConversationActivity.newIntent(context, Conversation.TYPE_TO_ONE, mid));
    }
}
