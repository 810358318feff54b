/*
 * Finds a serial-like device string, first from the USB gadget iSerial file and then from a fixed
 * list of system properties, taking the first candidate that passes isValidSerial. A found value
 * is cached for the process; when none is found, null is returned and nothing is cached, so the
 * next call searches again.
 */
package app.player;

import java.io.File;

public class UsbSerialReader {
    private static String cachedSerial = null;

    /**
     * Rejects null, empty strings and strings of one repeated character such as "0000000"; a
     * one-character string is also rejected because the loop never runs.
     */
    private static boolean isValidSerial(String sn) {
        if (sn != null && sn.length() != 0) {
            char ch = sn.charAt(0);
            for (int i = 1; i < sn.length(); ++ i) if (ch != sn.charAt(i)) return true;
        }

        return false;
    }

    public static synchronized String getUsbSerial() {
        if (cachedSerial != null) return cachedSerial;

        String sn = SystemFileReader.readFirstLine(new File("/sys/class/android_usb/android0/iSerial"));
        if (isValidSerial(sn)) {
            cachedSerial = sn;
            return cachedSerial;
        }

        String[] properties = {
                "ro.serialno",
                "ro.boot.serialno",
                "",
                "gsm.baseband.imei",
                "gsm.sim.imei",
                "persist.radio.device.imei",
                "ro.aliyun.clouduuid",
                "ril.barcode"
        };
        int len = properties.length;
        for (int i = 0; i < len; ++ i) {
            sn = SystemProperties.getProperty(properties[i]);
            if (sn != null && sn.length() != 0) {
                // Trimming first keeps surrounding spaces out of the repeated-character test, so "
                // 000" is rejected once it becomes "000".
                sn = sn.trim();
                if (isValidSerial(sn)) {
                    cachedSerial = sn;
                    return cachedSerial;
                }
            }
        }

        return null;
    }
}
