/*
 * Tracks this app's daily network traffic from the per-uid TrafficStats counters and stores a
 * NetworkFlowStats snapshot for each day. start() must run first: it resolves the uid, seeds
 * preferences, records the boot time, loads the base byte count and registers a connectivity
 * listener. Each network change and each refreshStats() call runs buildStats under the instance
 * lock, credits bytes to the mode that carried them, and saves the result. Preferences and the
 * database keep state across process restarts and reboots.
 */
package com.bilibili.networkstats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import bolts.Task;
import app.player.ClockSync;
import app.player.NetworkMonitor;

class NetworkFlowStatsManager {
    @Nullable
    private static volatile NetworkFlowStatsManager instance;
    private Context context;
    private NetworkFlowStatsStorage store;

    /**
     * App uid from PackageManager, or -1 if the lookup fails; buildStats returns null while it is
     * negative.
     */
    private int uid;
    /**
     * Bytes accumulated by earlier records; reloaded on a new day, and accumulate = baseBytes +
     * today's total.
     */
    private volatile long baseBytes;
    /**
     * Mode in effect since the last change; the listener writes it and background updates read it.
     */
    private volatile NetworkMode networkMode = NetworkMode.NO_CONNECT;

    private NetworkFlowStatsManager(Context context) {
        this.context = context;
        store = new NetworkFlowStatsStorage(context);
    }

