/*
 * Immutable holder of a context, uri and extras bundle. Equality and hash use only the uri, so two
 * requests for the same uri with different extras or context count as equal, for instance as map
 * or set keys.
 */
package com.bilibili.lib.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

public final class RouteRequest2 {
    public final Uri uri;
    public final Bundle extras;
    @Nullable
    public final Context context;

    public RouteRequest2(@Nullable Context context, Uri uri, Bundle extras) {
        this.context = context;
        this.uri = uri;
        this.extras = extras;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RouteRequest2 that = (RouteRequest2) obj;

        return uri != null && uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        return uri != null ? uri.hashCode() : 0;
    }
}
