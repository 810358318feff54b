/*
 * Serves an ID read from the shared "environment.pub" environment data, cached in memory under the
 * class lock. The read is handed to HandlerFactory and nothing is written back. As long as no ID
 * is found, each call returns empty and schedules another read.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.biliid.internal.storage.external.PersistEnv;

public class EnvBuvidProvider {

    private static class InstanceHolder {

        private static final EnvBuvidProvider instance = new EnvBuvidProvider();
    }

    private EnvBuvidProvider() {
    }

    public static final EnvBuvidProvider getInstance() {
        return InstanceHolder.instance;
    }

    private String cachedBuvid = "";

    public String getBuvid() {
        String cache = "";
        synchronized (EnvBuvidProvider.class) {
            if (!TextUtils.isEmpty(cachedBuvid)) {
                cache = cachedBuvid;
            }
        }

        if (TextUtils.isEmpty(cache)) {
            HandlerFactory.execute(2, () -> {
                String envBuvid = readEnvBuvid();

                // Null or empty results leave the cache untouched, which is what lets later calls
                // retry.
                if (!TextUtils.isEmpty(envBuvid)) {
                    synchronized (EnvBuvidProvider.class) {
                        cachedBuvid = envBuvid;
                    }
                }
            });

            synchronized (EnvBuvidProvider.class) {
                cache = cachedBuvid;
            }
        }

        return cache;
    }

    @Nullable
    private String readEnvBuvid() {
        PersistEnv persistEnv = EnvReader.readCommonEnv("environment.pub");
        // A missing environment maps to an empty string. The buvid field itself may still be null,
        // which the caller's isEmpty check covers.
        return persistEnv == null ? "" : persistEnv.buvid;
    }
}
