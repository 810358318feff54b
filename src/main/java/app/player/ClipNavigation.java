package app.player;

import android.app.Activity;
import android.content.Context;

import com.bilibili.lib.router.Router;

/**
 * Where the clip pages lead: a user's space, and the pages that lift a limit on the account (bind a
 * phone, pass the answer quiz), opened for a result when the context is an activity; the login, the
 * clip zone's pages, the rank, a link, and the recorder (the publish screen's clip tab).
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

    public static void openLogin(Context context, int requestCode) {
        Router.getGlobal().withContext(context).withRequestCode(requestCode).open("activity://main/login/");
    }

    /** Opens the publish screen on its clip tab, whose recorder asks for the camera itself. */
    public static void requestRecordPermission(Activity activity, String jumpFrom) {
        Router.getGlobal().withContext(activity).withExtra("media_tab", 2).withExtra("jumpFrom", jumpFrom)
                .open("activity://following/publish_selector/");
    }

    /** The clip zone's page at index (action://clip/fragment-resolver/). */
    public static CodeProvider resolveClipFragment(Context context, int index) {
        return Router.getGlobal().withContext(context).withExtra("index", index)
                .call("action://clip/fragment-resolver/");
    }

    public static void openClipTop(Context context) {
        Router.getGlobal().withContext(context).open("activity://clip/go-to-clip-top");
    }

    public static void openUri(Context context, String uri) {
        Router.getGlobal().withContext(context).open(uri);
    }
}
