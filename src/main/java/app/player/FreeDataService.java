/*
 * Free-data checks and URL transformation that the free-data resolvers depend on.
 */
package app.player;

import android.content.Context;

public interface FreeDataService {
    boolean isFreeDataEnabled(Context context);

    String resolveUrl(Context context, String url);

    boolean isForceFreeData();
}
