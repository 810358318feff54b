/*
 * Opens destinations through the global Router. It either hands a Uri string to the uri-resolver
 * action together with a bili_only flag, or it names an activity route directly.
 */
package com.bilibili.bplus.privateletter.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

public final class UriRouter {
    public static void openUri(@NonNull Context context, @NonNull Uri uri, String fromSpmid) {
        Uri.Builder builder = uri.buildUpon();
        // from_spmid is added only when it is non-empty, and this overload always sets bili_only
        // to 1.
        if (!TextUtils.isEmpty(fromSpmid)) builder.appendQueryParameter("from_spmid", fromSpmid);
        final Bundle bundle = new Bundle();
        bundle.putString("uri", builder.build().toString());
        bundle.putInt("bili_only", 1);
        Router.getGlobal()
                .withContext(context)
                .withExtras(bundle)
                .getInstance("action://main/uri-resolver/");
    }

    public static void openUri(@NonNull Context context, @NonNull Uri uri) {
        // Delegates with isBiliOnly true, so bili_only is also 1; the Uri is passed on without
        // extra parameters.
        openUri(context, uri, true);
    }

    public static void openUri(@NonNull Context context, @NonNull Uri uri, boolean isBiliOnly) {
        final Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        bundle.putInt("bili_only", isBiliOnly ? 1 : 0);
        Router.getGlobal()
                .withContext(context)
                .withExtras(bundle)
                .getInstance("action://main/uri-resolver/");
    }

    public static void openClipCreativeCenter(Context context) {
        Router.getGlobal()
                .withContext(context)
                .getInstance("activity://clip/creative_center");
    }

    public static void openPaintingDetail(Context context, long id) {
        // The id is sent under the extra key extro_doc_id, so the receiving side must read that
        // exact key.
        Router.getGlobal()
                .withContext(context)
                .withExtra("extro_doc_id", id)
                .getInstance("activity://painting/detail");
    }
}
