package com.bilibili.lib.mod.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * The older way of telling the CPU: from the processor lines of /proc/cpuinfo rather than from the
 * ABI the system prefers. Read once.
 */
public final class ModCpuLegacyUtils {

    public enum ARCH {
        ARM, ARM64, X86, UNKNOWN
    }

    private static ARCH arch;

    private ModCpuLegacyUtils() {
    }

    public static synchronized ARCH getArch() {
        if (arch == null) {
            arch = parse(readCpuInfo());
        }
        return arch;
    }

    public static boolean isX86() {
        return getArch() == ARCH.X86;
    }

    static ARCH parse(String cpuInfo) {
        if (cpuInfo.contains("GenuineIntel") || cpuInfo.contains("AuthenticAMD")) {
            return ARCH.X86;
        } else if (cpuInfo.contains("AArch64") || cpuInfo.contains("aarch64")) {
            return ARCH.ARM64;
        } else if (cpuInfo.contains("ARM")) {
            return ARCH.ARM;
        }
        return ARCH.UNKNOWN;
    }

    private static String readCpuInfo() {
        try {
            return new String(Files.readAllBytes(new File("/proc/cpuinfo").toPath()), Charset.forName("UTF-8"));
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
