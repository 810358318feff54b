/*
 * Supplies the non-null ResolveResourceParams for one resource resolution.
 */
package app.player;

import android.support.annotation.NonNull;

import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public interface ResolveRequest3 {

    @NonNull
    ResolveResourceParams getResolveParams();
}
