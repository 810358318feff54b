/*
 * Holds one lazily created monitoring setup for the column module: a config loader backed by a
 * server call, a sentinel client built from that config's "sentinel" section, and a start-up step
 * that prepares the loader. The client is built once, from whatever section the loader holds at
 * that moment, and then cached; values the loader hasn't yet received leave the defaults in place.
 * The client's user id then follows account changes through a subscription.
 */
package com.bilibili.column.helper;

import android.content.Context;
import android.util.SparseIntArray;

import app.player.AccountServiceImpl;
import app.player.ApiCall;
import app.player.ConfigProvider;
import app.player.ConfigLoaderImpl;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.api.ClientIdStore;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder;
import com.bilibili.opd.app.sentinel.SentinelFactory;

import java.util.List;

public class SentinelManager {
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile SentinelManager instance;
    private SentinelClient sentinelConfig;
    private ConfigProvider configLoader;
    private StartupMonitor startupMonitor;

    private SentinelManager() {

    }

    public static SentinelManager getInstance() {
        if (instance == null) {
            synchronized (SentinelManager.class) {
                if (instance == null) {
                    instance = new SentinelManager();
                }
            }
        }
        return instance;
    }

    public SentinelClient getSentinel() {
        // Built on first use and reused afterwards, so later config changes don't rebuild it.
        if (sentinelConfig == null) {
            sentinelConfig = createSentinel();
        }
        return sentinelConfig;
    }

    private SentinelClient createSentinel() {
        SparseIntArray samples = new SparseIntArray();
        // These defaults apply when no section is loaded or a key is absent.
        int debugSample = 20;
        int monitorCountSample = 20;
        int monitorRateSample = 20;
        int durationSample = 20;
        int errorSample = 100;
        int debugStackLength = 5;
        // Without a loaded section, monitoring is on only in the test environment.
        boolean enableSentinel = isTestEnvironment();

        List<String> whitelistUser = null;
        List<String> whitelistDevice = null;

        JSONObject json = getConfigLoader().getSection("sentinel");
        if (json != null) {
            try {
                monitorCountSample = json.containsKey("monitorCountSample")
                        ? json.getIntValue("monitorCountSample") : 20;
                monitorRateSample = json.containsKey("monitorRateSample") ?
                        json.getIntValue("monitorRateSample") : 20;
                durationSample = json.containsKey("durationSample") ? json.getIntValue("durationSample") : 20;
                debugSample = json.containsKey("debugSample") ? json.getIntValue("debugSample") : 20;
                errorSample = json.containsKey("errorSample") ? json.getIntValue("errorSample") : 100;
                debugStackLength = json.containsKey("debugStackLength") ? json.getIntValue("debugStackLength") : 5;
                // Unlike the other keys there is no presence check: fastjson's getIntValue gives 0
                // for a missing key, which turns monitoring off.
                enableSentinel = json.getIntValue("enableSentinel") == 1;
                whitelistUser = JSON.parseArray(json.getString("whitelistUser"), String.class);
                whitelistDevice = JSON.parseArray(json.getString("whitelistDevice"), String.class);
            } catch (Throwable e) {
                // A failure midway keeps the values read before it and the defaults for the rest.
                ErrorReporter2.report(e);
            }
        }

        // Each rate is stored under its own integer key in the map passed to setRateMap.
        samples.put(2, monitorCountSample);
        samples.put(4, monitorRateSample);
        samples.put(1, durationSample);
        samples.put(16, debugSample);
        samples.put(8, errorSample);

        SentinelConfigBuilder builtConfig = SentinelConfigBuilder.newBuilder()
                .setStackLength(debugStackLength)
                .setRateMap(samples)
                .setWhitelist(whitelistUser, whitelistDevice)
                .build();

        final AccountServiceImpl accountService = new AccountServiceImpl(getContext());
        // The user id is the account's mid at build time, as a string; the module, debug and QA
        // flags all switch on the test app key.
        final SentinelClient sentinel
                = SentinelFactory.with(getContext())
                .setClientId(ClientIdStore.getClientId())
                .setUserId(accountService.getMid() + "")
                .setModule(isTestEnvironment() ? "columnTest" : "column")
                .setConfig(builtConfig)
                .setDebug(isTestEnvironment())
                .setQaTest(isTestEnvironment())
                .setEnableSentinel(enableSentinel)
                .build();
        accountService.subscribe(new AccountListener() {
            @Override
            public void onChange(Topic topic) {
                // Tracks the account's current mid whenever the account topic changes, so events
                // follow an account change made after the client was built.
                sentinel.track(accountService.getMid() + "");
            }
        });

        return sentinel;
    }

    public ConfigProvider getConfigLoader() {
        if (configLoader == null) {
            configLoader = createConfigLoader();
        }
        return configLoader;
    }

    public StartupMonitor getStartupMonitor() {
        if (startupMonitor == null) {
            startupMonitor = new StartupMonitor();
        }
        return startupMonitor;
    }

    /**
     * The monitoring's start-up step, run once in the main process: asks the server for the column's
     * settings, so that the sentinel built later samples and switches as they say.
     */
    public final class StartupMonitor {
        /**
         * Set before prepare, so only the first start call asks for the config; if prepare throws,
         * later calls won't retry.
         */
        private boolean started;

        public void start() {
            if (!started) {
                started = true;
                getConfigLoader().prepare();
            }
        }
    }

    private ConfigProvider createConfigLoader() {
        final ColumnApiService apiService = ServiceFactory.createService(ColumnApiService.class);
        // Backed by "column_config" under the application context; createApiCall supplies the
        // request that fetches the sentinel config.
        final ConfigProvider provider = new ConfigLoaderImpl(ColumnApplication.getInstance().getApplication(), "column_config") {
            @Override
            protected ApiCall<GeneralResponse<JSONObject>> createApiCall() {
                return apiService.loadSentinelConfig();
            }

            @Override
            public void applyConfig(JSONObject json) {
                // Null json goes straight to super. If super throws on non-null json, the error is
                // reported and super is called with null instead.
                if (json != null) {
                    try {
                        super.applyConfig(json);
                        return;
                    } catch (Throwable e) {
                        ErrorReporter2.report(e);
                    }
                }
                super.applyConfig(null);
            }
        };
        return provider;
    }

    private boolean isTestEnvironment() {
        // The test environment is the one whose app key equals "test".
        return "test".equals(BiliConfig.getAppKey());
    }

    private Context getContext() {
        return ColumnApplication.getInstance().getApplication();
    }
}
