/*
 * Lazily creates and caches per-application services keyed by a string name. getService builds the
 * config, account, sentinel or WebView-preload object on first request through abstract or
 * overridable factory methods, and the typed getters cast its result. getService and
 * getMissEvanService are both synchronized on the instance, so concurrent first requests share one
 * object. The WebView-preload factory reads the config service, which works inside the lock
 * because Java monitors are reentrant.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.app.Application;

import app.player.ConfigProvider;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.opd.app.core.accountservice.AccountService;
import com.bilibili.opd.app.sentinel.SentinelClient;

import tv.danmaku.android.log.BLog;

public abstract class ServiceManager {
    protected final Application application;
    private ConfigProvider config;
    private AccountService account;
    private com.bilibili.opd.app.sentinel.SentinelClient sentinel;
    private WebViewPreloadConfig webViewPreload;
    private MissEvanService missEvan;

    public ServiceManager(Application application) {
        this.application = application;
    }

    /**
     * Names compare case-sensitively. A factory that returns null is retried on the next call,
     * since its field stays null. Unknown names, including null, are logged and yield null.
     */
    public synchronized Object getService(String service) {
        if ("config".equals(service)) {
            if (config == null) {
                config = createConfig();
            }
            return config;
        } else if ("account".equals(service)) {
            if (account == null) {
                account = createAccountService();
            }
            return account;
        } else if ("sentinel".equals(service)) {
            if (sentinel == null) {
                sentinel = createSentinel();
            }
            return sentinel;
        } else if ("webViewPreload".equals(service)) {
            if (webViewPreload == null) {
                webViewPreload = createWebViewPreloadConfig();
            }
            return webViewPreload;
        } else {
            BLog.e("unknown service \"" + service + "\"");
        }

        return null;
    }

    public AccountService getAccountService() {
        return (AccountService) getService("account");
    }

    public ConfigProvider getConfig() {
        return (ConfigProvider) getService("config");
    }

    public SentinelClient getSentinel() {
        return (SentinelClient) getService("sentinel");
    }

    public WebViewPreloadConfig getWebViewPreloadConfig() {
        return (WebViewPreloadConfig) getService("webViewPreload");
    }

    /**
     * "missEvan" is not a name getService knows, so this getter is the only way to reach it; it
     * shares getService's lock.
     */
    public synchronized MissEvanService getMissEvanService() {
        if (missEvan == null) {
            missEvan = new MissEvanService();
        }
        return missEvan;
    }

    /**
     * Subclasses supply the concrete services; each factory runs under the instance lock from
     * getService.
     */
    protected abstract ConfigProvider createConfig();

    protected abstract com.bilibili.opd.app.sentinel.SentinelClient createSentinel();

    protected abstract AccountService createAccountService();

    /**
     * Starts from the WebViewPreloadConfig.DEFAULT values and overrides only keys present in the
     * "webPreload" config section. For example, a section holding just maxPoolSize keeps the
     * default strategy, switch and interval.
     */
    protected WebViewPreloadConfig createWebViewPreloadConfig() {
        JSONObject webPreloadObj = getConfig().getSection("webPreload");
        int maxPoolSize = WebViewPreloadConfig.DEFAULT.maxPoolSize;
        int netWorkStrategy = WebViewPreloadConfig.DEFAULT.netWorkStrategy;
        boolean preloadSwitch = WebViewPreloadConfig.DEFAULT.preloadSwitch;
        int expiredInterval = WebViewPreloadConfig.DEFAULT.expiredInterval;
        // A missing section leaves every value at its default.
        if (webPreloadObj != null) {
            try {
                if (webPreloadObj.containsKey("maxPoolSize")) {
                    maxPoolSize = webPreloadObj.getIntValue("maxPoolSize");
                }
                if (webPreloadObj.containsKey("netWorkStrategy")) {
                    netWorkStrategy = webPreloadObj.getIntValue("netWorkStrategy");
                }
                if (webPreloadObj.containsKey("preloadSwitch")) {
                    preloadSwitch = webPreloadObj.getBooleanValue("preloadSwitch");
                }
                if (webPreloadObj.containsKey("expiredInterval")) {
                    expiredInterval = webPreloadObj.getIntValue("expiredInterval");
                }
            } catch (Throwable tr){
                ErrorReporter2.report(tr);
            }
        }
        return WebViewPreloadConfig.newBuilder().setMaxPoolSize(maxPoolSize).setNetWorkStrategy(netWorkStrategy)
            .setPreloadSwitch(preloadSwitch).setExpiredInterval(expiredInterval).build();
    }
}
