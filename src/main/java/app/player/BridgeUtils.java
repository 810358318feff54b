/*
 * Static helpers that resolve an Activity from a possibly null Context and test a URI's host
 * against DefaultUserAgent.trustedHostPattern.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

final class BridgeUtils {
    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        return context == null ? null : ThemeUtils.findActivity(context);
    }

    public static boolean isTrustedHost(Uri uri) {
        String host = uri.getHost();
        // Uses find(), so a match anywhere inside the host is enough; a null or empty host returns
        // false before the pattern runs.
        return !TextUtils.isEmpty(host)
                && DefaultUserAgent.trustedHostPattern.matcher(host).find();
    }
}
