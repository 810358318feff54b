/*
 * Builds a per-device identifier string and keeps it both in memory and in default shared
 * preferences. getDeviceId checks its static field, then the stored preference, and only then
 * calls getFallbackDeviceId. That method has buildDeviceKey join the Wi-Fi MAC, Bluetooth address,
 * eMMC serial and board name with '|' separators, and scrambles the result with encodeKey. Each
 * hardware lookup keeps its result in a static field and returns it without another read while
 * that field is non-null.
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

public class DeviceIds {
    private static String macAddress = null;
    private static String emmcSerial = null;
    private static String platformId = null;

    /**
     * Tries its sources in order: a system property, the WifiManager connection info, the first
     * line of /sys/class/net/<wifi.interface>/address, and finally a scan of NetworkInterface
     * entries matching that interface name. Each attempt assigns the field, so an exception
     * returns whatever the last step stored. Once the sysfs read runs, the field is non-null,
     * because readFirstLine never returns null. That value, even an empty string, is then returned
     * by every later call without retrying.
     */
    public static synchronized String getMacAddress(Context context) {
        try {
            // already cached
            if (macAddress != null) {
                return macAddress;
            }
            macAddress = SystemProperties.getProperty("wlan.lge.wifimac");
            if (macAddress.length() > 0) {
                return macAddress;
            }
            if (context != null) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddress = wifiInfo.getMacAddress();
                        if (!"".equals(macAddress)) {
                            return macAddress;
                        }
                    }
                }
            }

            // An unset interface name becomes empty, giving the path /sys/class/net//address.
            String interfaceName = SystemProperties.getProperty("wifi.interface");
            if (TextUtils.isEmpty(interfaceName)) {
                interfaceName = "";
            }

            macAddress = FileReadUtils.readFirstLine(new File("/sys/class/net/" + interfaceName + "/address"));
            if (TextUtils.isEmpty(macAddress)) {
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = networkInterfaces.nextElement();
                        if (networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                            byte[] hardwareAddress = networkInterface.getHardwareAddress();
                            // A matching interface without a hardware address ends the scan,
                            // leaving the empty sysfs result in place.
                            if (hardwareAddress == null) {
                                break;
                            } else {
                                StringBuilder buf = new StringBuilder();
                                for (byte ch : hardwareAddress) {
                                    buf.append(String.format("", ch));
                                }

                                if (buf.length() > 0) {
                                    buf.deleteCharAt(buf.length() - 1);
                                }
                                macAddress = buf.toString();
                            }
                        }
                    }
                } catch (SocketException e) {
                    ErrorReporter2.report(e);
                }
            }
            return macAddress;
        } catch (Exception ignored) {
            return macAddress;
        }
    }

    private static synchronized String getEmmcSerial() {
        if (emmcSerial != null) {
            return emmcSerial;
        }
        emmcSerial = EmmcSerialReader.getEmmcSerial();
        return emmcSerial;
    }

    private static synchronized String getPlatformId() {
        if (platformId != null) {
            return platformId;
        }
        platformId = Build.BOARD;
        return platformId;
    }

    /**
     * Accepts only 12-character strings that are not one repeated character: "a1b2c3d4e5f6"
     * passes, while "000000000000" or an 11-character value fails.
     */
    private static boolean isUsableMac(String value) {
        if (value == null || value.length() != 12) {
            return false;
        }
        char ch = value.charAt(0);
        for (int i = 1; i < value.length(); i++) {
            if (ch != value.charAt(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The result has four fields joined by three '|' separators. A field is left empty when its
     * source is missing, or, for the two addresses, when it fails isUsableMac. With nothing usable
     * the key is exactly "|||".
     */
    static String buildDeviceKey(Context context) {
        StringBuffer keyBuffer = new StringBuffer();

        String mac = getMacAddress(context);
        if (mac != null) {
            mac = mac.replaceAll("", "").toLowerCase();
            if (isUsableMac(mac)) {
                keyBuffer.append(mac);
            }
        }
        keyBuffer.append('|');

        String bt = SystemProperties.getProperty("persist.service.bdroid.bdaddr");
        if (bt.length() > 0) {
            bt = bt.replaceAll("", "").toLowerCase();
            if (isUsableMac(bt)) {
                keyBuffer.append(bt);
            }
        }
        keyBuffer.append('|');

        String eMMCSerial = getEmmcSerial();
        if (eMMCSerial != null) {
            keyBuffer.append(eMMCSerial.toLowerCase());
        }
        keyBuffer.append('|');

        String platform = getPlatformId();
        if (platform != null) {
            keyBuffer.append(platform.toLowerCase());
        }

        return keyBuffer.toString();
    }

    /**
     * Because buildDeviceKey emits three separators, a length below 4 means all four fields came
     * back empty. Only in that case is the identifier built from ANDROID_ID followed by
     * Build.MODEL.
     */
    static String getFallbackDeviceId(Context context) {
        String deviceKey = buildDeviceKey(context);
        String deviceId;
        if (deviceKey.length() < 4) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
            deviceId += StringUtils.nullToEmpty(Build.MODEL);
        } else {
            deviceId = deviceKey;
        }
        return encodeKey(deviceId);
    }

    /**
     * Process-wide copy of the final identifier, filled from preferences or by computing it.
     * getDeviceId is not synchronized, so concurrent first calls may each compute and store it.
     */
    private static String deviceId = null;
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value takes priority over recomputing, so the identifier stays the same across
        // restarts even if the hardware readings change.
        deviceId = pref.getString("persist.c.bl.did", null);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = getFallbackDeviceId(context);
        // apply writes asynchronously; the in-memory field already holds the value for this
        // process.
        pref.edit().putString("persist.c.bl.did", deviceId).apply();
        return deviceId;
    }

    /**
     * Perform a mathematical transformation of the input string
     */
    @VisibleForTesting
    static String encodeKey(String source) {
        // Uses the platform default charset. The first byte is XORed with the low 8 bits of the
        // byte count, then each byte is XORed with the already-transformed byte before it, so each
        // output byte depends on all earlier input. Example: "ab" is 0x61 0x62 with length 2; byte
        // 0 becomes 0x63 and byte 1 becomes 0x63^0x62 = 0x01. An empty source has no bytes[0], so
        // the call throws before the try block.
        byte[] bytes = source.getBytes();
        bytes[0] = (byte) (bytes[0] ^ (bytes.length & 0xff));
        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte) ((bytes[i - 1] ^ bytes[i]) & 0xff);
        }
        try {
            // Encodes as URL-safe Base64 without padding or line breaks; if encoding throws, the
            // untransformed source is returned instead.
            return new String(Base64.encode(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (Exception ignored) {
        }
        return source;
    }
}
