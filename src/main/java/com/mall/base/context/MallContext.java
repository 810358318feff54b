/*
 * Process-wide singleton mall business context. It is built once through createInstance, which
 * reads the X5 switch from remote config and installs two route interceptors. createRouter lazily
 * builds one ServiceManager whose overrides supply the account service, a config loader for the
 * mall config, and a sentinel monitoring client. The config loader applies the response's vo
 * section, saves home data and stores the monitor switch in preferences. The sentinel client reads
 * its sample rates, enable flag and whitelists from whatever sentinel section the config holds at
 * creation, and otherwise falls back to defaults.
 */
package com.mall.base.context;

import android.app.Application;
import android.os.Build;
import android.util.SparseIntArray;

import app.player.AccountServiceImpl;
import app.player.ApiCall;
import app.player.ConfigLoaderImpl;
import app.player.ConfigProvider;
import app.player.ErrorReporter2;
import app.player.FragmentRouteInterceptor;
import app.player.KeyValueResolver;
import app.player.ServiceFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.api.ClientIdStore;
import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.bilibili.opd.app.bizcommon.context.AppContext;
import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.bilibili.opd.app.bizcommon.context.MallIntentInterceptor;
import com.bilibili.opd.app.bizcommon.context.ServiceManager;
import com.bilibili.opd.app.core.accountservice.AccountService;
import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder;
import com.bilibili.opd.app.sentinel.SentinelFactory;
import com.mall.base.BaseModel;
import com.mall.ui.home2.HomeDataCache;

import java.util.List;

public class MallContext extends AppContext {
    /**
     * volatile is needed for the double-checked locking in createInstance, so other threads see a
     * fully constructed instance.
     */
    private static volatile MallContext instance;
    /**
     * Built on the first createRouter call and returned on every later call.
     */
    private ServiceManager sdkManager;
    private boolean x5Enabled = false;

    private int unused = 0;
    private MallContext(Application application, AppCallbacks callbacks) {
        super(callbacks, application, "bilibili", "mall");
        // The remote flag defaults to false; the null check guards the Boolean before it is
        // unboxed into the primitive field.
        Boolean x5Enable = (Boolean) BLConfig.requireEnabledConfig().get("mall_x5_enable", false);
        if (x5Enable != null){
            x5Enabled = x5Enable;
        }
        // Registered here once, because the constructor runs only once per process through
        // createInstance.
        addRouter(new FragmentRouteInterceptor());
        addRouter(new MallIntentInterceptor());
    }

    public boolean isX5Enabled() {
        return x5Enabled;
    }

