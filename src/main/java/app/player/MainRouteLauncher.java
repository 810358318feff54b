/*
 * Static helpers that turn navigation and lookup requests into calls on the global Router. The
 * URI, video and article openers put a target URI in extras and hand it to the main URI-resolver
 * route. The author-space page is opened by its own route with mid and name extras. The intent,
 * access-key, uploader-init and free-data helpers call their own routes and cast whatever object
 * comes back.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.lib.router.Router;

public class MainRouteLauncher {

    public static void openUri(Context context, String uri) {
        openUriWithOptions(context, uri, false);
    }

    public static void openUriWithOptions(@NonNull Context context, @NonNull String uri, boolean biliOnly) {
        Bundle extras = new Bundle();
        extras.putString("uri", uri);
        // The bili_only flag is sent as an int, 1 or 0, not as a boolean.
        extras.putInt("bili_only", biliOnly ? 1 : 0);
        Router.getGlobal()
                .withContext(context)
                .withExtras(extras)
                .open("action://main/uri-resolver/");
    }

    public static void openVideo(Context context, long aid) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("uri", "bilibili://video/" + aid)
                .open("action://main/uri-resolver/");

    }

    public static void openAuthorSpace(Context context, long mid, String userName) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("mid", mid)
                .withExtra("name", userName)
                .open("activity://main/authorspace/");
    }

    public static void openArticle(Context context, long cvid) {
        Router.getGlobal().withContext(context)
                .withExtra("uri", "bilibili://article/" + cvid)
                .open("action://main/uri-resolver/");
    }

    public static Intent resolveUriIntent(@NonNull Context context, @NonNull Uri uri, boolean biliOnly) {
        Bundle extras = new Bundle();
        extras.putString("uri", uri.toString());
        extras.putInt("bili_only", biliOnly ? 1 : 0);
        // The router result is cast straight to Intent, so a non-Intent result would throw
        // ClassCastException. A null result passes through.
        return (Intent) Router.getGlobal()
                .withContext(context)
                .withExtras(extras)
                .call("action://main/intent-resolver/");
    }

    public static String getAccessKey() {
        // As with the intent resolver, a non-String result would fail the cast, and null is
        // returned as is.
        return (String) Router.getGlobal().get("action://main/account/access-key/");
    }

    public static void openUperInit(Context context) {
        Router.getGlobal().withContext(context).call("action://uper/init/");
    }


    public static boolean isFreeDataAvailable() {
        Bundle extras = new Bundle();
        extras.putString("freedata.bundle.key.invoke.target", "upper-upload");
        // The check route is called once for the null test and then again for the value. A null
        // first result yields false; otherwise the second result is unboxed as a Boolean.
        return Router.getGlobal().withExtras(extras).call("action://main/free-data-service/condition/check") == null ? false : (Boolean) Router.getGlobal()
                .withExtras(extras)
                .call("action://main/free-data-service/condition/check");
    }
}
