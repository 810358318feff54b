/*
 * Resolves the ID that is handed to ClientIdStore, using the same lazy background lookup as
 * BuvidGenerator but with one more level. A stored primary ID wins over the secondary ID, and only
 * when both are empty is a new ID generated and saved. The cache is read and written under the
 * class lock.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.api.ClientIdStore;
import com.bilibili.lib.biliid.utils.IdUtils;

public final class BuvidProvider {

    private static class InstanceHolder {

        private static final BuvidProvider instance = new BuvidProvider();
    }

    private BuvidProvider() {
    }

    public static final BuvidProvider getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Once non-empty, it is returned directly with no further lookup and no further ClientIdStore
     * update.
     */
    private String cachedBuvid = "";

    private int cacheVersion = -1;

    public String resolveBuvid() {
        String cache = "";
        synchronized (BuvidProvider.class) {
            if (!TextUtils.isEmpty(cachedBuvid)) {
                cache = cachedBuvid;
            }
        }

        if (TextUtils.isEmpty(cache)) {
            //优先级为：主ID -> 次ID -> 新生成的ID
            HandlerFactory.execute(2, () -> {
                String localBuvid = IdUtils.INSTANCE.sanitizeId(DeviceIdStore.getInstance().getPrimaryId());
                if (!TextUtils.isEmpty(localBuvid)) {
                    synchronized (BuvidProvider.class) {
                        cachedBuvid = localBuvid;
                    }
                } else {
                    String serverBuvid = IdUtils.INSTANCE.sanitizeId(DeviceIdStore.getInstance().getSecondaryId());

                    if (!TextUtils.isEmpty(serverBuvid)) {
                        synchronized (BuvidProvider.class) {
                            cachedBuvid = serverBuvid;
                        }
                    } else {
                        String randomBuvid = BuvidGenerator.generateBuvid().toUpperCase();
                        synchronized (BuvidProvider.class) {
                            cachedBuvid = randomBuvid;
                            if (!TextUtils.isEmpty(cachedBuvid)) {
                                // Saved into the secondary slot, so the second branch finds it on
                                // the next start unless a primary ID has been stored by then.
                                DeviceIdStore.getInstance().setBuvid(cachedBuvid);
                            }
                        }
                    }
                }
            });

            synchronized (BuvidProvider.class) {
                cache = cachedBuvid;
            }

            // Runs on every call that found the cache empty, passing whatever the cache holds
            // after the hand-off. That value can still be empty.
            applyToApi(cache);
        }

        return cache;
    }

    private void applyToApi(@Nullable String id) {
        ClientIdStore.setClientId(id);
    }
}
