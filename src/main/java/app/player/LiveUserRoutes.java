/*
 * Static shortcuts that open user and streaming screens through the global Router, passing ids,
 * names, flags or request codes as extras.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.lib.router.Router;

public class LiveUserRoutes {

    public static void saveHistory(Bundle extras) {
        // Built without a context; only the given extras reach the history route.
        Router.getGlobal().withExtras(extras).open("action://main/history/save/live");
    }

    public static void openStreamingHome(Context context) {
        Router.getGlobal().withContext(context).open("activity://liveStreaming/home");
    }

    public static void openAuthorityDialog(Context context, int causeType) {
        Router.getGlobal().withContext(context).withExtra("errorCode", causeType).open("action://main/authority-dialog");
    }

    /**
     * The result of get is cast to Fragment, so that route must return a Fragment or null.
     */
    public static Fragment openUserSpace(Context context, long uid, String name) {
        // The route (SpaceLiveFragmentRouter) answers the fragment of the user's live space.
        return (Fragment) Router.getGlobal().withContext(context).withExtra("mid", uid).withExtra("name", name).get("action://following/live_user_space_fragment/");
    }

    public static void openAuth(Fragment fragment) {
        // Starts the auth screen from the fragment in a new task and passes the auth-callback
        // route as its callback extra.
        Router.getGlobal().withFragment(fragment).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withExtra("callback", "action://auth-callback").open("activity://auth/launch");
    }

    public static void openUploadPic(Context context) {
        Router.getGlobal().withContext(context).open("activity://liveStreaming/live-upload-pic");
    }

    public static void openMedalCenter(Context context) {
        // Opens a web address through the router, with request code 2400.
        Router.getGlobal().withContext(context).withRequestCode(2400).open("https://live.bilibili.com/live/user-center/wearing-center/my-medal");
    }
}
