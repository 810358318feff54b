package app.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bilibili.base.BiliContext;

/**
 * The process's application and what it was started with: the distribution channel, whether it
 * is debuggable and the notification icon.
 */
public final class AppEnvironment {
    private static final String LIVE_CHANNEL = "live";

    private static Application sApplication;
    private static String sChannel;
    private static boolean sDebuggable;
    private static int sNotificationIcon;

    private AppEnvironment() {
    }

    public static void init(Application app) {
        init(app, null, (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, 0, null);
    }

    public static void init(Application app, Object unused, boolean debuggable, int notificationIcon, String channel) {
        sApplication = app;
        sDebuggable = debuggable;
        sNotificationIcon = notificationIcon;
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

    /** The notification icon given to init: the streaming service's small icon. */
    public static int getVersionCode() {
        return sNotificationIcon;
    }
}
