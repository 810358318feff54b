/*
 * Process-wide singleton context for the music module: initialize builds it once, and
 * ensureTracker reads it back later. It creates its shared pieces on first request and keeps them
 * for the life of the instance: the audio database, the player manager, and one ServiceManager
 * holding the account, config and Sentinel services. A lifecycle listener registered in the
 * constructor pushes true on first resume and false on background into a boolean subject, which
 * observeLoginState and isLoggedIn read. Account changes reach observeAccount through onChange,
 * but only after observeAccount has subscribed to the account service and created its subject.
 */
package com.bilibili.music.app.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseIntArray;

import app.player.AccountServiceImpl;
import app.player.ApiCall;
import app.player.AudioDatabase;
import app.player.ConfigProvider;
import app.player.ConfigService;
import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.HomeApi;
import app.player.KfcConfigProvider;
import app.player.SentinelListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.ClientIdStore;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.music.app.base.mediaplayer.PlayerManager;
import com.bilibili.music.app.base.router.OfflineManager;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.opd.app.bizcommon.context.ActivityStateDispatcher;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.bilibili.opd.app.bizcommon.context.AppContext;
import com.bilibili.opd.app.bizcommon.context.ServiceManager;
import com.bilibili.opd.app.bizcommon.mediaplayer.CdnQualityTester;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;
import com.bilibili.opd.app.bizcommon.sentinel.session.SessionMonitor;
import com.bilibili.opd.app.core.accountservice.AccountService;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.opd.app.sentinel.RecordInfo;
import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder;
import com.bilibili.opd.app.sentinel.SentinelFactory;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class MusicContext extends AppContext implements AccountListener {

    /**
     * Set only by initialize, so ensureTracker returns null until initialize has run.
     */
    private static MusicContext instance;
    /**
     * Cached by createRouter so every caller shares one ServiceManager and one account service.
     */
    private ServiceManager bizContext;

    private AudioDatabase dataStore;
    private PlayerManager mediaPlayer;
    private BehaviorSubject<Boolean> loggedInSubject;
    /**
     * Stays null until observeAccount first runs, and onChange drops topics while it is null.
     */
    private BehaviorSubject<Topic> accountSubject = null;

    /**
     * Created lazily with a seed of false, so a reader before the first resume sees false rather
     * than an empty subject.
     */
    private BehaviorSubject<Boolean> getLoggedInSubject() {
        if (loggedInSubject == null) {
            loggedInSubject = BehaviorSubject.create(false);
        }
        return loggedInSubject;
    }

    private MusicContext(AppCallbacks appCallbacks, final Application application, String processName) {
        super(appCallbacks, application, "bilibili", "music");
        // The store is built here with the given application, so later getDataStore calls find it
        // non-null and do not rebuild it.
        initDataStore(application);

        if (processName != null) {
            // The player is created here with false only when the process name contains a colon.
            // For "com.app:player", index is 7 and the manager is created now. For "com.app" or a
            // null name, it stays null until getRxPlayer or getMusicPlayer creates it with true.
            int index = processName.indexOf(':');
            // xxx:xxx process label
            if (index != -1) {
                mediaPlayer = new PlayerManager(application, false);
            }
        }

        addLifecycleListener(new ActivityStateDispatcher.ActivityStateListener() {
            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onFirstStart() {
                // The process name given to the constructor tags the session monitor started on
                // first start.
                new SessionMonitor(MusicContext.this, processName, "com.bilibili.music").start();
                // After a 5000 ms delay, fetches recommendations with arguments 0 and 1 through
                // the blocking executeGeneral. If any come back, it tests CDNs with the first
                // song's id and obtains the OfflineManager instance. Any exception is reported
                // rather than thrown.
                HandlerFactory.postDelayed(3, () -> {
                    try {
                        HomeApi homeApi = ServiceFactory.createService(HomeApi.class);
                        List<SongDetail> data = RxApiUtils.executeGeneral(homeApi.fetchSwapRecommSong(0, 1)).data;
                        if (data != null && data.size() != 0) {
                            CdnQualityTester.getInstance().fetchAndTestCdns(data.get(0).id);
                            OfflineManager.getInstance(BiliContext.getApplication());
                        }
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }, 5000L);
            }

            @Override
            public void onLastStop() {

            }

            @Override
            public void onFirstResume() {
                // Together with onBackground, this makes the subject track foreground state: true
                // on first resume, false on background.
                getLoggedInSubject().onNext(true);
            }

            @Override
            public void onBackground() {
                getLoggedInSubject().onNext(false);
            }
        });
    }

    /**
     * Only the first call builds the instance; later calls ignore their arguments and return the
     * existing one.
     */
    public static MusicContext initialize(Application application, AppCallbacks appCallbacks, String processName) {
        if (instance == null) {
            instance = new MusicContext(appCallbacks, application, processName);
        }
        return instance;
    }

    public static MusicContext ensureTracker() {
        return instance;
    }

    @NonNull
    @Override
    public ServiceManager createRouter() {
        if (bizContext == null) {
            bizContext = new ServiceManager(getApplication()) {
                // One instance is shared by createAccountService, getAccountServiceImpl and
                // createSentinel; getOrCreateAccountService builds it on first use.
                AccountServiceImpl accountService = null;

                @Override
                protected AccountService createAccountService() {
                    return getOrCreateAccountService();
                }

                @Override
                public AccountService getAccountService() {
                    // Casts the base class's account service, so it relies on createAccountService
                    // having supplied an AccountServiceImpl.
                    return getAccountServiceImpl();
                }

                @Override
                protected ConfigProvider createConfig() {
                    ConfigService configService = ServiceFactory.createService(ConfigService.class);
                    // Config is stored under "kfc_audio_config" and fetched through
                    // ConfigService.loadConfig.
                    return new KfcConfigProvider(MusicContext.this.getApplication(), "kfc_audio_config") {
                        @Override
                        protected ApiCall<GeneralResponse<JSONObject>> loadConfigCall() {
                            return configService.loadConfig();
                        }

                        @Override
                        public void onConfigLoaded(JSONObject config) {
                            if (config != null) {
                                super.onConfigLoaded(config);
                            } else {
                                super.onConfigLoaded(config);
                            }
                        }
                    };
                }

                protected AccountServiceImpl getOrCreateAccountService() {
                    if (accountService == null) {
                        accountService = new AccountServiceImpl(MusicContext.this.getApplication()) {
                        };
                    }
                    return accountService;
                }

                @Override
                protected SentinelClient createSentinel() {
                    // skip(1) drops the value the BehaviorSubject replays on subscribe, so the
                    // Sentinel tag is re-tracked with the current mid only on later account
                    // changes.
                    MusicContext.this.observeAccount().skip(1)
                            .subscribe(topic -> getSentinel().track(getAccountServiceImpl().getMid() + ""), new RxErrorHandler("SentinelMidChange"));
                    SparseIntArray sampleArray = new SparseIntArray();

                    JSONObject sentinelMap = getConfig().getSection("sentinel");
                    boolean enableSentinel = false;
                    int debugStackLength = 5;
                    int monitorCountSample = 20;
                    int monitorRateSample = 20;
                    int durationSample = 20;
                    int debugSample = 20;
                    int errorSample = 100;
                    boolean testEnvironment = MusicPreferences.isTestEnvironment();
                    List<String> whitelistUser = null;
                    List<String> whitelistDevice = null;
                    // Each sample value keeps its default unless its key is present.
                    // enableSentinel is true only when the value is exactly 1. For example, the
                    // section {"errorSample":50} gives errorSample 50, the other samples 20,
                    // debugStackLength 5, and Sentinel disabled.
                    if (sentinelMap != null) {
                        try {
                            monitorCountSample = !sentinelMap.containsKey("monitorCountSample") ? monitorCountSample : sentinelMap.getIntValue("monitorCountSample");
                            monitorRateSample = !sentinelMap.containsKey("monitorRateSample") ? monitorRateSample : sentinelMap.getIntValue("monitorRateSample");
                            durationSample = !sentinelMap.containsKey("durationSample") ? durationSample : sentinelMap.getIntValue("durationSample");
                            debugSample = !sentinelMap.containsKey("debugSample") ? debugSample : sentinelMap.getIntValue("debugSample");
                            errorSample = !sentinelMap.containsKey("errorSample") ? errorSample : sentinelMap.getIntValue("errorSample");
                            debugStackLength = !sentinelMap.containsKey("debugStackLength") ? debugStackLength : sentinelMap.getIntValue("debugStackLength");
                            enableSentinel = sentinelMap.getIntValue("enableSentinel") == 1;
                            whitelistUser = JSON.parseArray(sentinelMap.getString("whitelistUser"), String.class);
                            whitelistDevice = JSON.parseArray(sentinelMap.getString("whitelistDevice"), String.class);
                        } catch (Throwable t) {
                            ErrorReporter2.report(t);
                        }
                    }

                    // The integer keys are passed unchanged to the Sentinel config as sample-rate
                    // slots.
                    sampleArray.put(2, monitorCountSample);
                    sampleArray.put(4, monitorRateSample);

                    sampleArray.put(1, durationSample);
                    sampleArray.put(16, debugSample);
                    sampleArray.put(8, errorSample);

                    SentinelConfigBuilder configBuilder = SentinelConfigBuilder.create()
                            .setDebugStackLength(debugStackLength)
                            .setSampleArray(sampleArray)
                            .setWhitelist(whitelistDevice, whitelistUser)
                            .build();
                    // The tag is the mid at build time. The test-environment flag is passed both
                    // as the main-process setting and to the listener.
                    return SentinelFactory.create(application)
                            .setTag(accountService.getMid() + "")
                            .setClientId(ClientIdStore.getClientId())
                            .setConfig(configBuilder)
                            .setModuleName("music")
                            .setEnabled(enableSentinel)
                            .setMainProcess(testEnvironment)
                            .setListener(new SentinelListener(testEnvironment) {
                                @Override
                                public void onEvent(RecordInfo recordInfo) {
                                    // When the package name contains "mockapp", events are only
                                    // logged as "event:duration:extras" and not passed to the
                                    // superclass handler.
                                    if (!MusicContext.ensureTracker().getApplication().getPackageName().contains("mockapp")) {
                                        super.onEvent(recordInfo);
                                    } else {
                                        Log.d("Sentinel", recordInfo.mEvent + ":" + recordInfo.mDuration + ":" + (recordInfo.mExtras != null ? recordInfo.mExtras.toString() : ""));
                                    }
                                }
                            }).build();
                }

                public AccountServiceImpl getAccountServiceImpl() {
                    return (AccountServiceImpl) super.getAccountService();
                }
            };
        }
        return bizContext;
    }

    public RxMediaPlayer<MediaSource> getRxPlayer() {
        // Creates the manager with true when the constructor did not create one.
        if (mediaPlayer == null) {
            mediaPlayer = new PlayerManager(getApplication(), true);
        }
        return mediaPlayer.getPlayer();
    }

    /** 1 when this process holds the player (getRxPlayer), 0 when it plays in another process. */
    public int getPlayerMode() {
        // Goes through getMusicPlayer, so calling it also creates the manager if it is absent.
        return getMusicPlayer().getPlayer() == null ? 0 : 1;
    }

    public PlayerManager getMusicPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new PlayerManager(getApplication(), true);
        }
        return mediaPlayer;
    }

    public AudioDatabase getDataStore() {
        // Rebuilds the store from BiliContext's application only if it is still null.
        initDataStore(BiliContext.getApplication());
        return dataStore;
    }

    private void initDataStore(Context context) {
        if (dataStore == null) {
            dataStore = new AudioDatabase();
            dataStore.init(context);
        }
    }

    public Observable<Boolean> observeLoginState() {
        // New subscribers get the latest value at once, and distinctUntilChanged suppresses a
        // repeat of the same value.
        return getLoggedInSubject().asObservable()
                .distinctUntilChanged();
    }

    public Observable<Topic> observeAccount() {
        if (accountSubject == null) {
            // Registers this object as listener before the subject exists; an onChange arriving
            // between these two lines is dropped by the null check in onChange.
            createRouter().getAccountService().subscribe(this);
            // Seeds the subject with SIGN_IN or SIGN_OUT from isLogin, so every subscriber
            // immediately receives the current state.
            accountSubject = BehaviorSubject.create(createRouter().getAccountService().isLogin() ? Topic.SIGN_IN : Topic.SIGN_OUT);
        }
        return accountSubject.asObservable().distinctUntilChanged();
    }

    public boolean isLoggedIn() {
        Boolean value = getLoggedInSubject().getValue();
        // A null value falls back to false.
        return value == null ? false : value;
    }

    @Override
    public void onChange(Topic topic) {
        // Null topics are ignored, and so are topics that arrive before observeAccount has created
        // the subject.
        if (topic != null && accountSubject != null) {
            accountSubject.onNext(topic);
        }
    }
}
