/*
 * Rewrites outgoing requests by copying them into a new builder and running the inherited
 * addHeaders overloads: the URL-only form for GET and the URL-plus-body form for POST. The
 * addCommonParams override adds the user id, the client IPv4 address as an integer, a device id
 * and fixed flags, then an access key from a static AccessKeyGetter. setAccessKeyGetter must be
 * called before any request reaches addAccessKey, which otherwise throws.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;

import okhttp3.Request;
import tv.danmaku.android.log.BLog;

public class SearchRequestInterceptor extends BaseHeaderInterceptor {
    private static final String TAG = "SearchRequestInterceptor";

    static protected AccessKeyGetter accessKeyGetter = null;

    @Override
    public Request intercept(Request request) {
        Request.Builder originalRequestBuilder = request.newBuilder();
        addHeaders(originalRequestBuilder);

        switch (request.method()) {
            case "GET":
                addHeaders(request.url(), originalRequestBuilder);
                break;
            case "POST":
                addHeaders(request.url(), request.body(), originalRequestBuilder);
                break;
            // Other methods get only the headers from the first addHeaders call.
            default:
                break;
        }
        return originalRequestBuilder.build();
    }

    @Override
    protected void addCommonParams(Map<String, String> headerMap) {
        super.addCommonParams(headerMap);
        // super runs first, so any same-named keys it set are overwritten here.
        headerMap.put("userid", getUserId());
        headerMap.put("clientip", getClientIp());
        headerMap.put("_hwid", getHwid());
        headerMap.put("highlight", "1");
        headerMap.put("device", "android");
        headerMap.put("", "");

        addAccessKey(headerMap);
    }

    /**
     * Returns "0" when no application is registered or the account lookup throws
     * IllegalArgumentException; otherwise returns the account mid as a decimal string.
     */
    String getUserId() {
        String userId = "0";
        if (AppHolder.getApplication() != null) {
            try {
                BiliAccount instance = BiliAccount.getInstance(AppHolder.getApplication());
                userId = String.valueOf(instance.getMid());
            } catch (IllegalArgumentException e) {
                BLog.e(TAG, e.getMessage());
            }
        }
        return userId;
    }

    /**
     * Returns the first non-loopback IPv4 address found across all interfaces, as the signed value
     * from ipToInt. Returns "0" when there is none or enumeration throws SocketException.
     */
    String getClientIp() {
        String localAddress = "0";

        try {
            for (final Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements(); ) {
                final Enumeration<InetAddress> addr = ifaces.nextElement().getInetAddresses();
                while (addr.hasMoreElements()) {
                    final InetAddress inetAddress = addr.nextElement();
                    final boolean isLocal = inetAddress.isLoopbackAddress();
                    if (inetAddress instanceof Inet4Address && !isLocal) {
                        return String.valueOf(ipToInt(inetAddress.getHostAddress()));
                    }
                }
            }
        } catch (SocketException e) {
            // fall back to "0"
        }
        return localAddress;
    }

    String getHwid() {
        return DeviceIdentifiers.getDeviceId(AppHolder.getApplication());
    }

    public int ipToInt(String ipAddress) throws NumberFormatException {
        final String[] parts = ipAddress.split("\\.");

        return (Integer.parseInt(parts[0]) << 24)
                + (Integer.parseInt(parts[1]) << 16)
                + (Integer.parseInt(parts[2]) << 8)
                + Integer.parseInt(parts[3]);
    }

    protected void addAccessKey(Map<String, String> params) {
        // The getter is a static shared by every instance; without one the request fails instead
        // of going out without the key.
        if (accessKeyGetter == null) {
            throw new NullPointerException("mAccessKeyGetter not set");
        }
        final String accessKey = accessKeyGetter.getAccessKey();
        // Null or empty keys are left out of the parameters.
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }
    }

    public static void setAccessKeyGetter(AccessKeyGetter getter) {
        accessKeyGetter = getter;
    }

    public interface AccessKeyGetter {
        String getAccessKey();
    }
}
