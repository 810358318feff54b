/*
 * Looks up a hardware serial number. It reads the USB gadget sysfs file first, then a prioritised
 * list of system properties, and takes the first value that is not one repeated character. Only a
 * success is cached, so when nothing qualifies it returns null and searches again on the next
 * call.
 */
package app.player;

import java.io.File;

public class SerialNumberReader {

    private static String cachedSerialNumber = null;

    /**
     * For example, "A" and "AAAA" fail and "A1" passes; a one-character value never enters the
     * loop.
     */
    private static boolean isValidSerial(String serial) {
        if (serial != null && serial.length() != 0) {
            char c = serial.charAt(0);
            for (int i = 1; i < serial.length(); i++) {
                if (c != serial.charAt(i))
                    return true;
            }
            return false;
        }
        return false;
    }

    public static synchronized String readSerialNumber() {
        if (cachedSerialNumber != null) {
            return cachedSerialNumber;
        }
        String scn = FileUtils2
                .readFirstLine(new File("/sys/class/android_usb/android0/iSerial"));
        if (isValidSerial(scn)) {
            cachedSerialNumber = scn;
            return cachedSerialNumber;
        }
        String[] props = {"ro.serialno", "ro.boot.serialno", "", "gsm.baseband.imei",
                "gsm.sim.imei", "persist.radio.device.imei", "ro.aliyun.clouduuid",
                "ril.barcode"};
        for (String prop : props) {
            String sn = SystemProperties.getProperty(prop);
            if (sn != null && sn.length() != 0) {
                // Property values are trimmed before validation, so the cached serial has no
                // surrounding whitespace, matching the sysfs value that readFirstLine already
                // trims.
                sn = sn.trim();
                if (isValidSerial(sn)) {
                    cachedSerialNumber = sn;
                    return cachedSerialNumber;
                }
            }
        }
        return null;
    }
}
