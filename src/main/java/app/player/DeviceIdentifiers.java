/*
 * Builds a device identifier from hardware sources and keeps it. getDeviceId returns the copy held
 * in memory, or else the one saved in default shared preferences, or else computes a new one with
 * getHashedDeviceId and saves it. The computation joins the Wi-Fi MAC, a Bluetooth address
 * property, the eMMC serial and a hardware serial with '|' in buildIdentityString. When all four
 * parts are empty it uses the Android ID and the device model instead, and in both cases the
 * string goes through encodeIdentifier. Each hardware lookup stores its result in a static field
 * after the first call.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;

import com.bilibili.commons.StringUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceIdentifiers {

    private static String cachedMacAddress = null;


    /**
     * Tries four sources in order: a system property, the WifiManager connection info, the first
     * line of the sysfs address file for the Wi-Fi interface, and a scan of network interfaces by
     * name. Once any step has stored a non-null value in the cache, later calls return it at once,
     * even if it is empty. Any exception returns whatever the cache holds.
     */
    public static synchronized String getWifiMacAddress(Context context) {
        String macResult = null;
        try {
            if (cachedMacAddress != null) {
                return cachedMacAddress;
            }
            cachedMacAddress = SystemProperties.getProperty("wlan.lge.wifimac");
            if (cachedMacAddress.length() > 0) {
                return cachedMacAddress;
            }
            if (context != null) {
                Context applicationContext = context.getApplicationContext();
                WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        cachedMacAddress = wifiInfo.getMacAddress();
                        if (!"".equals(cachedMacAddress)) {
                            return cachedMacAddress;
                        }
                    }
                }
            }
            String interfaceName = SystemProperties.getProperty("wifi.interface");
            // A missing interface property becomes an empty name, so the sysfs path and the
            // interface scan below still run without a null.
            if (TextUtils.isEmpty(interfaceName)) {
                interfaceName = "";
            }
            cachedMacAddress = SystemFileReader.readFirstLine(new File("/sys/class/net/" + interfaceName + "/address"));
            if (TextUtils.isEmpty(cachedMacAddress)) {
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface nif = networkInterfaces.nextElement();
                        if (nif.getName().equalsIgnoreCase(interfaceName)) {
                            byte[] macBytesArray = nif.getHardwareAddress();
                            if (macBytesArray == null) {
                                return cachedMacAddress;
                            }
                            StringBuilder macStringBuilder = new StringBuilder();
                            for (byte b : macBytesArray) {
                                macStringBuilder.append(String.format("", b));
                            }
                            if (macStringBuilder.length() > 0) {
                                macStringBuilder.deleteCharAt(macStringBuilder.length() - 1);
                            }
                            cachedMacAddress = macStringBuilder.toString();
                        }
                    }
                } catch (SocketException e) {
                    ErrorLogger2.report(e);
                }
            }
            macResult = cachedMacAddress;
        } catch (Exception ignored) {
            // A failure in any step returns whatever an earlier step had stored, which may be
            // null.
            macResult = cachedMacAddress;
        }
        return macResult;
    }


    /**
     * Null means not looked up yet. Access goes through the synchronized getter.
     */
    private static String cachedEmmcSerial = null;

    private static synchronized String getEmmcSerial() {
        if (cachedEmmcSerial != null) {
            return cachedEmmcSerial;
        }
        cachedEmmcSerial = EmmcSerialReader2.readEmmcSerial();
        return cachedEmmcSerial;
    }

    private static String cachedHardwareId = null;

    private static synchronized String getHardwareId() {
        if (cachedHardwareId != null) {
            return cachedHardwareId;
        }
        cachedHardwareId = DeviceSerial.getSerialNumber();
        return cachedHardwareId;
    }

    /**
     * Accepts only 12-character strings whose characters are not all the same. For example,
     * "000000000000" is rejected and "a1b2c3d4e5f6" is accepted.
     */
    private static boolean isPlausibleMacAddress(String mac) {
        if (mac == null || mac.length() != 12) {
            return false;
        }
        char first = mac.charAt(0);
        for (int i = 1; i < mac.length(); i++) {
            if (first != mac.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result always holds three '|' separators, even when a part is rejected or missing. For
     * example, a device with only an eMMC serial gives "||serial|".
     */
    static String buildIdentityString(Context context) {
        StringBuffer deviceId = new StringBuffer();
        String wifiMacAddress = getWifiMacAddress(context);
        if (wifiMacAddress != null) {
            wifiMacAddress = wifiMacAddress.replaceAll("", "").toLowerCase();
            if (isPlausibleMacAddress(wifiMacAddress)) {
                deviceId.append(wifiMacAddress);
            }
        }
        // The separator is appended whether or not the MAC was kept, so each part stays in a fixed
        // position.
        deviceId.append('|');
        String bluetoothAddress = SystemProperties.getProperty("persist.service.bdroid.bdaddr");
        if (bluetoothAddress.length() > 0) {
            bluetoothAddress = bluetoothAddress.replaceAll("", "").toLowerCase();
            if (isPlausibleMacAddress(bluetoothAddress)) {
                deviceId.append(bluetoothAddress);
            }
        }
        deviceId.append('|');
        String emmcSerial = getEmmcSerial();
        if (emmcSerial != null) {
            deviceId.append(emmcSerial.toLowerCase());
        }
        deviceId.append('|');
        String hardwareId = getHardwareId();
        if (hardwareId != null) {
            deviceId.append(hardwareId.toLowerCase());
        }
        return deviceId.toString();
    }

    static String getHashedDeviceId(Context context) {
        String rawId = buildIdentityString(context);
        StringBuilder finalId = new StringBuilder();
        // Three separators are always present, so a length below 4 means every hardware part came
        // out empty.
        if (rawId.length() < 4) {
            // no hardware identifier was found, fall back to the Android ID and the device model
            finalId.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            finalId.append("");
            finalId.append(StringUtils.orEmpty(Build.MODEL));
            rawId = finalId.toString();
        }
        return encodeIdentifier(rawId);
    }

    private static String cachedDeviceId = null;

    /**
     * The in-memory copy is checked first, then the saved preference. A newly computed id is
     * written back so the same value is returned on later launches.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        SharedPreferences settings = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
        cachedDeviceId = settings.getString("persist.c.bl.did", null);
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        cachedDeviceId = getHashedDeviceId(context);
        settings.edit().putString("persist.c.bl.did", cachedDeviceId).apply();
        return cachedDeviceId;
    }


    @VisibleForTesting
    static String encodeIdentifier(String src) {
        byte buf[] = src.getBytes();
        // xor each byte with the previous one before encoding
        final int len = buf.length;
        buf[0] ^= (byte) (len & 0xff);
        for (int i = 1; i < len; ++i) {
            buf[i] = (byte) ((buf[i - 1] ^ buf[i]) & 0xff);
        }

        try {
            byte[] raw = Base64.encode(buf, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            return new String(raw);
        } catch (Exception e) {
            return src;
        }
    }

}
