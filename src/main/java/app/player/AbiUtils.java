/*
 * Answers which CPU instruction sets the device can run by scanning the list from getSupportedAbis
 * with exact string matches. The named checks all delegate to hasAbi, and is64Bit is true as soon
 * as any listed ABI is one of the two 64-bit names accepted by is64BitAbi.
 */
package app.player;

import android.os.Build;

import com.bilibili.commons.StringUtils;

public class AbiUtils {

    public static boolean isArmeabiV7a() {
        return hasAbi("armeabi-v7a");
    }

    public static boolean isX86() {
        return hasAbi("x86");
    }

    public static boolean isX86_64() {
        return hasAbi("x86_64");
    }

    public static boolean isArm64V8a() {
        return hasAbi("arm64-v8a");
    }

    /**
     * Exact, case-sensitive match against each listed ABI; StringUtils.equals keeps a null entry
     * from throwing.
     */
    public static boolean hasAbi(String abi) {
        boolean hasAbi = false;
        final String[] abis = getSupportedAbis();
        for (String supported : abis) {
            if (StringUtils.equals(supported, abi)) {
                hasAbi = true;
                break;
            }
        }
        return hasAbi;
    }

    public static boolean is64Bit() {
        boolean is64Bit = false;
        final String[] abis = getSupportedAbis();
        for (String abi : abis) {
            if (is64BitAbi(abi)) {
                is64Bit = true;
                break;
            }
        }
        return is64Bit;
    }

    /**
     * Before Lollipop only the primary and secondary ABI fields exist, so the list has exactly two
     * entries and the second may be empty.
     */
    public static String[] getSupportedAbis() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Build.SUPPORTED_ABIS
                : new String[] {Build.CPU_ABI, Build.CPU_ABI2};
    }

    /**
     * A null or empty name is never 64-bit; only "arm64-v8a" and "x86_64" count.
     */
    public static boolean is64BitAbi(final String abi) {
        return !StringUtils.isEmpty(abi) &&
                (StringUtils.equals(abi, "arm64-v8a") ||
                 StringUtils.equals(abi, "x86_64"));
    }
}
