package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void aConnectivityBroadcastUpdatesTheTypeAndTellsTheListeners() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        monitor.init(app);
        assertTrue(monitor.isMobile());
        assertTrue(monitor.isOnlineNetwork());

        List<Integer> heard = new ArrayList<>();
        NetworkMonitor.NetworkChangeListener listener = heard::add;
        monitor.addListener(listener);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(HandlerFactory.getLooper(2)).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) heard.get(0));
        assertTrue(monitor.isWifi());

        // No network at all: offline, whatever the cache held.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(3, monitor.fetchNetworkType());
        assertFalse(monitor.isOnlineNetwork());
        monitor.removeListener(listener);
    }
}
