package app.player;

import android.content.Context;

import com.bilibili.lib.router.Router;

/** Opens a user's space page by the router, with the user's name for its title until it loads. */
public class AuthorSpaceRouter {

    public static void openAuthorSpace(Context context, long mid, String name) {
        Router.getGlobal().withContext(context).withExtra("mid", mid).withExtra("name", name).open("activity://main/authorspace/");
    }
}
