/*
 * Identifies the SoC vendor by trying three detectors in turn: known device node paths, the ARM
 * implementer value from CpuId, then hardware name substrings in /proc/iomem. getVendor caches the
 * first result, including Unknown, so detection runs only on the first call and later calls return
 * the cached value. The two lookup tables are filled in a static initializer before any detector
 * can run.
 */
package tv.danmaku.videoplayer.core.android.utils;

import app.player.ErrorReporter2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * SocID Detector
 */
public class SocId {
    /**
     * Unknown is the value every detector returns when it finds nothing, and getVendor uses it to
     * move on to the next detector.
     */
    public enum VENDOR {
        Unknown, Amlogic, Allwinner, Emulator, Hisilicon, Intel, Marvell, MediaTek, nVidia, Qualcomm, Spreadtrum, RockChips, Samsung, TI
    }

    /**
     * Both are TreeMaps, so detectors iterate keys in sorted order and the first match in that
     * order wins when several keys apply.
     */
    private static Map<String, VENDOR> devicePathVendors = null;
    private static Map<String, VENDOR> hardwareNameVendors = null;

    /**
     * Null means not yet detected; after the first getVendor call it is never null again.
     */
    private static VENDOR cachedVendor = null;

    static {
        devicePathVendors = new TreeMap<String, VENDOR>();
        devicePathVendors.put("/dev/amvideo", VENDOR.Amlogic);
        devicePathVendors.put("/dev/k3v2-seceng", VENDOR.Hisilicon);
        devicePathVendors.put("/dev/hx170dec", VENDOR.Hisilicon);
        devicePathVendors.put("/dev/hx280enc", VENDOR.Hisilicon);
        devicePathVendors.put("/dev/msocket", VENDOR.Marvell);
        devicePathVendors.put("/dev/M4U_device", VENDOR.MediaTek);
        devicePathVendors.put("/dev/msm_acdb", VENDOR.Qualcomm);
        devicePathVendors.put("/dev/smdcntl0", VENDOR.Qualcomm);
        devicePathVendors.put("/dev/s5p-smem", VENDOR.Samsung);
        devicePathVendors.put("/dev/fimg2d", VENDOR.Samsung);
        devicePathVendors.put("/dev/card0", VENDOR.Intel);
        devicePathVendors.put("/dev/nvhost-gr3d", VENDOR.nVidia);
        devicePathVendors.put("/dev/tegra-crypto", VENDOR.nVidia);

        hardwareNameVendors = new TreeMap<String, VENDOR>();
        hardwareNameVendors.put("AMLOGIC", VENDOR.Amlogic);
        hardwareNameVendors.put("aml-", VENDOR.Amlogic);
        hardwareNameVendors.put("goldfish", VENDOR.Emulator);
        hardwareNameVendors.put("s3c-", VENDOR.Samsung);
        hardwareNameVendors.put("s5p-", VENDOR.Samsung);
        hardwareNameVendors.put("exynos-", VENDOR.Samsung);
        hardwareNameVendors.put("exynos4-", VENDOR.Samsung);
        hardwareNameVendors.put("exynos5-", VENDOR.Samsung);
        hardwareNameVendors.put("sunxi-", VENDOR.Allwinner);
        hardwareNameVendors.put("sun4i-", VENDOR.Allwinner);
        hardwareNameVendors.put("langwell", VENDOR.Intel);
        hardwareNameVendors.put("tegra-", VENDOR.nVidia);
        hardwareNameVendors.put("omap-", VENDOR.TI);
        hardwareNameVendors.put("omap4-", VENDOR.TI);
        hardwareNameVendors.put("rk29-", VENDOR.RockChips);
        hardwareNameVendors.put("rk30-", VENDOR.RockChips);
    }


    private static VENDOR detectByDevicePath() {
        for (Map.Entry<String, VENDOR> item : devicePathVendors.entrySet()) {
            if (new File(item.getKey()).exists()) {
                return item.getValue();
            }
        }

        return VENDOR.Unknown;
    }

    private static VENDOR detectByCpuId() {
        CpuId.CpuFeatures cpuFeatures = CpuId.getCpuInfo();

        // Non-ARM results, and implementer values other than the two listed, fall through to
        // Unknown.
        if (cpuFeatures instanceof CpuId.ArmCpuInfo) {

            // ARM implementer code
            switch (((CpuId.ArmCpuInfo) cpuFeatures).getImplementer()) {
                case 0x51:
                    return VENDOR.Qualcomm;

                case 0x56:
                    return VENDOR.Marvell;
            }

        }

        return VENDOR.Unknown;
    }

    private static VENDOR detectByIomem() {
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            stream = new FileInputStream("/proc/iomem");
            reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()));
            String line;

            while ((line = reader.readLine()) != null) {
                // Lowercasing both the line and each key makes the substring match
                // case-insensitive, so "AMLOGIC" and "aml-" behave alike; the first line
                // containing any key decides the vendor.
                line = line.toLowerCase();

                for (Map.Entry<String, VENDOR> item : hardwareNameVendors.entrySet()) {
                    if (line.indexOf(item.getKey().toLowerCase()) >= 0) {
                        return item.getValue();
                    }
                }
            }
        } catch (IOException e) {
            // A missing or unreadable /proc/iomem is reported and the method returns Unknown.
            ErrorReporter2.report(e);
        } finally {
            // The reader and the stream are closed separately, each with its own error report, so
            // a failure closing one does not skip the other.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
        }

        return VENDOR.Unknown;
    }

    /**
     * Synchronized so concurrent first calls do not run the detectors twice; each detector is
     * reached only when the previous ones returned Unknown.
     */
    public synchronized static VENDOR getVendor() {
        if (cachedVendor != null) {
            return cachedVendor;
        }

        cachedVendor = detectByDevicePath();
        if (cachedVendor != VENDOR.Unknown) {
            return cachedVendor;
        }

        cachedVendor = detectByCpuId();
        if (cachedVendor != VENDOR.Unknown) {
            return cachedVendor;
        }

        // The iomem result is stored even when it is Unknown, which is what stops later calls from
        // detecting again.
        cachedVendor = detectByIomem();
        if (cachedVendor != VENDOR.Unknown) {
            return cachedVendor;
        }

        return VENDOR.Unknown;
    }

}
