/*
 * Keeps one process-wide cache of the current connection kind, refreshed from NetworkUtils2 and
 * pushed to registered listeners on change. init must run first: it stores the application
 * context, takes a first reading and registers a receiver for connectivity broadcasts. The
 * receiver posts refreshOrReset through HandlerFactory. The query methods reread the network only
 * when the cached reading is at least one second old. A change of type updates the cached fields
 * under the class lock, and each listener then gets a posted NotifyTask instead of a direct call.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.android.log.BLog;

public final class NetworkMonitor {
    @Nullable
    private static volatile NetworkMonitor instance;
    private String subtypeName;
    private String networkLabel;
    private String typeName;
    // 1 wifi, 2 mobile, 3 none, 4 other, 5 ethernet
    private int networkType = 3;
    /**
     * Filled from NetworkUtils2.getSubtypeCode; set to 4 when there is no active network info.
     */
    private int networkSubtypeCode = 3;
    /**
     * Starts at zero, so the staleness check measures against boot time until the first reading.
     */
    private long lastCheckTime = 0L;
    /**
     * A synchronized list, yet iteration and check-then-act steps still lock it explicitly,
     * because single calls alone are not atomic together.
     */
    private final List<NetworkChangeListener> listeners = Collections.synchronizedList(new ArrayList(4));
    @Nullable
    private BroadcastReceiver receiver;
    @Nullable
    private IntentFilter intentFilter = new IntentFilter();
    @Nullable
    private Context context;

    private NetworkMonitor() {
        this.intentFilter.setPriority(990);
        this.intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        // The application context outlives any activity passed in; once it is set, refreshOrReset
        // always takes the refresh path.
        this.context = context.getApplicationContext();
        this.refreshOrReset();
        this.receiver = new ConnectivityReceiver();
        this.context.registerReceiver(this.receiver, this.intentFilter);
    }

    private void refreshIfStale() {
        // Example: last check at 10,000 ms; a query at 10,500 uses the cache, while one at 11,000
        // rereads the network.
        if (SystemClock.elapsedRealtime() - this.lastCheckTime >= 1000L) {
            this.refresh();
        }

    }

    private void refreshOrReset() {
        if (this.context == null) {
            this.reset();
        } else {
            this.refresh();
        }

    }

    private void reset() {
        // Clears the cached values but leaves networkSubtypeCode as it was and notifies no
        // listener.
        synchronized (NetworkMonitor.class) {
            this.lastCheckTime = 0L;
            this.networkType = 3;
            this.typeName = "";
            this.subtypeName = "";
            this.networkLabel = "";
        }

    }

    private void updateNetworkInfo(NetworkInfo activeNetworkInfo) {
        int newType;
        // Without an active, connected network the type is 3 (none), whatever the reported type.
        if (activeNetworkInfo != null && NetworkUtils2.isConnected(activeNetworkInfo)) {
            if (NetworkUtils2.isWifi(activeNetworkInfo)) {
                newType = 1;
            } else if (NetworkUtils2.isMobile(activeNetworkInfo)) {
                newType = 2;
            } else if (NetworkUtils2.isEthernet(activeNetworkInfo)) {
                newType = 5;
            } else {
                newType = 4;
            }
        } else {
            newType = 3;
        }

        // Stamped even when nothing changed, so repeated queries within a second stay cheap.
        this.lastCheckTime = SystemClock.elapsedRealtime();
        // The unlocked check skips the lock in the common no-change case; the recheck under the
        // lock keeps two threads from both applying and announcing the same change.
        if (this.networkType != newType) {
            synchronized (NetworkMonitor.class) {
                if (this.networkType != newType) {
                    // Only a type change refreshes these fields; a new subtype under the same type
                    // leaves the old names.
                    String newTypeName = activeNetworkInfo == null ? "" : activeNetworkInfo.getTypeName();
                    String newSubtypeName = activeNetworkInfo == null ? "" : activeNetworkInfo.getSubtypeName();
                    String newLabel = activeNetworkInfo == null ? "" : NetworkUtils2.getSubtypeName(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                    int newSubtypeCode = activeNetworkInfo == null ? 4 : NetworkUtils2.getSubtypeCode(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                    BLog.event("Network", "network changed: " + this.networkType + "=>" + newType);
                    this.networkType = newType;
                    this.typeName = newTypeName;
                    this.subtypeName = newSubtypeName;
                    this.networkLabel = newLabel;
                    this.networkSubtypeCode = newSubtypeCode;
                    // Called while the class lock is held, which is why listeners get posted tasks
                    // instead of direct calls.
                    this.notifyListeners();
                }
            }
        }

    }

    private void refresh() {
        NetworkInfo activeNetworkInfo = NetworkUtils2.getActiveNetworkInfo(this.context);
        this.updateNetworkInfo(activeNetworkInfo);
    }

    public int getNetworkType() {
        this.refreshIfStale();
        synchronized (NetworkMonitor.class) {
            return this.networkType;
        }
    }

    public int fetchNetworkType() {
        // Always rereads the network, then reads the field without taking the class lock.
        this.refresh();
        return this.networkType;
    }

    public boolean isWifi() {
        this.refreshIfStale();
        synchronized (NetworkMonitor.class) {
            return 1 == this.networkType;
        }
    }

    public boolean isMobile() {
        this.refreshIfStale();
        synchronized (NetworkMonitor.class) {
            return 2 == this.networkType;
        }
    }

    public boolean isOnlineNetwork() {
        this.refreshIfStale();
        synchronized (NetworkMonitor.class) {
            // Type 4 (other) does not count as online here.
            return 1 == this.networkType || 2 == this.networkType || 5 == this.networkType;
        }
    }

    public void addListener(NetworkChangeListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.contains(listener)) {
                // Adding the same listener twice throws instead of being ignored.
                throw new IllegalStateException("already exists");
            } else {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(NetworkChangeListener listener) {
        synchronized (this.listeners) {
            // Removing a listener that is not registered does nothing.
            if (!this.listeners.isEmpty()) {
                this.listeners.remove(listener);
            }
        }
    }

    private void notifyListeners() {
        synchronized (this.listeners) {
            if (this.listeners.isEmpty()) {
                return;
            }
        }

        synchronized (this.listeners) {
            // Each task carries this value, so a listener sees the type as of this change even if
            // another change lands before its task runs.
            int currentNetType = this.networkType;
            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                NetworkChangeListener listener = (NetworkChangeListener) iterator.next();
                // Null entries in the list are skipped rather than posted.
                if (listener != null) {
                    HandlerFactory.post(0, new NotifyTask(listener, currentNetType));
                }
            }
        }
    }

    private static class NotifyTask implements Runnable {
        NetworkChangeListener listener;
        int type;

        NotifyTask(NetworkChangeListener listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        public void run() {
            this.listener.onNetworkChanged(this.type);
        }
    }

    public interface NetworkChangeListener {
        @UiThread
        void onNetworkChanged(int networkType);
    }

    private final class ConnectivityReceiver extends BroadcastReceiver {
        final Runnable refreshRunnable = new Runnable() {
            public void run() {
                NetworkMonitor.this.refreshOrReset();
            }
        };

        private ConnectivityReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // The broadcast callback itself does no reading; it posts the refresh to
            // HandlerFactory queue 2.
            HandlerFactory.post(2, this.refreshRunnable);
        }
    }
}
