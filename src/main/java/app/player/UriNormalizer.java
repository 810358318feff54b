/*
 * Turns a URI into the key UriDispatcher uses, so URIs that differ only in their query or one
 * trailing slash match.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

class UriNormalizer {

    @Nullable
    public static String normalize(@Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        } else {
            //去掉query
            uri = Uri.parse(uri).buildUpon().clearQuery().build().toString();
            uri = uri.trim();
            if (uri.endsWith("/")) {
                //去掉结尾的斜线
                uri = uri.substring(0, uri.length() - 1);
            }
            return uri;
        }
    }
}
