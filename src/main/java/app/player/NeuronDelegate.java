/*
 * Feeds the Neuron reporting layer with device ids, account, app version, network and carrier
 * data. It routes tracking calls to EventTracker4, events and exceptions to ApmReporterKt, and
 * exceptions also to Bugly. The NeuronConfig is built on first request and cached in a field,
 * while mid, version and operator are read again on every call.
 */
package app.player;

import android.app.Application;
import android.support.annotation.NonNull;

import com.bilibili.api.BiliConfig;
import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import tv.danmaku.bili.AppSettings;

public class NeuronDelegate implements ConfigManager.Delegate {
    private NeuronConfig config = null;

    @Override
    public String getDeviceId() {
        return DeviceIdentifier.getDeviceId(BiliContext.getApplication());
    }

    @Override
    public String getBuvid() {
        return BuvidProvider.getInstance().resolveBuvid();
    }

    @Override
    public String getEnvBuvid() {
        return DeviceIdFacade.getEnvBuvid();
    }

    @Override
    public String getAppKey() {
        return BiliConfig.getAppKey();
    }

    @Override
    public int getPlatformId() {
        return 1;
    }

    @Override
    public long getFirstStartTime() {
        return DeviceIdStore.getInstance().getTimestamp();
    }

    @Override
    public void trackEvent(@NonNull String pageUniqueName, int lifecycle, @NonNull Map<String, String> extras) {
        EventTracker4.trackEvent(pageUniqueName, lifecycle, extras);
    }

    @Override
    public NeuronConfig getConfig() {
        if (config == null) {
            // Upload is always disabled here. Every other field is taken from AppSettings at the
            // moment of the first call and then kept.
            config = new NeuronConfig.Builder()
                    .setAppId(AppSettings.getAppId())
                    .setChannel(AppSettings.getChannel())
                    .setAppVersion(AppSettings.getAppVersion())
                    .setOsVersion(AppSettings.getOsVersion())
                    .setDeviceModel(AppSettings.getDeviceModel())
                    .setScreenSize(AppSettings.getScreenSize())
                    .setNetworkType(AppSettings.getNetworkType())
                    .setCarrier(AppSettings.getCarrier())
                    .setLanguage(AppSettings.getLanguage())
                    .setTimezone(AppSettings.getTimezone())
                    .setUploadEnabled(false)
                    .setSessionId(AppSettings.getSessionId())
                    .build();
        }
        return config;
    }

    @Override
    public String getMid() {
        long mid = BiliAccount.getInstance(BiliContext.getApplication()).getMid();
        // A mid of zero or below becomes an empty string, the same rule ClientInfo applies.
        return mid > 0 ? String.valueOf(mid) : "";
    }

    @Override
    public String getAppVersion() {
        // Used when no Application exists yet. getVersionName falls back to the same string if its
        // package lookup throws.
        String versionName = "5.47.0";
        Application context = BiliContext.getApplication();
        if (context != null) {
            versionName = AppInfoUtils.getVersionName(context);
        }
        return versionName;
    }

    @Override
    public int getBuildCode() {
        return Foundation.obtain().getAppInfo().getVersionCode();
    }

    @Override
    public int getNetworkType() {
        return NetworkMonitor.getInstance().getNetworkType();
    }

    @Override
    public String getSimOperator() {
        String simOperator = "";
        Application context = BiliContext.getApplication();
        try {
            simOperator = AppInfoUtils.getSimOperator(context);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return simOperator;
    }

    @Override
    public String getAbTestSnapshot() {
        return AbTestManager.getSnapshot();
    }

    @Override
    public void reportEvent(@NonNull Map<String, String> properties) {
        ApmReporterKt.reportEvent(properties);
    }

    @NonNull
    @Override
    public String getConfigVersion() {
        return String.valueOf(BLConfig.requireEnabledConfig().getVersion());
    }

    @NonNull
    @Override
    public String getFingerprint() {
        return DeviceIdFacade.getFingerprint();
    }

    @Override
    public void reportException(@NonNull Throwable throwable, @NonNull Map<String, String> extras) {
        ApmReporterKt.reportException(throwable, extras);
        // If the extras hold no eventId, the value is null and the message reads "eventId = null".
        String pageUniqueName = extras.get("eventId");
        // Wrapping keeps the original throwable as the cause, so its stack travels with the Bugly
        // report.
        Exception cause = new Exception("Unparcel failed, eventId = " + pageUniqueName, throwable);
        CrashReport.postCatchedException(cause);
    }

    @Override
    public boolean isGzipPostEnabled() {
        // Defaults to true when the neuron_post_gzip key is absent from the enabled config.
        return BLConfig.requireEnabledConfig().get("neuron_post_gzip", true);
    }
}