    public static NetworkFlowStatsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkFlowStatsManager.class) {
                if (instance == null) {
                    instance = new NetworkFlowStatsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void start() {
        uid = getUid(context);

        // On the first run the current uid counters are stored as the accumulate preference, which
        // readBaseBytes uses while the database has none.
        if (NetworkStatsPrefs.isFirstRecord(context) && uid > 0) {
            saveUidTraffic(context, uid);
            NetworkStatsPrefs.clearFirstRecord(context);
        }

        // The boot time is stored only after the server-time request completes, since getBootTime
        // prefers the cached server time.
        ClockSync.getServerTimeAsync().continueWith(t -> {
            NetworkStatsPrefs.setLastRestartTime(context, getBootTime());
            return null;
        });

        // Loaded here so that accumulate has a base before the first snapshot.
        baseBytes = readBaseBytes();

        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            networkMode = NetworkMonitor.getInstance().isMobile() ? NetworkMode.MOBILE : NetworkMode.WIFI;
        } else {
            networkMode = NetworkMode.NO_CONNECT;
        }

        // The previous mode is captured before the switch, so the background update credits the
        // elapsed bytes to the network that carried them. Status 1 or 5 means WIFI, 2 means
        // MOBILE, and anything else means NO_CONNECT.
        NetworkMonitor.NetworkChangeListener listener = status -> {
            final NetworkMode oldNetwork = networkMode;
            Task.callInBackground(() -> {
                updateStats(oldNetwork);
                return null;
            });
            switch (status) {
                case 1:
                case 5:
                    networkMode = NetworkMode.WIFI;
                    break;
                case 2:
                    networkMode = NetworkMode.MOBILE;
                    break;
                default:
                    networkMode = NetworkMode.NO_CONNECT;
                    break;
            }
        };
        NetworkMonitor.getInstance().addListener(listener);
    }

    private void saveUidTraffic(Context context, int uid) {
        NetworkStatsPrefs.setAccumulate(context, TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid));
    }

    @Nullable
    private NetworkFlowStats buildStats(NetworkMode mode) {
        NetworkFlowStats stats = null;
        // No record is built without a uid, without a connection, or before a positive server time
        // is cached; callers then pass null to store.save.
        if (uid < 0 || mode == NetworkMode.NO_CONNECT || ClockSync.getCachedServerTime() <= 0L) {
            return null;
        }

        long lastWifiBytes = 0L;
        long lastMobileBytes = 0L;
        long lastAccumulate = 0L;
        NetworkFlowStats networkFlowStats = loadStats();
        if (networkFlowStats != null) {
            lastMobileBytes = networkFlowStats.mobileBytes;
            lastWifiBytes = networkFlowStats.wifiBytes;
            lastAccumulate = networkFlowStats.accumulate;
        }

        // The first record of a day reloads baseBytes, so accumulate includes every earlier day.
        if (isNewDay(networkFlowStats)) {    // new day
            this.baseBytes = readBaseBytes();
        }

        long wifiBytes = 0L;
        long mobileBytes = 0L;
        long accumulateWhenStart = NetworkStatsPrefs.getAccumulateWhenStart(context);

        // The uid counters restart after a reboot, so the current counters are added to the last
        // stored value for the active mode, and the start snapshot and boot time are reset.
        if (isRebooted()) { // 手机被重启
            if (mode == NetworkMode.WIFI) {
                wifiBytes = TrafficStats.getUidRxBytes(uid) + lastWifiBytes + TrafficStats.getUidTxBytes(uid);
            } else {
                mobileBytes = TrafficStats.getUidRxBytes(uid) + lastMobileBytes + TrafficStats.getUidTxBytes(uid);
            }

            NetworkStatsPrefs.setAccumulateWhenStart(context, lastAccumulate);
            NetworkStatsPrefs.setLastRestartTime(context, getBootTime());
        } else if (mode == NetworkMode.WIFI) {
            // Without a reboot, the count = counters + accumulateWhenStart - lastAccumulate + last
            // value. Counters 5000, start 1000, last accumulate 4000 and last wifi 2000 give 4000.
            wifiBytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid) + accumulateWhenStart - lastAccumulate + lastWifiBytes;
        } else {
            mobileBytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid) + accumulateWhenStart - lastAccumulate + lastMobileBytes;
        }

        // On a new day the previous record's bytes for the active mode are removed. On the same
        // day, any mode whose result is not positive keeps its stored value, which includes the
        // inactive mode.
        if (isNewDay(networkFlowStats)) {
            if (mode == NetworkMode.MOBILE) {
                mobileBytes -= lastMobileBytes;
            } else {
                wifiBytes -= lastWifiBytes;
            }
        } else {
            if (wifiBytes <= 0L) {
                wifiBytes = lastWifiBytes;
            }
            mobileBytes = mobileBytes <= 0L ? lastMobileBytes : mobileBytes;
        }

        long totalBytes = wifiBytes + mobileBytes;
        // Adds today's total to the base from earlier days.
        long accumulate = this.baseBytes + totalBytes;

        stats = new NetworkFlowStats(System.currentTimeMillis(), wifiBytes, mobileBytes, totalBytes, accumulate, "all");

        return stats;
    }

    private int getUid(Context context) {
        int uid = -1;

        PackageManager packageManager = context.getPackageManager();
        try {
            // On NameNotFoundException the uid stays -1.
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return uid;
    }

    private boolean isRebooted() {
        long lastRestartTime = NetworkStatsPrefs.getLastRestartTime(context);
        // The comparison is exact, so any millisecond difference in the derived boot time counts
        // as a reboot.
        return lastRestartTime != getBootTime();
    }

    private long getBootTime() {
        // A cached server time of -1 falls back to the device clock. Now at 1,000,000 ms with
        // 400,000 ms since boot gives a boot time of 600,000.
        return (ClockSync.getCachedServerTime() == -1L ? System.currentTimeMillis() : ClockSync.getCachedServerTime()) - SystemClock.elapsedRealtime();
    }

    @Nullable
    private NetworkFlowStats loadStats() {
        return store.queryLatest();
    }

    private boolean isNewDay(@Nullable NetworkFlowStats stats) {
        if (stats == null) return true;
        return !stats.date.equals(DayDateFormatter.format(System.currentTimeMillis()));
    }

    private long readBaseBytes() {
        long dbBytes = store.queryAccumulate();
        // -1 from the database means no accumulate is stored, so the preference written on the
        // first run is used.
        if (dbBytes == -1) {
            return NetworkStatsPrefs.getAccumulate(context);
        } else {
            return dbBytes;
        }
    }

    /**
     * Uses the current mode; the lock is shared with updateStats, so two builds never read and
     * save the latest record at the same time.
     */
    public synchronized void refreshStats() {
        NetworkFlowStats flowStats = buildStats(networkMode);
        store.save(flowStats);
    }

    private synchronized void updateStats(NetworkMode oldNetwork) {
        NetworkFlowStats flowStats = buildStats(oldNetwork);
        store.save(flowStats);
    }

    public void release() {
        // Only cleans up expired rows in storage; the listener added in start stays registered.
        store.cleanExpired();
    }

    private enum NetworkMode {
        WIFI, MOBILE, NO_CONNECT
    }
}
