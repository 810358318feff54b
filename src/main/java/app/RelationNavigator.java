package app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.player.MainRouteLauncher;

import com.bilibili.lib.router.Router;

/**
 * Where the rank page's rows lead: an uploader's space (the caller opens the returned route), a
 * video with its cover handed on, the sign-in page.
 */
public class RelationNavigator {

    /** The space's route with the uploader, where he was opened from and the space's first tab. */
    public static Router.RouteBuilder open(Context context, long mid, String name, int from, String tab) {
        return Router.getGlobal().withContext(context).withExtra("mid", mid).withExtra("name", name)
                .withExtra("from", from).withExtra("defaultTab", tab);
    }

    /** The video's link with its cover as the "cover" query parameter; nothing without a link. */
    public static void open(Context context, String uri, String cover) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        if (!TextUtils.isEmpty(cover)) {
            builder.appendQueryParameter("cover", cover);
        }
        MainRouteLauncher.openUri(context, builder.build().toString());
    }

    public static void requireLogin(Context context) {
        Router.getGlobal().withContext(context).open("activity://main/login/");
    }
}
