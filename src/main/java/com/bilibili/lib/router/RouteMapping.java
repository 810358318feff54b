/*
 * Per-scheme routing contract: installs modules, builds and checks routes for uris, dispatches to
 * targets, and releases uris.
 */
package com.bilibili.lib.router;

import android.net.Uri;

public interface RouteMapping {

    String getScheme();

    void install(Module... modules);

    Route route(Uri uri);

    void release(Uri uri);

    void dispatch(Uri uri, Object target);

    boolean canRoute(Uri uri, Object target);
}
