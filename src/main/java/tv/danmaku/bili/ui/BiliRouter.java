package tv.danmaku.bili.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

/**
 * Opens the app's screens by uri through the global router: any uri, a live room (with the
 * source it is entered from) or a column article.
 */
public final class BiliRouter {
    private BiliRouter() {
    }

    public static void open(Context context, Uri uri) {
        open(context, uri, false);
    }

    /**
     * newTask starts the screen in a task of its own; a context that is no activity always does.
     */
    public static void open(Context context, Uri uri, boolean newTask) {
        if (context == null || uri == null) {
            return;
        }
        if (!Router.getGlobal().canOpen(uri)) {
            // no module routes it (a web page's address): the app's route chain, which ends in the web page
            com.bilibili.lib.blrouter.Router.INSTANCE.route(new com.bilibili.lib.blrouter.RouteRequest.Builder(uri).build(), context);
            return;
        }
        Router.RouteBuilder builder = Router.getGlobal().with(context);
        if (newTask || !(context instanceof Activity)) {
            builder.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        builder.open(uri);
    }

    public static void openUri(Context context, Uri uri) {
        open(context, uri, false);
    }

    public static void openUri(Context context, Uri uri, boolean newTask) {
        open(context, uri, newTask);
    }

    public static void openUri(Context context, @Nullable String uri) {
        openUrl(context, uri);
    }

    public static void openUrl(Context context, @Nullable String url) {
        if (!TextUtils.isEmpty(url)) {
            open(context, Uri.parse(url), false);
        }
    }

    public static void route(Context context, @Nullable Uri uri) {
        open(context, uri, false);
    }

    public static void openLiveRoom(Context context, String roomId, int jumpFrom) {
        openLiveRoom(context, roomId, jumpFrom, null);
    }

    /** routerUri, when given, is the room's own uri; else the room opens by its id. */
    public static void openLiveRoom(Context context, String roomId, int jumpFrom, @Nullable String routerUri) {
        Uri uri = !TextUtils.isEmpty(routerUri) ? Uri.parse(routerUri)
                : new Uri.Builder().scheme("bilibili").authority("live").appendPath(roomId).build();
        open(context, uri.buildUpon().appendQueryParameter("extra_jump_from", String.valueOf(jumpFrom)).build(), false);
    }

    public static void openArticle(Context context, long articleId, String from) {
        open(context, new Uri.Builder().scheme("bilibili").authority("article").appendPath(String.valueOf(articleId))
                .appendQueryParameter("from", from).build(), false);
    }

    /** The video's page (bilibili://video/:avid), with the source it is opened from. */
    public static void openVideoDetail(Context context, BiliVideoDetail video, int jumpFrom, String fromSpmid) {
        open(context, new Uri.Builder().scheme("bilibili").authority("video").appendPath(String.valueOf(video.mAvid))
                .appendQueryParameter("jumpFrom", String.valueOf(jumpFrom))
                .appendQueryParameter("from_spmid", fromSpmid).build(), false);
    }

    /**
     * The uploader's space (bilibili://author/:mid) with its name and the source it is entered
     * from, started by the fragment for a result under requestCode (the space answers the mid and
     * whether it is followed).
     */
    public static void startForResult(Context context, Fragment fragment, int requestCode, long mid, String name, int jumpFrom) {
        if (context == null) {
            return;
        }
        Router.getGlobal().withFragment(fragment).withRequestCode(requestCode).withExtra("name", name)
                .withExtra("from", jumpFrom).open("bilibili://author/" + mid);
    }

    /**
     * The private chat with the user (activity://im/conversation/, a one-to-one conversation), with
     * the user's name and the source it is entered from, started by the fragment under requestCode.
     */
    public static void startPrivateChat(Context context, Fragment fragment, int requestCode, long mid, String name, int jumpFrom) {
        if (context == null) {
            return;
        }
        Router.getGlobal().withFragment(fragment).withRequestCode(requestCode).withExtra("conversation_type", 1)
                .withExtra("reciveid", mid).withExtra("name", name).withExtra("from", jumpFrom).open("activity://im/conversation/");
    }
}
