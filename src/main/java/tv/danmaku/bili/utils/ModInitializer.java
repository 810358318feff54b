/*
 * Sets up the mod resource system and listens for pushed update notices. init builds a config
 * whose store handler rewrites URLs through FreeDataManager and whose net handler supplies a
 * string from Bridge. It then initializes ModResourceProvider, and registers a receiver under id
 * 1001 that clears the mod client's cache on every message it gets.
 */
package tv.danmaku.bili.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;


import com.bilibili.base.BiliContext;
import com.bilibili.comm.bbc.service.BbcClientManager;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.biliid.internal.fingerprint.data.Bridge;
import com.bilibili.lib.mod.ModConfig;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.mod.ModResourceProvider;
import com.bilibili.lib.mod.utils.StringSuppliers;
import com.bilibili.lib.mod.utils.StringTransformers;

import tv.danmaku.android.log.BLog;

public class ModInitializer {
    public static void init(final Context context) {
        ModConfig modConfig = new ModConfig.Builder(false)
                .setNetHandler(new EmulatorChecker())
                .setStoreHandler(new FreeDataModProvider())
                .build();
        // The third argument tells the provider whether the current process is the main one.
        ModResourceProvider.init(context, modConfig, BiliContext.isMainProcess2());
        BbcClientManager.registerReceiver(1001, message -> {
            BLog.d("ModManager", "Received update notification.");
            ModResourceClient.getInstance().clearCache(context);
        });
    }

    private static class FreeDataModProvider implements StringTransformers.StringTransformer {
        @Nullable
        @Override
        public String transform(Context context, String url) {
            // The forced transform is applied to each URL, and only its transUrl field is
            // returned.
            return FreeDataManager.getInstance().transformUrlForced(context, url).transUrl;
        }
    }

    private static class EmulatorChecker implements StringSuppliers.StringSupplier {
        /**
         * An empty value means nothing has been fetched yet; it is static, so all instances share
         * it.
         */
        private static String cachedEmulator = "";

        @Override
        public String get() {
            // An empty result or a failure leaves the cache empty, so each later call tries Bridge
            // again until a non-empty value arrives.
            if (TextUtils.isEmpty(cachedEmulator)) {
                try {
                    // Any throwable is swallowed here, and the call then returns the empty cached
                    // value.
                    cachedEmulator = Bridge.INSTANCE.emulator();
                } catch (Throwable ignored) {
                }
            }
            return cachedEmulator;
        }
    }
}
