/*
 * Reads an identifier from the first MMC device under /sys/bus/mmc/devices whose block directory
 * holds an entry with a fixed name, joining its serial and name files as "serial@name". The
 * result, or an empty string when nothing matches, is cached in cachedSerial under the class lock,
 * so the filesystem is scanned once per process.
 */
package app.player;

import java.io.File;

public class SdCardSerialReader {
    /**
     * null means not computed yet; any non-null value, including "", is returned as is.
     */
    static String cachedSerial = null;

    public static String getSdCardSerial() {
        synchronized(SdCardSerialReader.class) {
            if (cachedSerial != null) return cachedSerial;
            File mmcDevs = new File("/sys/bus/mmc/devices");
            if (!mmcDevs.exists()) {
                cachedSerial = "";
                return cachedSerial;
            }
            File[] fldevs = mmcDevs.listFiles();
            if (fldevs == null || fldevs.length == 0) {
                cachedSerial = "";
                return cachedSerial;
            }
            for (File dev : fldevs) {
                File blockDevs = new File(dev, "block");
                File[] fldevs2 = blockDevs.listFiles();
                if (fldevs2 != null && fldevs2.length != 0) {
                    for (File dev2 : fldevs2) {
                        if (dev2.getName().equals("")) {
                            StringBuffer sbSrl = new StringBuffer();
                            sbSrl.append(SystemFileReader.readFirstLine(new File(dev, "serial"))).append('@')
                                 .append(SystemFileReader.readFirstLine(new File(dev, "name")));
                            cachedSerial = sbSrl.toString();
                            if (cachedSerial.startsWith("")) cachedSerial = cachedSerial.substring(2);
                            return cachedSerial;
                        }
                    }
                }
            }
            // No matching block device: caching the empty string stops the scan from repeating.
            cachedSerial = "";
            return cachedSerial;
        }
    }
}
