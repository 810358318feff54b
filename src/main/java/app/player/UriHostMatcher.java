/*
 * Reports whether a URI's host contains a match for DefaultUserAgent.HOST_PATTERN anywhere in it.
 * A null or empty host gives false.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

public class UriHostMatcher {
    public static boolean isKnownHost(Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return DefaultUserAgent.HOST_PATTERN.matcher(host).find();
    }
}
