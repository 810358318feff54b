package com.bilibili.norraria.playercore.android.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * The CPU's floating-point features, read once from the "Features" line of /proc/cpuinfo. A 64-bit
 * ARM core ("asimd", "fp") has both; an unreadable file gives neither.
 */
public final class CpuFeatureInfo {
    private static CpuFeatureInfo instance;

    private final boolean neon;
    private final boolean vfp;

    private CpuFeatureInfo(String features) {
        neon = features.contains(" neon") || features.contains(" asimd");
        vfp = features.contains(" vfp") || features.contains(" fp");
    }

    public static synchronized CpuFeatureInfo getInstance() {
        if (instance == null) {
            instance = new CpuFeatureInfo(readFeatures());
        }
        return instance;
    }

    public boolean hasNeon() {
        return neon;
    }

    public boolean hasVfp() {
        return vfp;
    }

    private static String readFeatures() {
        StringBuilder features = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("features") && lower.indexOf(':') > 0) {
                    features.append(' ').append(lower.substring(lower.indexOf(':') + 1).trim()).append(' ');
                }
            }
        } catch (IOException ignored) {
            // no /proc/cpuinfo: no features
        }
        return features.toString().replaceAll("\\s+", "  ");
    }
}
