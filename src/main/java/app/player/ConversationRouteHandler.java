/*
 * Router action that opens the conversation screen and passes the request's extras on unchanged as
 * the intent's extras. It does nothing when the request, its context or its extras are missing,
 * and it always returns null.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.im.conversation.ConversationActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class ConversationRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return openConversation(request);
    }

    public String openConversation(RouteRequest2 request) {
        if (request != null) {
            Context context = request.context;
            Bundle extras = request.extras;
            if (context != null && extras != null) {
                Intent intent = new Intent(context, ConversationActivity.class);
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        }
        return null;
    }
}
