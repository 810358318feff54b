/*
 * Supplies the InfoEyes core with app-side services: AES helpers, delayed execution, identifiers,
 * a client summary, event forwarding to ApmReporterKt and a lazily built config. Most methods
 * delegate to other singletons. scheduleEventNames and reportStats do nothing, and logEvent only
 * does work in debug builds.
 */
package app.player;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.infoeyes.InfoEyesConfig;
import com.bilibili.lib.infoeyes.InfoEyesCore;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.AppSettings;

public class InfoEyesDelegate implements InfoEyesCore.InfoEyesDelegate {
    /**
     * Built on the first getConfig call and then reused, so later changes to AppSettings are not
     * seen.
     */
    private InfoEyesConfig infoEyes = null;

    @Override
    public String sign(String message, String key, String iv) {
        // Encrypts the message with AES under the given key and IV and returns Base64 text.
        return AesCipher.encryptToBase64(message, key, iv);
    }
    @Override
    public byte[] signBytes(String message, String key, String iv) {
        // Returns the AES decryption of the message as raw bytes.
        return AesCipher.decrypt(message, key, iv);
    }

    @Override
    public void runDelayed(Runnable runnable, long delay) {
        HandlerFactory.postDelayed(1, runnable, delay);
    }

    @Override
    public String getUrl() {
        return BuvidProvider.getInstance().resolveBuvid();
    }

    @Override
    public String getAppSecret() {
        // Each call builds a fresh pipe-separated ClientInfo summary (mid|version|net|oid).
        return ClientInfo.buildSummary();
    }

    @Override
    public void scheduleEventNames(String... eventNames) {
    }

    @Override
    public void reportStats(int pid, Map<String, Integer> groupStats) {
    }

    @Override
    public int getPid() {
        return 13;
    }

    @Override
    public long getFirstStartTime() {
        return DeviceIdStore.getInstance().getTimestamp();
    }

    @Override
    public String getChannelId() {
        return BiliConfig.getAppKey();
    }

    @Override
    public void logEvent(int tag, String message) {
        if (AppSettings.isDebug()) {
            Application context = AppHolder.getApplication();
            // Returns early when no Application has been registered yet.
            if (null == context) {
                return;
            }
            Map<String, String> properties = new HashMap<>();
            properties.put("code", String.valueOf(tag));
            if (!TextUtils.isEmpty(message)) {
                // Messages longer than 100 characters are cut. For example, a 250-character
                // message keeps characters 0 to 99.
                final int valueMaxLength = 100;
                String value = message.length() > valueMaxLength ? message.substring(0, valueMaxLength) : message;
                properties.put("cause", value);
            }
        }
    }

    @Override
    public long getServerTime() {
        // Uses the device clock, so the value follows any local clock change.
        return System.currentTimeMillis();
    }

    @Override
    public InfoEyesConfig getConfig() {
        if (null == infoEyes) {
            infoEyes = new InfoEyesConfig.Builder()
                    .setDebug(AppSettings.isDebug())
                    .setMaxAge(AppSettings.getMaxAge())
                    .setMaxEvents(AppSettings.getMaxEvents())
                    .build();
        }

        return infoEyes;
    }

    @Override
    public String getDeviceId() {
        Application context = AppHolder.getApplication();
        return DeviceIdentifier.getDeviceId(context);
    }

    @Override
    public void reportEvent(@NonNull Map<String, String> properties) {
        ApmReporterKt.reportEvent(properties);
    }
}
