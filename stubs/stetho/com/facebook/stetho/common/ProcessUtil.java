package com.facebook.stetho.common;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for Stetho (the Chrome DevTools bridge, not served): the name of this process, read from
 * /proc/self/cmdline as Stetho does.
 */
public final class ProcessUtil {
    private static String processName;

    private ProcessUtil() {
    }

    public static synchronized String getProcessName() {
        if (processName == null) {
            try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
                byte[] buf = new byte[256];
                int n = in.read(buf);
                int end = 0;
                while (end < n && buf[end] != 0) {
                    end++;
                }
                processName = new String(buf, 0, Math.max(end, 0), "UTF-8");
            } catch (IOException e) {
                processName = "";
            }
        }
        return processName;
    }
}
