/*
 * Shared base for the URI-based handlers. A subclass builds a base link, and routeWithUri
 * decorates it with comment parameters before passing it to CommentRouter's interceptor route
 * together with the target's type and subtype. Handlers that open an activity directly use
 * fillBundle instead, which puts the same two values into a Bundle.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

abstract class BaseRouteHandler implements RouteHandler {
    public final void routeWithUri(Context context,
                                   Uri baseUri,
                                   RouteParams params) {
        // The type, subtype and scene travel both as separate extras and, through buildUri, inside
        // the URI itself.
        Uri uri = buildUri(baseUri, params);
        CommentRouter.jumpWithInterceptor(context,
                params.type,
                params.subType,
                uri.toString(),
                params.commentScene);
    }

    public Uri buildUri(Uri baseUri, RouteParams params) {
        if (baseUri == null) {
            return null;
        }
        Uri.Builder builder = baseUri.buildUpon();
        if (params.anchorCommentId > 0) {
            builder.appendQueryParameter("anchor_comment", String.valueOf(params.anchorCommentId));
        }
        String commentScene = params.commentScene;
        if (!TextUtils.isEmpty(commentScene)) {
            builder.appendQueryParameter("commentScene", commentScene);
        }
        return builder.build();
    }

    public void fillBundle(Bundle bundle, RouteParams params) {
        if (params == null) {
            return;
        }
        if (params.anchorCommentId > 0) {
            // In a Bundle the anchor is stored under "anchor", not "anchor_comment" as in the URI
            // form. This matches the key used by CommentRouter.Builder.setAnchor.
            bundle.putLong("anchor", params.anchorCommentId);
        }
        String commentScene = params.commentScene;
        if (!TextUtils.isEmpty(commentScene)) {
            bundle.putString("commentScene", commentScene);
        }
    }
}
