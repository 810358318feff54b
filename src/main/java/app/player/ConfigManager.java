package app.player;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.Locale;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * The event reporter's settings and its way out to the app: the app hands in a Delegate (the
 * device, account and app facts, and where its own errors and traces go); until then the defaults
 * stand and errors go to the log.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final NeuronConfig DEFAULT_CONFIG = new NeuronConfig.Builder().build();

    @Nullable
    private volatile Delegate delegate;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(@NonNull Delegate delegate) {
        this.delegate = delegate;
    }

    @NonNull
    public NeuronConfig getConfig() {
        Delegate d = delegate;
        NeuronConfig config = d == null ? null : d.getConfig();
        return config == null ? DEFAULT_CONFIG : config;
    }

    /** Polls every 30 s, backing off up to 60 s; batches of 50 halve towards 30 below 80% success. */
    @NonNull
    public TrafficConfig getTrafficConfig() {
        return new TrafficConfig(30, 60, 50, 30, 80, getConfig().debug);
    }

    @NonNull
    public PublicHeader getPublicHeader() {
        Delegate d = delegate;
        return new PublicHeader(getConfig().sessionId, "android", Build.VERSION.SDK_INT,
                d == null ? 0 : d.getNetworkType(), String.valueOf(Build.MODEL),
                d == null ? "" : String.valueOf(d.getSimOperator()), Locale.getDefault().toString(),
                d == null ? "" : String.valueOf(d.getAppVersion()));
    }

    public void reportError(@NonNull Throwable t, @NonNull Map<String, String> extras) {
        Delegate d = delegate;
        if (d != null) {
            d.reportException(t, extras);
        } else {
            BLog.e("neuron.config", "error " + extras + ": " + t);
        }
    }

    public void trace(@NonNull String eventId, int lifecycle, @NonNull Map<String, String> fields) {
        Delegate d = delegate;
        if (d != null) {
            d.trackEvent(eventId, lifecycle, fields);
        }
    }

    public void traceConsume(@NonNull Map<String, String> trace) {
        Delegate d = delegate;
        if (d != null) {
            d.reportEvent(trace);
        }
    }

    public interface Delegate {
        String getDeviceId();

        String getBuvid();

        String getEnvBuvid();

        String getAppKey();

        int getPlatformId();

        long getFirstStartTime();

        void trackEvent(@NonNull String pageUniqueName, int lifecycle, @NonNull Map<String, String> extras);

        NeuronConfig getConfig();

        String getMid();

        String getAppVersion();

        int getBuildCode();

        int getNetworkType();

        String getSimOperator();

        String getAbTestSnapshot();

        void reportEvent(@NonNull Map<String, String> properties);

        @NonNull
        String getConfigVersion();

        @NonNull
        String getFingerprint();

        void reportException(@NonNull Throwable throwable, @NonNull Map<String, String> extras);

        boolean isGzipPostEnabled();
    }
}
