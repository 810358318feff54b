/*
 * Finds an eMMC device serial under sysfs once and caches it, holding a class-level lock for the
 * whole lookup. It scans each entry of /sys/bus/mmc/devices, lists that entry's block
 * subdirectory, and stops at the first child whose name matches a fixed string. It returns that
 * device's serial file and name file joined by "@". A missing or empty directory, or no match,
 * caches and returns an empty string, so the scan runs at most once.
 */
package app.player;

import java.io.File;

public class EmmcSerialReader2 {

    /**
     * Null means not searched yet. An empty string means the search ran and found nothing.
     */
    static String emmcSerialCache = null;

    public static String readEmmcSerial() {
        synchronized (EmmcSerialReader2.class) {
            if (emmcSerialCache != null) return emmcSerialCache;
            File blockDir = new File("/sys/bus/mmc/devices");
            if (!blockDir.exists()) {
                emmcSerialCache = "";
                return emmcSerialCache;
            }
            File[] children = blockDir.listFiles();
            if (children == null || children.length == 0) {
                emmcSerialCache = "";
                return emmcSerialCache;
            }
            for (File blockDevice : children) {
                // Reassigning children does not disturb the outer loop, because a for-each over an
                // array evaluates the array expression only once.
                children = new File(blockDevice, "block").listFiles();
                if (children != null && children.length != 0) {
                    for (File child : children) {
                        if (child.getName().equals("")) {
                            emmcSerialCache = SystemFileReader.readFirstLine(new File(blockDevice, "serial")) + "@" + SystemFileReader.readFirstLine(new File(blockDevice, "name"));
                            if (emmcSerialCache.startsWith("")) {
                                emmcSerialCache = emmcSerialCache.substring(2);
                            }
                            return emmcSerialCache;
                        }
                    }
                }
            }
            emmcSerialCache = "";
            return emmcSerialCache;
        }
    }
}
