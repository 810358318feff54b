/*
 * Opens in-app routes from a Uri or a URL string by funnelling every entry point into
 * openUrlWithCode. That method parses the string into a Uri, wraps it in a RouteRequest carrying
 * the request code and hands it to the shared router with the given context.
 */
package com.bilibili.app.preferences.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.Router;

public class RouteLauncher {

    public static void openUri(@NonNull Context ctx,
                               @NonNull Uri uri,
                               boolean discoverer) {
        // The Uri travels as its string form and is parsed back in openUrlWithCode.
        openUrl(ctx, uri.toString(), discoverer);
    }

    public static void openUrl(@NonNull Context ctx,
                               @NonNull String uri,
                               boolean discoverer) {
        // Plain opens pass -1 as the request code.
        openUrlWithCode(ctx, uri, discoverer, -1);
    }

    public static void openUrlWithCode(@NonNull Context context,
                                       @NonNull String uri,
                                       boolean discoverer,
                                       int reqCode) {
        RouteRequest request = new RouteRequest.Builder(Uri.parse(uri)).setRequestCode(reqCode).build();
        Router.INSTANCE.route(request, context);
    }
}
