package tv.danmaku.videoplayer.core.android.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.playercore.android.utils.CpuFeatureInfo;

/**
 * What this device can take, for the player's compatible mode on a 32-bit ARM CPU: its CPU must
 * have NEON, and an old (before Android 5), low-memory (a low-RAM device or under 1 GB) or slow
 * (fewer than 4 cores) device is told apart. Null before the application is attached.
 */
public final class TimelineWrapper {
    private static final long ONE_GB = 1024L * 1024 * 1024;
    private static TimelineWrapper instance;

    private final ActivityManager activityManager;

    private TimelineWrapper(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static synchronized TimelineWrapper getInstance() {
        Application application = BiliContext.application();
        if (instance == null && application != null) {
            instance = new TimelineWrapper(application);
        }
        return instance;
    }

    public boolean isSupported() {
        return CpuFeatureInfo.getInstance().hasNeon();
    }

    public boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isLowMemoryDevice() {
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memory);
        return activityManager.isLowRamDevice() || memory.totalMem < ONE_GB;
    }

    public boolean isSlowDevice() {
        return Runtime.getRuntime().availableProcessors() < 4;
    }
}
