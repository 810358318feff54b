/*
 * Produces a device identifier and caches it in memory. When the cache is empty, getBuvid hands a
 * task to HandlerFactory. That task takes the stored secondary ID or, failing that, builds a new
 * one with generateBuvid and stores it back through DeviceIdStore.setBuvid. All reads and writes
 * of the cache happen under the class lock. generateBuvid picks the first usable hardware-derived
 * value and tags it with a two-letter prefix naming its source.
 */
package app.player;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.biliid.utils.IdUtils;

public final class BuvidGenerator {

    private static class InstanceHolder {

        private static final BuvidGenerator instance = new BuvidGenerator();
    }

    private BuvidGenerator() {
    }

    public static final BuvidGenerator getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Empty means not yet resolved. Only the task started in getBuvid ever fills it.
     */
    private String cachedBuvid = "";

    public String getBuvid() {
        String cache = "";
        synchronized (BuvidGenerator.class) {
            if (!TextUtils.isEmpty(cachedBuvid)) {
                cache = cachedBuvid;
            }
        }

        // The cache is read again right after the task is handed off. If the task has not finished
        // by then, this call returns an empty string and a later call returns the filled value.
        if (TextUtils.isEmpty(cache)) {
            //优先级为：次ID -> 新生成的ID
            HandlerFactory.execute(2, () -> {
                String secondaryId = IdUtils.INSTANCE.sanitizeId(DeviceIdStore.getInstance().getSecondaryId());
                if (!TextUtils.isEmpty(secondaryId)) {
                    synchronized (BuvidGenerator.class) {
                        cachedBuvid = secondaryId;
                    }
                } else {
                    // Upper-cased here, so a stored generated ID and the returned one match
                    // exactly.
                    String randomBuvid = BuvidGenerator.generateBuvid().toUpperCase();
                    synchronized (BuvidGenerator.class) {
                        cachedBuvid = randomBuvid;
                        if (!TextUtils.isEmpty(cachedBuvid)) {
                            // setBuvid writes the slot that getSecondaryId reads, so on the next
                            // cold start the same ID is found instead of a new one being
                            // generated.
                            DeviceIdStore.getInstance().setBuvid(cachedBuvid);
                        }
                    }
                }
            });

            synchronized (BuvidGenerator.class) {
                cache = cachedBuvid;
            }
        }

        return cache;
    }

    @NonNull
    public static String generateBuvid() {
        Application application = BiliContext.getApplication();
        String sn = DeviceIdReader.getSn(application);
        // Sources are tried in order: serial number, Wi-Fi MAC, Android ID, then a stored UUID.
        // Each must be non-empty and pass its IdValidator check. The prefixes XZ, XY, XX and XW
        // record which source was used.
        if (!TextUtils.isEmpty(sn) && IdValidator.isValidSn(sn)) {
            String hash = HashUtils.md5(sn);
            return "XZ" + extractSample(hash) + hash;
        }
        String wifiMac = MacAddressReader.getWifiMac(application);
        if (!TextUtils.isEmpty(wifiMac) && IdValidator.isValidMac(wifiMac)) {
            String hash = HashUtils.md5(wifiMac);
            return "XY" + extractSample(hash) + hash;
        }
        String androidId = DeviceIdReader.getAndroidId(application);
        if (!TextUtils.isEmpty(androidId) && IdValidator.isValidAndroidId(androidId)) {
            String hash = HashUtils.md5(androidId);
            return "XX" + extractSample(hash) + hash;
        }
        //使用uuid，然后将-去掉
        String uuid = DeviceIdStore.getInstance().getUuid().replace("-", "");
        // getUuid creates and persists a UUID when none is stored, so this branch always has a
        // value. A standard 36-character UUID minus its four dashes leaves 32 characters.
        return "XW" + extractSample(uuid) + uuid;
    }

    /**
     * Takes the characters at indexes 2, 12 and 22. For a 32-character input the ID is the
     * 2-letter prefix plus 3 sampled characters plus 32, 37 in all. Any input shorter than 23
     * characters gives "000".
     */
    private static String extractSample(@NonNull String imei) {
        String buvidTempSample = "000";
        try {
            buvidTempSample = "" + imei.charAt(2) + imei.charAt(12) + imei.charAt(22);
        } catch (IndexOutOfBoundsException ignored) {
        }
        return buvidTempSample;
    }
}
