/*
 * Builds a device identifier and keeps it stable across runs. getDeviceId checks the in-memory
 * value, then default SharedPreferences, and only then calls buildFallbackId. That method joins
 * Wi-Fi MAC, Bluetooth address, storage id and serial number with '|', switches to android_id plus
 * model when all four parts are empty, and scrambles the result with encodeId. Each hardware
 * lookup stores its result in a static field, so later calls reuse it.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;

import com.bilibili.commons.StringUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceIdentifier {

    private static String wifiMac = null;
    private static String storageId = null;
    private static String serialNumber = null;
    private static String deviceId = null;

    public static synchronized String getWifiMac(Context context) {
        try {
            if (wifiMac != null) {
                return wifiMac;
            }
            // Sources are tried in order: a vendor property, the connected Wi-Fi info, the sysfs
            // address file of the interface named by wifi.interface, then the matching
            // NetworkInterface.
            wifiMac = SystemProperties.getProperty("wlan.lge.wifimac");
            if (wifiMac.length() > 0) {
                return wifiMac;
            }
            if (context != null) {
                WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(
                        "wifi");

                if (mgr != null) {
                    WifiInfo info = mgr.getConnectionInfo();

                    if (info != null) {
                        wifiMac = info.getMacAddress();

                        // A null MAC passes this check and is returned as is; only an empty one
                        // falls through to the sysfs lookup.
                        if (!"".equals(wifiMac)) {
                            return wifiMac;
                        }
                    }
                }
            }
            String wlan = SystemProperties.getProperty("wifi.interface");
            if (TextUtils.isEmpty(wlan)) {
                wlan = "";
            }

            // readFirstLine yields "" for a missing or unreadable file, which sends control into
            // the NetworkInterface scan below.
            wifiMac = FileUtils2.readFirstLine(new File("/sys/class/net/" + wlan + "/address"));


            if (TextUtils.isEmpty(wifiMac)) {
                try {
                    Enumeration<NetworkInterface> networkInterfaces;
                    networkInterfaces = NetworkInterface
                            .getNetworkInterfaces();
                    // The loop keeps going after a match, and a match with no hardware address
                    // stops the scan.
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = networkInterfaces.nextElement();
                        if (networkInterface.getName().equalsIgnoreCase(wlan)) {
                            byte[] mac = networkInterface.getHardwareAddress();
                            if (mac == null) {
                                break;
                            }
                            StringBuilder sb = new StringBuilder();
                            for (byte macbyte : mac) {
                                sb.append(String.format("", macbyte));
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            wifiMac = sb.toString();
                        }
                    }
                } catch (SocketException e) {
                    ErrorLogger2.log(e);
                }
            }
            return wifiMac;

        } catch (Exception e) {
            return wifiMac;
        }
    }

    private static synchronized String getStorageId() {
        if (storageId != null) {
            return storageId;
        } else {
            // readEmmcSerial never returns null, so after the first call this cache always hits.
            storageId = EmmcSerialReader3.readEmmcSerial();
            return storageId;
        }
    }

    private static synchronized String getSerialNumber() {
        if (serialNumber != null) {
            return serialNumber;
        } else {
            // readSerialNumber can return null, so when no serial is found the lookup repeats on
            // every call.
            serialNumber = SerialNumberReader.readSerialNumber();
            return serialNumber;
        }
    }

    /**
     * Accepts only 12-character values that are not one repeated character, e.g. "a1b2c3d4e5f6"
     * passes and "000000000000" fails.
     */
    private static boolean isNotRepeatedMac(String addr) {
        if (addr == null || addr.length() != 12)
            return false;
        char first = addr.charAt(0);
        for (int i = 1; i < addr.length(); i++) {
            if (first != addr.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    static String buildDeviceInfo(Context context) {
        StringBuffer infoBuf = new StringBuffer();

        String mac = getWifiMac(context);
        if (mac != null) {
            mac = mac.replaceAll("", "").toLowerCase();
            if (isNotRepeatedMac(mac))
                infoBuf.append(mac);
        }
        // Separators are always appended, so the result is at least "|||" (3 characters) even when
        // every part is missing.
        infoBuf.append('|');

        String bleMac = SystemProperties.getProperty("persist.service.bdroid.bdaddr");
        if (bleMac.length() > 0) {
            bleMac = bleMac.replaceAll("", "").toLowerCase();
            if (isNotRepeatedMac(bleMac))
                infoBuf.append(bleMac);
        }
        infoBuf.append('|');

        String sid = getStorageId();
        if (sid != null) {
            infoBuf.append(sid.toLowerCase());
        }
        infoBuf.append('|');

        String scn = getSerialNumber();
        if (scn != null) {
            infoBuf.append(scn.toLowerCase());
        }

        return infoBuf.toString();
    }

    static String buildFallbackId(Context context) {
        String info = buildDeviceInfo(context);
        // A length under 4 means all four parts were empty, e.g. "|||".
        if (info.length() < 4) {
            String androidid = Settings.Secure.getString(context.getContentResolver(), "android_id");
            info = androidid + "" + StringUtils.normalize(Build.MODEL);
        }
        return encodeId(info);
    }

    public static String getDeviceId(Context context) {

        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Reading the stored value first keeps the id unchanged even if hardware lookups later
        // return something different.
        deviceId = sp.getString("persist.c.bl.did", null);
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        deviceId = buildFallbackId(context);
        // apply() writes asynchronously, while the static field already serves later calls.
        sp.edit().putString("persist.c.bl.did", deviceId).apply();

        return deviceId;
    }

    @VisibleForTesting
    static String encodeId(String str) {
        // Callers always pass at least one byte here. For "abc" (length 3): 0x61^0x03=0x62, then
        // 0x62^0x62=0x00, then 0x00^0x63=0x63.
        byte[] bytes = str.getBytes();
        // chain each byte with the previous one, seeded by the length, then URL-safe Base64
        bytes[0] ^= (byte) (bytes.length & 0xff);
        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte) ((bytes[i - 1] ^ bytes[i]) & 0xff);
        }
        try {
            return new String(Base64.encode(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (Exception e) {
            return str;
        }
    }
}
