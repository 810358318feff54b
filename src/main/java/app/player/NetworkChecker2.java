/*
 * Network policy and connectivity queries that DownloadDispatcher forwards to, each given the
 * Android context to query.
 */
package app.player;

import android.content.Context;

public interface NetworkChecker2 {

    String getNetworkName(Context context);

    int getNetworkTypeCode(Context context);

    boolean allowDownload(Context context);

    boolean isAllowedForUrl(Context context, String key);

    boolean isConnected(Context context);

    boolean isConnectedOrConnecting(Context context);
}
