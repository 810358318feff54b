/*
 * Builds studio management page URLs with query parameters and opens them through
 * MainRouteLauncher.openUri, so the URI resolver decides how the page is shown. The archive-tab
 * builder always appends tab, appends aid unless it is -1, and appends an encoded title when the
 * title is not empty. The comment-detail builder always appends oid, rpid and type.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class StudioNavigator {

    /**
     * 打开album tab tab=1
     */
    public static void openStudioHome(@NonNull Context context) {
        openStudioArchiveTab(context, 1L, -1, null);
    }

    public static void openStudioTab(@NonNull Context context, long tab) {
        openStudioArchiveTab(context, tab, -1, null);
    }


    /**
     * 先跳转到album， 再跳转到具体的稿件
     */
    public static void openStudioArchive(@NonNull Context context, long aid, @Nullable String title) {
        openStudioArchiveTab(context, 1L, aid, title);
    }

    /**
     * An aid of -1 adds no archive, and a null or empty title is left out. The title is appended
     * URL encoded.
     */
    public static void openStudioArchiveTab(@NonNull Context context, long tab, long aid, @Nullable String title) {
        StringBuilder builder = new StringBuilder()
                .append("https://member.example/studio/gabriel/inc-mgmt?navhide=1");

        // Example: tab 1, aid 42 and title "a b" append tab=1, aid=42 and title=a%20b to the base
        // query.
        builder.append("&tab=").append(tab);
        // Only the -1 sentinel is left out; 0 and other negative ids are still appended.
        if (aid != -1) {
            builder.append("&aid=").append(aid);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.append("&title=").append(Uri.encode(title));
        }

        MainRouteLauncher.openUri(context, builder.toString());
    }

    /**
     * oid, rpid and type are appended as given, with no sentinel check and no encoding, since they
     * are numbers.
     */
    public static void openCommentDetail(@NonNull Context context, long oid, long rpid, long type) {

        StringBuilder builder = new StringBuilder()
                .append("https://member.example/studio/gabriel/inc-mgmt-detail?navhide=1");
        builder.append("&oid=").append(oid);
        builder.append("&rpid=").append(rpid);
        builder.append("&type=").append(type);

        MainRouteLauncher.openUri(context, builder.toString());

    }

}
