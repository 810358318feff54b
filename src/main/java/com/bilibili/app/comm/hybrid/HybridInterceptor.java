/*
 * Deprecated holder that keeps the application context, a resource loader and the href as a
 * string, swapping a null loader for ResourceLoader.EMPTY so the field is never null.
 */
package com.bilibili.app.comm.hybrid;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@Deprecated
public class HybridInterceptor {
    private final @NonNull Context context;
    private final @NonNull ResourceLoader loader;
    private final @NonNull String url;

    public HybridInterceptor(@NonNull Context context, @NonNull Uri href,
                             @Nullable ResourceLoader loader, boolean enableCookie) {
        // The application context avoids keeping the caller's Activity alive.
        this.context = context.getApplicationContext();
        this.loader = loader == null ? ResourceLoader.EMPTY : loader;
        this.url = href.toString();
    }
}
