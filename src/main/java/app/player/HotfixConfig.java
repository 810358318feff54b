/*
 * Static lookup for build and device facts used by the hotfix code. App version, build channel,
 * process name and app key come from a ConfigDelegate, which setDelegate must install before those
 * getters run. Buvid, network type and CPU ABI are read from their own sources and need no
 * delegate.
 */
package app.player;

import android.net.NetworkInfo;
import android.os.Build;

import com.bilibili.base.BiliContext;

public class HotfixConfig {
    /**
     * Shared by the four delegate-backed getters and replaced as a whole on each setDelegate call.
     */
    private static ConfigDelegate delegate;

    static void setDelegate(ConfigDelegate delegate) {
        HotfixConfig.delegate = delegate;
    }

    public static String getAppVersion() {
        ensureDelegateSet();
        return delegate.getAppVersion();
    }

    public static String getBuildChannel() {
        ensureDelegateSet();
        return delegate.getBuildChannel();
    }

    public static String getProcessName() {
        ensureDelegateSet();
        return delegate.getProcessName();
    }

    public static String getAppKey() {
        ensureDelegateSet();
        return delegate.getAppKey();
    }

    public static String getBuvid() {
        return BuvidProvider.getInstance().resolveBuvid();
    }

    /** The active network's type name (WIFI, MOBILE...), empty when offline. */
    public static String getNetworkType() {
        NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(BiliContext.application());
        return info == null ? "" : info.getTypeName();
    }

    public static String getArch() {
        // SUPPORTED_ABIS is ordered by preference, so the first entry is the primary ABI; an empty
        // array yields "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    // only enforced in debug builds
    private static void ensureDelegateSet() throws IllegalStateException {
        // Throwing needs both conditions, so once a delegate is set this check passes in every
        // build.
        if (delegate == null && ForegroundMonitor.isDebug()) {
            throw new IllegalStateException("Call HotfixConfig.setDelegate() first!");
        }
    }

    public interface ConfigDelegate {
        String getAppVersion();

        String getBuildChannel();

        String getProcessName();

        String getAppKey();
    }
}
