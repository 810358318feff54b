/*
 * Reads device identifiers and location: the Wi-Fi MAC address, subscriber ID, IMEI, Android ID
 * and last known coordinates. The telephony and location lookups check their runtime permissions
 * first and fall back to empty strings without them. The MAC lookup tries several sources in turn
 * and keeps the first value it settles on in a static field, so later calls skip the lookup.
 */
package tv.danmaku.bili.ui.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import app.player.LocationHelper;
import app.player.LocationInfo3;
import app.player.SystemProperties;
import app.player.ErrorReporter2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfoHelper {
    /**
     * Null until getMacAddress settles on a value; any non-null value, even an empty string, is
     * returned by later calls without another lookup.
     */
    private static String cachedWifiMac = null;

    /**
     * Synchronized so concurrent first calls do not race on the cached field.
     */
    public static synchronized String getMacAddress(Context context) {
        String mac;
        try {
            if (cachedWifiMac != null) {
                mac = cachedWifiMac;
            } else {
                // A non-empty system property wins outright; otherwise the connection info from
                // WifiManager is tried.
                cachedWifiMac = SystemProperties.getProperty("wlan.lge.wifimac");
                if (cachedWifiMac.length() > 0) {
                    mac = cachedWifiMac;
                } else {
                    if (context != null) {
                        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifi != null) {
                            WifiInfo wifiInfo = wifi.getConnectionInfo();
                            if (wifiInfo != null) {
                                cachedWifiMac = wifiInfo.getMacAddress();
                                // newer systems hide the real address behind this placeholder
                                if (!"02:00:00:00:00:00".equals(cachedWifiMac)) {
                                    // A real address returns at once; the placeholder stays in the
                                    // cache field only until the sysfs read below overwrites it.
                                    return cachedWifiMac;
                                }
                            }
                        }
                    }
                    // fall back to the interface's sysfs entry, then to NetworkInterface
                    String interfaceName = SystemProperties.getProperty("wifi.interface");
                    // The interface name comes from a system property and defaults to wlan0 when
                    // that is unset or empty.
                    if (TextUtils.isEmpty(interfaceName)) {
                        interfaceName = "wlan0";
                    }
                    cachedWifiMac = readFirstLine(new File("/sys/class/net/" + interfaceName + "/address"));
                    if (TextUtils.isEmpty(cachedWifiMac)) {
                        try {
                            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                            while (nis.hasMoreElements()) {
                                NetworkInterface ni = nis.nextElement();
                                // Only the matching interface is read, and the loop keeps going
                                // after a match; a null hardware address stops the search and
                                // leaves the empty sysfs result in place.
                                if (ni.getName().equalsIgnoreCase(interfaceName)) {
                                    byte[] macBytes = ni.getHardwareAddress();
                                    if (macBytes == null) {
                                        break;
                                    }
                                    StringBuilder buf = new StringBuilder();
                                    for (byte b : macBytes) {
                                        // Java formats a negative Byte with %X as its unsigned
                                        // value, so bytes 0x0A and 0xFF give 0A:FF: and the
                                        // trailing colon is cut below, leaving 0A:FF.
                                        buf.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
                                    }
                                    if (buf.length() > 0) {
                                        buf.deleteCharAt(buf.length() - 1);
                                    }
                                    cachedWifiMac = buf.toString();
                                }
                            }
                        } catch (SocketException e) {
                            ErrorReporter2.report(e);
                        }
                    }
                    mac = cachedWifiMac;
                }
            }
        } catch (Exception e2) {
            // Any exception returns whatever the cache field holds at that moment, which may be
            // null or a value from an earlier step.
            mac = cachedWifiMac;
        }
        return mac;
    }

    /**
     * Returns the trimmed first line, or an empty string when the file is unreadable, empty or
     * fails to read.
     */
    private static String readFirstLine(File f) {
        if (!f.canRead()) {
            return "";
        }
        String interfaceName;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            interfaceName = reader.readLine();
            if (interfaceName == null) {
                interfaceName = "";
            } else {
                interfaceName = interfaceName.trim();
            }
        } catch (IOException e3) {
            ErrorReporter2.report(e3);
            interfaceName = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return interfaceName;
    }

    /**
     * Needs READ_PHONE_STATE; without it, or without a telephony service, the result is an empty
     * string.
     */
    public static String getSubscriberId(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getSubscriberId();
            }
        }
        return "";
    }

    @NonNull
    public static Pair<String, String> getLocation(Context context) {
        // Both fine and coarse location permissions must be granted before the passive provider's
        // last fix is used.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = null;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                try {
                    // Security and null pointer exceptions are swallowed, leaving location null so
                    // the helper's stored location is tried next.
                    location = manager.getLastKnownLocation("passive");
                } catch (SecurityException e) {
                } catch (NullPointerException e2) {
                }
                if (location != null) {
                    // Every branch puts longitude first, then latitude; with no fix anywhere both
                    // strings are empty, so the pair itself is never null.
                    return new Pair<>(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
                }
            }
        }
        LocationInfo3 locationInfo = LocationHelper.getInstance(context).getLastLocation();
        if (locationInfo != null) {
            return new Pair<>(String.valueOf(locationInfo.getLongitude()), String.valueOf(locationInfo.getLatitude()));
        }
        return new Pair<>("", "");
    }

    public static String getAndroidId(Context context) {
        // Read without any permission check, unlike the telephony lookups.
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Same permission and service checks as getSubscriberId, returning the device ID instead.
     */
    public static String getImei(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getDeviceId();
            }
        }
        return "";
    }
}
