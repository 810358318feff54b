package tv.danmaku.videoplayer.core.android.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's CPU as /proc/cpuinfo tells it: an ARM CPU gives its implementer code (0x41 ARM,
 * 0x51 Qualcomm, 0x56 Marvell...), any other CPU only its name. Read once.
 */
public class CpuId {
    private static CpuFeatures cpuInfo;

    public static class CpuFeatures {
        private final String name;

        CpuFeatures(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class ArmCpuInfo extends CpuFeatures {
        private final int implementer;

        ArmCpuInfo(String name, int implementer) {
            super(name);
            this.implementer = implementer;
        }

        public int getImplementer() {
            return implementer;
        }
    }

    public static synchronized CpuFeatures getCpuInfo() {
        if (cpuInfo == null) {
            String name = "";
            int implementer = -1;
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String key = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (implementer < 0 && "CPU implementer".equals(key)) {
                        implementer = Integer.decode(value);
                    } else if (name.isEmpty() && ("Hardware".equals(key) || "model name".equals(key))) {
                        name = value;
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // no readable cpuinfo: an unknown CPU
            }
            cpuInfo = implementer >= 0 ? new ArmCpuInfo(name, implementer) : new CpuFeatures(name);
        }
        return cpuInfo;
    }

    /** A CPU that is not an ARM one (an x86 device), on which a side panel is placed by its x offset. */
    public static boolean isSpecialCpu() {
        return !(getCpuInfo() instanceof ArmCpuInfo);
    }
}
