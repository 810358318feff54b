/*
 * Static helpers that open painting screens and host-app screens through the global Router by
 * route string, passing arguments as extras. Each helper builds a fresh route chain and keeps no
 * state. isFreeDataAvailable is the only helper that returns a value: it executes a route and
 * casts the result to Boolean.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

public class PaintingRouter {

    public static void openAuthorSpace(Context context, long mid) {
        // Delegates with request code -1.
        openAuthorSpace(context, mid, -1);
    }

    public static void openAuthorSpace(Context context, long mid, int reqCode) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("mid", mid)
                .withExtra("anchor_tab", "contribute_album")
                .withRequestCode(reqCode)
                .open("activity://main/authorspace/");
    }

    public static void openLogin(Context context, int requestCode) {
        Router.getGlobal()
                .withContext(context)
                .withRequestCode(requestCode)
                .open("activity://main/login/");
    }

    public static void openGoToAnswer(Context context, int requestCode) {
        Router.getGlobal()
                .withContext(context)
                .withRequestCode(requestCode)
                .open("activity://main/go-to-answer");
    }

    /**
     * openInBili becomes the integer extra bili_only (1 or 0), sent alongside the raw uri.
     */
    public static void resolveUri(@NonNull Context context, @NonNull String uri, boolean openInBili) {
        Bundle data = new Bundle();
        data.putString("uri", uri);
        data.putInt("bili_only", openInBili ? 1 : 0);
        Router.getGlobal()
                .withContext(context)
                .withExtras(data)
                .open("action://main/uri-resolver/");
    }


    /**
     * Any exception leaves the answer false. This includes a null or non-Boolean result failing
     * the cast or the unboxing.
     */
    public static boolean isFreeDataAvailable() {
        boolean result = false;
        try {
            result = (Boolean) Router.getGlobal()
                    .withExtra("freedata.bundle.key.invoke.target", "painting")
                    .createRoute("action://main/free-data-service/condition/check")
                    .execute();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A null or empty url opens nothing; otherwise the parsed url is attached as the route's uri.
     */
    public static void openFollowingWeb(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Router.getGlobal()
                    .withContext(context)
                    .withUri(Uri.parse(url))
                    .open("activity://following/web");
        }
    }

    /**
     * Puts the doc id under extro_doc_id, the same key the detail link handler in
     * PaintingRouterInit fills.
     */
    public static void openPaintingDetail(Context context, long docId, boolean isToComment, int usage) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("extro_doc_id", docId)
                .withExtra("isToComment", isToComment)
                .withExtra("usage", usage)
                .open("activity://painting/detail/");
    }

    /**
     * Sets the same extras as openPaintingDetail, plus the given flags.
     */
    public static void openPaintingDetailForResult(Context context, int flags, long docId, boolean isToComment,
                                                   int usage) {
        Router.getGlobal()
                .withContext(context)
                .withFlags(flags)
                .withExtra("extro_doc_id", docId)
                .withExtra("isToComment", isToComment)
                .withExtra("usage", usage)
                .open("activity://painting/detail/");
    }
}
