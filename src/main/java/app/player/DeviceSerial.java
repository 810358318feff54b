/*
 * Finds a device serial number, caching the first usable value in a static field. It reads the
 * first line of the USB iSerial sysfs file, then falls back to a fixed list of system properties
 * checked in order. getSerialNumber is synchronized, so the check and store of the cache happen
 * under the class lock. When nothing usable turns up it returns null without caching it, so the
 * next call searches again.
 */
package app.player;

import java.io.File;

public class DeviceSerial {

    private static String cachedSerial = null;

    // A serial is usable when it is non-empty and not made of one repeated character.
    private static boolean isUsableSerial(String serial) {
        boolean result = true;
        // Example: "AAAA" and a one-character "A" both end as false, because the loop finds no
        // differing character; "A1" returns true at index 1.
        if (serial == null || serial.length() == 0) {
            result = false;
        } else {
            char first = serial.charAt(0);
            for (int i = 1; i < serial.length(); i++) {
                if (first != serial.charAt(i)) {
                    return true;
                }
            }
            result = false;
        }
        return result;
    }

    public synchronized static String getSerialNumber() {
        String serial = null;

        if (cachedSerial != null) {
            return cachedSerial;
        } else {
            // The sysfs line is checked as read, without trimming, unlike the property values
            // below.
            serial = SystemFileReader.readFirstLine(new File("/sys/class/android_usb/android0/iSerial"));
            if (isUsableSerial(serial)) {
                cachedSerial = serial;
                return cachedSerial;
            } else {
                // lookup property serial.
                String[] properties = {
                        "ro.serialno",
                        "ro.boot.serialno",
                        "gsm.device.sn",
                        "gsm.baseband.imei",
                        "gsm.sim.imei",
                        "persist.radio.device.imei",
                        "ro.aliyun.clouduuid",
                        "ril.barcode"
                };
                int len = properties.length;
                for (int i = 0; i < len; i++) {
                    String prop = SystemProperties.getProperty(properties[i]);
                    if (prop != null && prop.length() != 0) {
                        // Trimming happens after the empty check, so a value of only spaces trims
                        // to "" and is then rejected by isUsableSerial.
                        prop = prop.trim();
                        if (isUsableSerial(prop)) {
                            cachedSerial = prop;
                            return cachedSerial;
                        }
                    }
                }
                return null;
            }
        }
    }


}
