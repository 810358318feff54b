/*
 * Entry point for the device ID module, and reset must run before anything else. reset passes the
 * delegate to BiliIdManager, loads the persisted stores and first-start flag through
 * DeviceIdStore.initialize, starts fingerprint collection and sets up the OAID helper when needed.
 * The getters then delegate to BuvidGenerator, EnvBuvidProvider and BuvidFingerprint.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.bilibili.lib.biliid.internal.fingerprint.BuvidFingerprint;
import com.bilibili.lib.biliid.internal.fingerprint.OaidHelper;
import com.bilibili.lib.biliid.utils.BiliIdManager;

public final class DeviceIdFacade {

    /**
     * 初始化
     *
     * @param delegate 供业务侧实现的委托
     */
    public static void reset(BiliIdManager.Delegate delegate) {
        BiliIdManager.initialize(delegate);
    	DeviceIdStore.initialize();

        BuvidFingerprint.start();

        // OAID set-up runs only when the helper reports that a refresh is needed for this context.
        if (OaidHelper.needsVersionRefresh(delegate.getContext())) OaidHelper.init(delegate.getContext());
    }

    /**
     * @return buvid
     */
    public static String getBuvid() {
        // Follows BuvidGenerator's order (secondary ID, then generated), not the primary-first
        // order of BuvidProvider. It may return empty while the background lookup is pending.
        return BuvidGenerator.getInstance().getBuvid();
    }

    /**
     * @return env buvid
     */
    public static String getEnvBuvid() {
        return EnvBuvidProvider.getInstance().getBuvid();
    }

    @NonNull
    public static String getFingerprint() {
        return BuvidFingerprint.getFingerprint();
    }

    @VisibleForTesting
    @NonNull
    public static String getFingerprintSeed() {
        return BuvidFingerprint.INSTANCE.getBuvidLocalSafe();
    }

    @VisibleForTesting
    @Nullable
    public static String getFingerprintToken() {
        return BuvidFingerprint.INSTANCE.getBuvidServerSafe();
    }
}
