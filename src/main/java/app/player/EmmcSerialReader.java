/*
 * Finds the eMMC serial by scanning /sys/bus/mmc/devices for a device whose block directory holds
 * a matching entry, and returns that device's serial and name joined by '@'. The result is kept in
 * cachedSerial under the class lock, including an empty string when nothing is found. Later calls
 * return it without rescanning.
 */
package app.player;

import java.io.File;

/**
 * Read emmc serial from file.
 */
public class EmmcSerialReader {
    static String cachedSerial = null;

    public static String getEmmcSerial() {
        synchronized (EmmcSerialReader.class) {
            if (cachedSerial != null) {
                return cachedSerial;
            }

            File file = new File("/sys/bus/mmc/devices");
            if (!file.exists()) {
                cachedSerial = "";
                return cachedSerial;
            }
            File[] devices = file.listFiles();
            if (devices == null || devices.length == 0) {
                cachedSerial = "";
                return cachedSerial;
            }

            // Devices without a readable, non-empty block directory are skipped. The first
            // matching device wins, and its result is cached even if both reads came back empty,
            // giving "@".
            for (File device : devices) {
                File[] blocks = new File(device, "block").listFiles();
                if (blocks == null || blocks.length == 0) {
                    continue;
                }
                for (File block : blocks) {
                    if (block.getName().equals("")) {
                        cachedSerial = FileReadUtils.readFirstLine(new File(device, "serial")) +
                                "@" + FileReadUtils.readFirstLine(new File(device, "name"));
                        if (cachedSerial.startsWith("")) {
                            cachedSerial = cachedSerial.substring(2);
                        }
                        return cachedSerial;
                    }
                }
            }
            cachedSerial = "";
            return cachedSerial;
        }
    }
}
