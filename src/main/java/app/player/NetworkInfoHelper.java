package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.lib.httpdns.HttpDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * The app client's DNS: the HTTP DNS answer a host has in cache while that service is on, else
 * the system's. The address each host last resolved to is kept for the network reports; a
 * network change forgets them and the HTTP DNS cache, whose answers belong to the old network.
 */
public final class NetworkInfoHelper implements Dns {
    private static final Map<String, String> RESOLVED = new ConcurrentHashMap<>();

    public NetworkInfoHelper(Context context) {
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        HttpDns httpDns = HttpDns.getInstance();
        List<InetAddress> addresses = httpDns != null && httpDns.isEnabled() ? httpDns.getCachedAddresses(hostname) : null;
        if (addresses == null || addresses.isEmpty()) {
            addresses = Dns.SYSTEM.lookup(hostname);
        }
        RESOLVED.put(hostname, addresses.get(0).getHostAddress());
        return addresses;
    }

    public void onNetworkChanged() {
        RESOLVED.clear();
        HttpDns httpDns = HttpDns.getInstance();
        if (httpDns != null) {
            httpDns.clearCache();
        }
    }

    /** The address that the host last resolved to, or null. */
    @Nullable
    public static String resolveHost(String host) {
        return host == null ? null : RESOLVED.get(host);
    }
}
