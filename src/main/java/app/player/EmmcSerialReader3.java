/*
 * Finds a storage serial under /sys/bus/mmc/devices by scanning each device's block folder for a
 * matching block name, then joining its serial and name files with "@". The class lock and static
 * cache make the scan run once; an empty string is cached when nothing is found.
 */
package app.player;

import java.io.File;

public class EmmcSerialReader3 {

    static String cachedSerial = null;

    public static String readEmmcSerial() {
        synchronized (EmmcSerialReader3.class) {
            if (cachedSerial != null) {
                return cachedSerial;
            }
            File folder = new File("/sys/bus/mmc/devices");
            if (!folder.exists()) {
                // Caching "" marks the lookup as done, so later calls return immediately instead
                // of rescanning.
                cachedSerial = "";
                return cachedSerial;
            }
            File[] files = folder.listFiles();
            if (files != null && files.length != 0) {
                for (File mmc : files) {
                    // listFiles returns null when a device has no block folder, and such devices
                    // are skipped.
                    File[] blocks = new File(mmc, "block").listFiles();
                    if (blocks == null || blocks.length == 0) {
                        continue;
                    }
                    for (File blk : blocks) {
                        if (blk.getName().equals("")) {
                            cachedSerial = FileUtils2.readFirstLine(new File(mmc, "serial")) +
                                    "@" + FileUtils2.readFirstLine(new File(mmc, "name"));
                            if (cachedSerial.startsWith("")) {
                                cachedSerial = cachedSerial.substring(2);
                            }
                            return cachedSerial;
                        }
                    }
                }
                cachedSerial = "";
                return cachedSerial;
            } else {
                cachedSerial = "";
                return cachedSerial;
            }
        }
    }
}
