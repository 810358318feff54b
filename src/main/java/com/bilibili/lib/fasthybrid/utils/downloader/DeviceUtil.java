package com.bilibili.lib.fasthybrid.utils.downloader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

/**
 * The device facts of a small app's developer panel: the app process's CPU use since the last
 * reading (percent of one core) and its memory (the process's total PSS, in KB).
 */
public final class DeviceUtil {
    private static long lastCpuTime = Process.getElapsedCpuTime();
    private static long lastUptime = SystemClock.elapsedRealtime();

    private DeviceUtil() {
    }

    public static synchronized float getCpuUsageRate() {
        long cpu = Process.getElapsedCpuTime();
        long now = SystemClock.elapsedRealtime();
        float rate = now > lastUptime ? (cpu - lastCpuTime) * 100f / (now - lastUptime) : 0f;
        lastCpuTime = cpu;
        lastUptime = now;
        return rate;
    }

    public static int getMemUsage(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(new int[]{Process.myPid()});
        return infos == null || infos.length == 0 ? 0 : infos[0].getTotalPss();
    }
}
