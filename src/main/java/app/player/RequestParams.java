/*
 * Sends URI opening and access-key lookup through the global Router at fixed action addresses.
 * openUri calls openUriMaybeBiliOnly with biliOnly false, and the flag travels as the integer
 * extra "bili_only", 1 or 0.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.lib.router.Router;

public class RequestParams {
    public static void openUri(Context context, String uri) {
        openUriMaybeBiliOnly(context, uri, false);
    }

    public static void openUriMaybeBiliOnly(@NonNull Context context, @NonNull String uri, boolean biliOnly) {
        final Bundle extras = new Bundle();
        extras.putString("uri", uri);
        extras.putInt("bili_only", biliOnly ? 1 : 0);
        Router.getGlobal().withContext(context).withExtras(extras).getInstance("action://main/uri-resolver/");
    }

    public static String getAccessKey() {
        Object accessKey = Router.getGlobal().get("action://main/account/access-key/");
        // A null value casts to null, and any value that is not a String throws
        // ClassCastException.
        return (String) accessKey;
    }
}
