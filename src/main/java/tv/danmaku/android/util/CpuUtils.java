package tv.danmaku.android.util;

import android.content.Context;
import android.os.Build;

/**
 * The CPU architecture the app runs as, read from the ABI the system prefers for it.
 */
public final class CpuUtils {
    public enum ARCH {
        ARM("arm"), ARM64("arm64"), X86("x86"), X86_64("x86_64"), UNKNOWN("unknown");

        public final String value;

        ARCH(String value) {
            this.value = value;
        }
    }

    private CpuUtils() {
    }

    public static ARCH getArch(Context context) {
        String[] abis = Build.SUPPORTED_ABIS;
        String abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
        if (abi == null) {
            return ARCH.UNKNOWN;
        }
        if (abi.startsWith("arm64")) {
            return ARCH.ARM64;
        } else if (abi.startsWith("armeabi")) {
            return ARCH.ARM;
        } else if (abi.equals("x86_64")) {
            return ARCH.X86_64;
        } else if (abi.equals("x86")) {
            return ARCH.X86;
        }
        return ARCH.UNKNOWN;
    }
}
