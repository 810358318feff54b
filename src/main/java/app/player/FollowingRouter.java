/*
 * Static wrappers around the global router for screens outside the comment module: the URI
 * resolver, login, author space, authority dialog, launch init, vote publishing and the web page
 * activity. Each method sets route-specific extras and opens a fixed route string.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

public final class FollowingRouter {

    public static void openUriResolver(final Context context, final String uri) {
        // A null or empty uri opens nothing.
        if (!TextUtils.isEmpty(uri)) {
            Router.getGlobal().withContext(context)
                    .withExtra("uri", uri)
                    .withExtra("bili_only", 0)
                    .getInstance("action://main/uri-resolver/");
        }
    }

    public static void openLogin(Context context) {
        Router.getGlobal()
                .withContext(context)
                .getInstance("activity://main/login/");
        // The login-guide report runs after the login route has been triggered, on every call.
        ReplyInfoEyesReporter.reportLoginGuideTimes();
    }

    public static void openAuthorSpace(Context context, long mid, String entrance) {
        Router.getGlobal().withContext(context)
                .withExtra("mid", mid)
                .withExtra("name", entrance)
                .withExtra("anchor_tab", "dynamic")
                .getInstance("activity://main/authorspace/");
    }

    public static void showAuthorityDialog(Activity activity, int errorCode, String msg) {
        Router.getGlobal().withContext(activity)
                .withExtra("errorCode", errorCode)
                .withExtra("errorMsg", msg == null ? "" : msg)
                .getInstance("action://main/authority-dialog");
    }

    public static void launchInit(Context context) {
        Router.getGlobal().withContext(context).getInstance("action://main/launch-init/");
    }

    public static Uri publishVote(Context context, long voteId) {
        // The router result is cast to Uri, so a route producing another type fails with
        // ClassCastException. A null result is returned as is.
        return (Uri) Router.getGlobal().withContext(context)
                .withExtra("vote_id", voteId)
                .open("action://following/publish/vote");
    }

    public static void openWebFromFragment(Fragment fragment, Uri uri, int requestCode) {
        // The request code here is tied to the fragment, so the result returns to that fragment.
        Router.getGlobal().withFragment(fragment).withRequestCode(requestCode).canOpen(uri).getInstance("activity://following/web");
    }

    /**
     * Works like the fragment variant, but the request code goes through a context.
     */
    public static void openWebWithCode(Context context, Uri uri, int requestCode) {
        Router.getGlobal().withContext(context).withRequestCode(requestCode).canOpen(uri).getInstance("activity://following/web");
    }

    /**
     * Has no request code, so no result is expected from the web page.
     */
    public static void openWebPage(Context context, Uri uri) {
        Router.getGlobal().withContext(context).canOpen(uri).getInstance("activity://following/web");
    }
}
