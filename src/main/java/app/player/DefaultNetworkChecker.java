/*
 * Default network checker that reads connectivity from the system ConnectivityManager. It permits
 * every download and every URL, and it returns an empty network name and a type code of -1.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

public class DefaultNetworkChecker implements NetworkChecker2 {

    @Override
    public String getNetworkName(Context context) {
        return "";
    }

    @Override
    public int getNetworkTypeCode(Context context) {
        return -1;
    }

    @Override
    public boolean allowDownload(Context context) {
        return true;
    }

    @Override
    public boolean isAllowedForUrl(Context context, String key) {
        return true;
    }

    @Override
    public boolean isConnected(Context context) {
        NetworkInfo info = this.getActiveNetworkInfo(context);
        return (info != null) && info.isConnected();
    }

    @Override
    public boolean isConnectedOrConnecting(Context context) {
        NetworkInfo info = this.getActiveNetworkInfo(context);
        return (info != null) && info.isConnectedOrConnecting();
    }

    @Nullable
    private NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info;
        // Any exception, such as a missing connectivity service, yields null, which both
        // connectivity checks report as not connected.
        try {
            info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception ignored) {
            info = null;
        }

        return info;
    }
}
