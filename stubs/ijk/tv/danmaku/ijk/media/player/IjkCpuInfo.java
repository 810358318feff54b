/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): the name of the device's CPU, which the engine reads from the kernel.
 */
package tv.danmaku.ijk.media.player;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class IjkCpuInfo {
    /** The "Hardware" line of /proc/cpuinfo, else the build's hardware name. */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("Hardware")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // no kernel file here: the build's name stands
        }
        return Build.HARDWARE;
    }
}
