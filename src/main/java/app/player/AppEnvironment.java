package app.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bilibili.base.BiliContext;

/**
 * The process's application and what it was started with: the distribution channel and whether it
 * is debuggable.
 */
public final class AppEnvironment {
    private static final String LIVE_CHANNEL = "live";

    private static Application sApplication;
    private static String sChannel;
    private static boolean sDebuggable;

    private AppEnvironment() {
    }

    public static void init(Application app) {
        init(app, null, (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, 0, null);
    }

    public static void init(Application app, Object unused, boolean debuggable, int notificationIcon, String channel) {
        sApplication = app;
        sDebuggable = debuggable;
        if (channel != null) {
            sChannel = channel;
        }
    }

    public static Context getContext() {
        return sApplication != null ? sApplication : BiliContext.getApplication();
    }

    public static String getChannel() {
        return sChannel == null ? "" : sChannel;
    }

    /** Whether this is the live streaming app's channel. */
    public static boolean isLiveChannel() {
        return LIVE_CHANNEL.equals(sChannel);
    }

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    public static int getVersionCode() {
        Context context = getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }
}
