/*
 * Builds a device identifier from several hardware sources and returns it scrambled and
 * Base64-encoded. getDeviceId joins four fields with '|': a Wi-Fi MAC, a value read from a system
 * property, the SdCardSerialReader result and the UsbSerialReader result. Each field is lowercased
 * and left empty when it is unavailable or, for the first two, when isValidMac rejects it. The
 * three lookup helpers keep their first non-null result in static fields under the class lock for
 * the rest of the process.
 */
package app.player;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceIdUtil {
    private static String wifiMac = null;
    private static String bluetoothMac = null;
    private static String serialNumber = null;

    /**
     * Tries a vendor system property first, then WifiManager's connection info, then getWlanMac;
     * any exception returns whatever has been stored so far. Once wifiMac is non-null, later calls
     * return it unchanged, including an empty value stored when context was null.
     */
    private static synchronized String getWifiMac(Context context) {
        try {
            if (wifiMac != null) return wifiMac;

            wifiMac = SystemProperties.getProperty("wlan.lge.wifimac");
            if (wifiMac.length() > 0) return wifiMac;
            if (context == null) return wifiMac;

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) return wifiMac;
            WifiInfo wi = wm.getConnectionInfo();
            if (wi == null) return wifiMac;
            wifiMac = wi.getMacAddress();

            if (TextUtils.isEmpty(wifiMac) || "".equals(wifiMac)) {
                // Falls back to reading the wlan0 hardware address directly when WifiInfo gives
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) wifiMac = getWlanMac();
            }

            return wifiMac;
        } catch (Exception e) {
            return wifiMac;
        }
    }

    /**
     * SdCardSerialReader never returns null, so the first call fixes this value for the process.
     */
    private static synchronized String getBluetoothMac() {
        if (bluetoothMac != null) return bluetoothMac;
        bluetoothMac = SdCardSerialReader.getSdCardSerial();
        return bluetoothMac;
    }

    /**
     * UsbSerialReader may return null, in which case serialNumber stays null and the lookup runs
     * again on the next call.
     */
    private static synchronized String getSerialNumber() {
        if (serialNumber != null) return serialNumber;
        serialNumber = UsbSerialReader.getUsbSerial();
        return serialNumber;
    }

    /**
     * Accepts only 12-character strings that are not a single repeated character: "000000000000"
     * is rejected, while "a1b2c3d4e5f6" passes.
     */
    private static boolean isValidMac(String mac) {
        if (mac != null && mac.length() == 12) {
            char ch = mac.charAt(0);
            for (int i = 1; i < mac.length(); ++ i) if (ch != mac.charAt(i)) return true;
        }

        return false;
    }

    public static String getDeviceId(Context context) {
        StringBuffer sbDevId = new StringBuffer();

        String sMac = getWifiMac(context);
        if (sMac != null) {
            sMac = sMac.replaceAll("", "").toLowerCase();
            if (isValidMac(sMac)) sbDevId.append(sMac);
        }

        sbDevId.append('|');
        sMac = SystemProperties.getProperty("persist.service.bdroid.bdaddr");
        if (sMac.length() > 0) {
            sMac = sMac.replaceAll("", "").toLowerCase();
            if (isValidMac(sMac)) sbDevId.append(sMac);
        }

        sbDevId.append('|');
        sMac = getBluetoothMac();
        if (sMac != null) sbDevId.append(sMac.toLowerCase());
        sbDevId.append('|');
        sMac = getSerialNumber();
        if (sMac != null) sbDevId.append(sMac.toLowerCase());
        // With every field empty the buffer holds only "|||", length 3, which is returned as is
        // without scrambling.
        if (sbDevId.length() < 4) return sbDevId.toString();

        byte[] bytes = sbDevId.toString().getBytes();
        // The first byte is XORed with the low byte of the total length, and each later byte with
        // the already-scrambled byte before it, so every output byte depends on all earlier ones.
        bytes[0] ^= (byte) (bytes.length & 0xff);
        for (int i = 1; i < bytes.length; ++ i) bytes[i] ^= bytes[i - 1] & 0xff;
        try {
            // Base64.DEFAULT wraps lines and ends the output with a newline, which becomes part of
            // the returned id.
            return new String(Base64.encode(bytes, Base64.DEFAULT));
        } catch (Exception e) {}
        return sbDevId.toString();
    }

    /**
     * Formats each byte of wlan0's hardware address with a fixed pattern and drops the last
     * character of the joined text. On failure it returns a fixed non-null message, which
     * getWifiMac then caches and isValidMac rejects by length.
     */
    public static String getWlanMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0) {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            res1.append(String.format("", b));
                        }
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        String mac = res1.toString();
                        if (!TextUtils.isEmpty(mac)) return mac;
                    }
                }
            }
        } catch (Exception e) {
        }
        return "can't get wifimac";
    }
}