    /**
     * Only the first call constructs the context; later calls return that instance and ignore
     * their arguments.
     */
    public static MallContext createInstance(Application application, AppCallbacks callbacks) {
        if (instance == null) {
            synchronized (MallContext.class) {
                if (instance == null) {
                    instance = new MallContext(application, callbacks);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until createInstance has run, which MallModule.init does; the activities and
     * MallModule read the context through this method.
     */
    public static MallContext getInstance() {
        return instance;
    }

    /** The business context of the mall: this. */
    public BizContext getBizContext() {
        return this;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public String getBizName() {
        return "bilibili";
    }

    public String getModuleName() {
        return "mall";
    }

    public int getBizVersion() {
        return 47;
    }

    /**
     * 是否为测试环境
     */
    public static boolean isTestEnv() {
        // True only when the app key is exactly test or mock_mall. It drives the sentinel
        // environment, debug, QA and default enable flags, and the hybrid runtime debug flag.
        return "test".equals(BiliConfig.getAppKey()) || "mock_mall".equals(BiliConfig.getAppKey());
    }

    @Override
    public ServiceManager createRouter() {
        // The anonymous manager and its overrides are created once and cached in sdkManager.
        if (sdkManager == null)
            sdkManager = new ServiceManager(getApplication()) {
                // Cached account service, filled lazily by getAccountServiceImpl.
                AccountServiceImpl accountService = null;

                @Override
                protected AccountService createAccountService() {
                    // Delegates to the cached instance, so repeated creation yields the same
                    // object.
                    return getAccountServiceImpl();
                }

                @Override
                public AccountService getAccountService() {
                    // Returns the base class's account service as AccountServiceImpl, so callers
                    // get the concrete type.
                    return getAccountServiceTyped();
                }

                @Override
                protected ConfigProvider createConfig() {
                    // The API proxy is created once per config loader and captured by
                    // createApiCall.
                    final ConfigApi configApi = ServiceGenerator.createService(ConfigApi.class);
                    return new ConfigLoaderImpl(MallContext.this.getApplication(), "kfc_mall_config") {
                        @Override
                        protected ApiCall<GeneralResponse<JSONObject>> createApiCall() {
                            // The home cache timestamp is read on each fetch rather than once at
                            // setup.
                            return configApi.loadConfig(HomeDataCache.getInstance().getCacheTimestamp());
                        }

                        @Override
                        public void applyConfig(JSONObject json) {
                            // A null response goes straight to the base handling and does not
                            // touch the home cache or the monitor switch.
                            if (json == null) {
                                super.applyConfig(json);
                                return;
                            }
                            try {
                                // Only the nested vo object is applied as config. Home data is
                                // saved afterwards, and the monitor section is then read through
                                // getSection.
                                super.applyConfig(json.getJSONObject("vo"));
                                HomeDataCache.getInstance().saveHomeData();
                                // apm 开关
                                JSONObject jsonObject = getSection("monitor");
                                if(jsonObject != null){
                                    // getIntValue yields 0 when monitorOpen is missing, so an
                                    // absent key stores 0 as the switch.
                                    int monitorOpen = jsonObject.getIntValue("monitorOpen");
                                    PreferenceStore preferenceStore = new PreferenceStore(MallContext.this.getApplication(),"bilibili.mall.share.preference");
                                    preferenceStore.putInt2("mall_apm_switch",monitorOpen);
                                }
                            } catch (Throwable e) {
                                // If any step here throws, the error is reported and the whole
                                // response is applied unwrapped as a fallback.
                                ErrorReporter2.report(e);
                                super.applyConfig(json);
                            }
                        }
                    };
                }

                // Creates one AccountServiceImpl per manager on first use; the empty anonymous
                // subclass adds no behavior.
                protected AccountServiceImpl getAccountServiceImpl() {
                    if (accountService == null) {
                        accountService = new AccountServiceImpl(MallContext.this.getApplication()) {
                        };
                    }
                    return accountService;
                }

                @Override
                protected SentinelClient createSentinel() {
                    SparseIntArray rates = new SparseIntArray();

                    // Defaults apply when there is no sentinel section or a key is missing: error
                    // sample 100, the other samples 20, and stack length 5.
                    int errorSample = 100;
                    int debugSample = 20;
                    int stackLength = 5;
                    int monitorCountRate = 20;
                    int monitorRateRate = 20;
                    int durationRate = 20;
                    List<String> whiteListUser = null;
                    List<String> whiteListDevice = null;
                    // Without a sentinel section, sentinel is enabled only in a test environment.
                    boolean enable = isTestEnv();
                    JSONObject jsonObject = getConfig().getSection("sentinel");
                    if (jsonObject != null) {
                        try {
                            // Each rate keeps its default when its key is absent and is read with
                            // getIntValue when present. For example, a section holding only
                            // debugSample 50 gives debug 50, error 100, stack length 5 and the
                            // other rates 20.
                            monitorCountRate = !jsonObject.containsKey("monitorCountSample") ? 20 : jsonObject.getIntValue("monitorCountSample");
                            monitorRateRate = !jsonObject.containsKey("monitorRateSample") ? 20 : jsonObject.getIntValue("monitorRateSample");
                            durationRate = !jsonObject.containsKey("durationSample") ? 20 : jsonObject.getIntValue("durationSample");
                            debugSample = !jsonObject.containsKey("debugSample") ? 20 : jsonObject.getIntValue("debugSample");
                            errorSample = !jsonObject.containsKey("errorSample") ? 100 : jsonObject.getIntValue("errorSample");
                            stackLength = !jsonObject.containsKey("debugStackLength") ? 5 : jsonObject.getIntValue("debugStackLength");
                            // Unlike the rates, this flag has no default. If a section exists but
                            // lacks enableSentinel, getIntValue gives 0 and sentinel is disabled,
                            // even in a test environment.
                            enable = jsonObject.getIntValue("enableSentinel") == 1;
                            // If an exception occurs partway through, it is reported; values
                            // parsed before it are kept and the rest stay at their defaults.
                            whiteListUser = JSON.parseArray(jsonObject.getString("whitelistUser"), String.class);
                            whiteListDevice = JSON.parseArray(jsonObject.getString("whitelistDevice"), String.class);
                        } catch (Throwable e) {
                            ErrorReporter2.report(e);
                        }
                    }
                    // The integer keys tie each rate to its setting as written here: 2 count, 4
                    // rate, 1 duration, 16 debug, 8 error.
                    rates.put(2, monitorCountRate);
                    rates.put(4, monitorRateRate);
                    rates.put(1, durationRate);
                    rates.put(16, debugSample);
                    rates.put(8, errorSample);
                    SentinelConfigBuilder config = SentinelConfigBuilder.newBuilder()
                            .setStackLength(stackLength)
                            .setRateMap(rates)
                            .setWhitelist(whiteListUser, whiteListDevice)
                            .build();
                    final AccountServiceImpl account = getAccountServiceTyped();
                    // The user id is the current mid converted to a string, and the environment,
                    // debug and QA flags all follow isTestEnv.
                    final SentinelClient client = SentinelFactory.with(application)
                            .setClientId(ClientIdStore.getClientId())
                            .setUserId("" + account.getMid())
                            .setEnvironment(isTestEnv() ? "qaTest" : "hyg")
                            .setConfig(config)
                            .setDebug(isTestEnv())
                            .setQaTest(isTestEnv())
                            .setEnableSentinel(enable)
                            .build();
                    // On every account topic change, the client re-tracks the current mid, so its
                    // user id follows account changes.
                    account.subscribe(new AccountListener() {
                        @Override
                        public void onChange(Topic topic) {
                            client.track("" + account.getMid());
                        }
                    });
                    // Registers a resolver that turns a GeneralResponse whose data is a BaseModel
                    // with any codeType other than 1 into a ResolveResult of that code and
                    // message. Every other value yields null. A new resolver is registered each
                    // time createSentinel runs.
                    ServiceFactory.register(new KeyValueResolver() {
                        @Override
                        public ResolveResult resolve(String key, Object value) {
                            if (GeneralResponse.class.isInstance(value)) {
                                GeneralResponse res = (GeneralResponse) value;
                                if (BaseModel.class.isInstance(res.data)) {
                                    BaseModel model = (BaseModel) res.data;
                                    if (model != null && model.codeType != 1) {
                                        return new ResolveResult(model.codeType, model.codeMsg);
                                    }
                                }
                            }
                            return null;
                        }
                    });
                    return client;
                }

                public AccountServiceImpl getAccountServiceTyped() {
                    // The cast lets the sentinel setup call getMid and subscribe on the concrete
                    // account type.
                    return (AccountServiceImpl) super.getAccountService();
                }
            };
        return sdkManager;
    }

    @Override
    public String getTag() {
        return "mall";
    }
}
