/*
 * Works out the device CPU type by reading the machine field from the system C library's ELF
 * header, then maps it to a small internal code cached in a static field. The 64-bit library is
 * used when a reported ABI is 64-bit and that file is readable; otherwise the 32-bit path is read.
 * hasSixtyFourBitAbi combines getSupportedAbis with isSixtyFourBitAbi, and isX86 is built on
 * detectArch.
 */
package app.player;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuArch {
    /**
     * The value 1 means not yet detected, and detectArch reuses the cache only when it holds some
     * other value.
     */
    private static int cachedArch;

    static {
        cachedArch = 1;
    }

    /**
     * If the file cannot be read or its machine value is not one of the five listed, cachedArch
     * stays 1 and is returned, so the file is read again on the next call.
     */
    public static synchronized int detectArch() {
        int i = 0;
        synchronized (CpuArch.class) {
            if (cachedArch != 1) {
                i = cachedArch;
            } else {
                File libc = null;
                if (hasSixtyFourBitAbi()) {
                    File libc64 = new File(Environment.getRootDirectory(), "lib64/libc.so");
                    if (libc64.canRead()) {
                        libc = libc64;
                    }
                }
                if (libc == null) {
                    libc = new File(Environment.getRootDirectory(), "lib/libc.so");
                }
                if (libc.canRead()) {
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(libc, "r");
                        // e_machine field of the ELF header, little-endian
                        raf.seek(18);
                        byte[] bytes = new byte[2];
                        raf.readFully(bytes);
                        // The two bytes are combined low byte first: bytes 40 and 0 give 40, which
                        // the switch maps to 2.
                        i = ((bytes[1] & 255) << 8) | (bytes[0] & 255);
                    } catch (FileNotFoundException ex) {
                        ErrorReporter2.report(ex);
                    } catch (IOException ex2) {
                        ErrorReporter2.report(ex2);
                    } finally {
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (IOException ex3) {
                                ErrorReporter2.report(ex3);
                            }
                        }
                    }
                }
                switch (i) {
                    case 3:
                        cachedArch = 3;
                        break;
                    case 8:
                        cachedArch = 4;
                        break;
                    case 40:
                        cachedArch = 2;
                        break;
                    case 62:
                        cachedArch = 6;
                        break;
                    case 183:
                        cachedArch = 5;
                        break;
                    default:
                        break;
                }
                i = cachedArch;
            }
        }
        return i;
    }

    public static String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        }
        // Before Lollipop only the primary and secondary ABI can be reported. isSixtyFourBitAbi
        // turns a null entry into an empty string, so such an entry counts as not 64-bit.
        return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
    }

    public static boolean hasSixtyFourBitAbi() {
        boolean z = false;
        for (String abi : getSupportedAbis()) {
            if (isSixtyFourBitAbi(abi)) {
                z = true;
                break;
            }
        }
        return z;
    }

    public static boolean isSixtyFourBitAbi(String abi) {
        if (abi == null) {
            abi = "";
        } else {
            // Lowercasing lets "ARM64-V8A" match as well as "arm64-v8a".
            abi = abi.toLowerCase();
        }
        return TextUtils.equals(abi, "arm64-v8a") || TextUtils.equals(abi, "x86_64");
    }

    public static boolean isX86() {
        int arch = detectArch();
        // Codes 3 and 6 are produced by detectArch's switch from machine values 3 and 62.
        return 3 == arch || 6 == arch;
    }
}
