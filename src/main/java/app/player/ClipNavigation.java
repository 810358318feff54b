package app.player;

import android.content.Context;

import com.bilibili.lib.router.Router;

/**
 * Where the clip pages lead: a user's space, and the pages that lift a limit on the account (bind a
 * phone, pass the answer quiz), opened for a result when the context is an activity.
 */
public final class ClipNavigation {
    private ClipNavigation() {
    }

    public static void openAuthorSpace(Context context, long mid, String name) {
        Router.getGlobal().withContext(context)
                .withExtra("mid", mid)
                .withExtra("name", name)
                .open("activity://main/authorspace/");
    }

    public static void openBindPhone(Context context, int requestCode) {
        Router.getGlobal().withContext(context).withRequestCode(requestCode).open("action://main/bind-phone");
    }

    public static void openAnswerPage(Context context, int requestCode) {
        Router.getGlobal().withContext(context).withRequestCode(requestCode).open("activity://main/go-to-answer");
    }
}
